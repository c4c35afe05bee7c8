/*
 * Singleton behind the static MobileInsight facade. It holds a MobileInsightApi controller that
 * starts as a NoOpMobileInsight, so any call made before init reaches the no-op object; the first
 * init that passes its checks replaces it with an InsightEventController. Each public method
 * forwards to the current controller inside try/catch, so exceptions are logged instead of
 * reaching the app, and getUserData returns null on failure. One MobileInsightSettings object
 * collects app id, key, entry point, user data and the deep-link listener. setUserData and
 * setDeeplinkListener write to it as well as to the controller, so values set before init are in
 * the settings the real controller is built with.
 */
package jp.co.weltalin.android.mobileinsight;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.weltalin.android.mobileinsight.controller.InsightEventController;
import jp.co.weltalin.android.mobileinsight.controller.MobileInsightApi;
import jp.co.weltalin.android.mobileinsight.controller.NoOpMobileInsight;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIDefaultEvent;
import jp.co.weltalin.android.mobileinsight.model.MobileInsightSettings;
import jp.co.weltalin.android.mobileinsight.util.DeviceUtil;
import jp.co.weltalin.android.mobileinsight.util.Logger;

/**
 * Mobile Insight の基幹部分
 */
public class MobileInsightCore {

    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static MobileInsightCore instance = new MobileInsightCore();
    /**
     * checkPreconditions treats an InsightEventController here as proof that init has already
     * succeeded.
     */
    private MobileInsightApi controller = new NoOpMobileInsight();
    /**
     * A single settings object kept for the instance's lifetime; createController fills it in
     * place instead of making a new one.
     */
    private MobileInsightSettings config = new MobileInsightSettings();

    MobileInsightApi getController() {
        return controller;
    }

    static MobileInsightCore getInstance() {
        return instance;
    }

    /**
     * SDKの初期化
     */
    public void init(Application application, String appId, String appKey) {
        init(application, appId, appKey, null);
    }

    /**
     * SDKの初期化
     */
    public void init(Application application, String appId, String appKey, String entryPoint) {
        try {
            // The check and the swap share the instance lock, so a second, concurrent init sees
            // the new controller and stops at checkPreconditions.
            synchronized (this) {
                if (!checkPreconditions(application)) return;
                this.controller = createController(application, appId, appKey, entryPoint);
            }
            // Runs only when the checks passed, because the early return leaves the method. It
            // runs after the lock is released.
            startController();
        } catch (Exception e) {
            Logger.error("init error.", e);
        }
    }

    protected void startController() {
        getController().init();
    }

    /**
     * Returns false on a repeated init or on an unsupported device; in both cases the current
     * controller is kept.
     */
    protected boolean checkPreconditions(Application application) {
        if (getController() instanceof InsightEventController) {
            Logger.warn("init should be called once");
            return false;
        }
        if (!DeviceUtil.isSupported(application)) {
            Logger.warn("This device is not supported");
            return false;
        }
        return true;
    }

    /**
     * Fills the shared settings object, which may already hold user data and a listener set before
     * init; a null entry point comes from the three-argument init.
     */
    protected InsightEventController createController(Application application, String appId, String appKey, String entryPoint) {
        // アプリケーションモデルの情報を作成
        config.setApplication(application);
        config.setAppId(appId);
        config.setAppKey(appKey);
        config.setEntryPoint(entryPoint);

        // アプリケーションコントローラを作成
        return new InsightEventController(config);
    }

    /**
     * ブラウザ経由でアプリを開いた場合のイベント設定
     */
    public void openBrowser(Context context) {
        try {
            getController().openBrowser(context);
        } catch (Exception e) {
            Logger.error("openBrowser error.", e);
        }
    }

    /**
     * ブラウザ経由でアプリを開いた場合のイベント設定
     */
    public void openBrowser(Context context, String openUrl) {
        try {
            getController().openBrowserAt(context, openUrl);
        } catch (Exception e) {
            Logger.error("BrowserOpen error.", e);
        }
    }

    /**
     * アプリの開き方を設定する
     */
    public void setOpenUrl(Uri data) {
        try {
            getController().setOpenUrl(data);
        } catch (Exception e) {
            Logger.error("setOpenURL error.", e);
        }
    }

    /**
     * セッションを開始する
     */
    public void onResume() {
        try {
            getController().onResume();
        } catch (Exception e) {
            Logger.error("onResume error.", e);
        }
    }

    /**
     * セッションを終了する
     */
    public void onPause() {
        // Failures here are logged at info level, as in finish, while the other operations log at
        // error level.
        try {
            getController().onPause();
        } catch (Exception e) {
            Logger.info("onPause error.", e);
        }
    }

    /**
     * 任意のイベント追加
     */
    public void addEvent(MIDefaultEvent event) {
        try {
            getController().addEvent(event);
        } catch (Exception e) {
            Logger.error("addEvent error.", e);
        }
    }

    /**
     * ユーザー属性を取得する。
     */
    public MIUserData getUserData() {
        // Stays null when the controller throws, which gives callers the documented null result.
        MIUserData userData = null;
        try {
            userData = getController().getUserData();
        } catch (Exception e) {
            Logger.error("MIUserData error.", e);
        }
        return userData;
    }

    /**
     * ユーザー属性を設定する。
     */
    public void setUserData(MIUserData userData) {
        try {
            // The settings are written before the controller, so the data stays in config even if
            // the controller call throws, and a later init picks it up.
            config.setUserData(userData);
            getController().setUserData(userData);
        } catch (Exception e) {
            Logger.error("setUserData error.", e);
        }
    }

    /**
     * 保持されているユーザー情報を削除する。
     */
    public void clearUserData() {
        try {
            getController().clearUserData();
        } catch (Exception e) {
            Logger.error("clearUserData error.", e);
        }
    }

    /**
     * 受信したIntentを処理します
     */
    public void onReceive(Context context, Intent intent) {
        try {
            getController().onReceive(context, intent);
        } catch (Exception e) {
            Logger.error("onReceive error.", e);
        }
    }

    /**
     * ディープリンクを受け取るリスナーの設定
     */
    public void setDeeplinkListener(MobileInsight.DeepLinkListener listener){
        try {
            // Same order as setUserData: config first, so a listener set before init reaches the
            // real controller.
            config.setDeepLinkListener(listener);
            getController().setDeepLinkListener(listener);
        } catch (Exception e) {
            Logger.error("setDeepLinkListener error.", e);
        }
    }

    /**
     * 任意のイベント追加
     *
     * @deprecated このメソッドは非推奨です。イベントを追加するときは {@link MobileInsightCore#addEvent(MIDefaultEvent)} を使用してください。
     */
    @Deprecated
    public void addEvent(Context context, MIDefaultEvent event) {
        try {
            // The Context variant forwards to addEventWithContext, not to addEvent.
            getController().addEventWithContext(context, event);
        } catch (Exception e) {
            Logger.error("addEvent error.", e);
        }
    }

    /**
     * セッションを開始する
     *
     * @deprecated このメソッドは非推奨です。 {@link MobileInsightCore#onResume()}, {@link MobileInsightCore#init(Application, String, String)} を使用してください。
     */
    @Deprecated
    public void start(Context context) {
        try {
            getController().start(context);
        } catch (Exception e) {
            Logger.error("TrackingStart error.", e);
        }
    }

    /**
     * セッションを終了する
     *
     * @deprecated このメソッドは非推奨です。 {@link MobileInsightCore#onPause()} を使用してください。
     */
    @Deprecated
    public void finish(Context context) {
        try {
            getController().finish(context);
        } catch (Exception e) {
            Logger.info("TrackingFinish error.", e);
        }
    }

    /**
     * Mobile Insight SDK のデバッグログのオンオフを設定します。<br />
     * @param isDebug debugログを表示する場合はtrue, 表示しない場合はfalseを設定します。
     */
    public void setDebug(boolean isDebug) {
        try {
            // A static Logger call, so it takes effect whether or not init has run.
            Logger.setDebug(isDebug);
        } catch (Exception e) {
            Logger.error("setDebug error.", e);
        }
    }

    /**
     * Mobile Insight SDK のログのオンオフを設定します。<br />
     * @param showSdkLog logを表示する場合はtrue, 表示しない場合はfalseを設定します。<br />
     *
     * @deprecated このメソッドは非推奨です。 {@link MobileInsightCore#setDebug(boolean)} を使用してください。
     */
    @Deprecated
    public void showSdkLog(boolean showSdkLog) {
        try {
            // Sets the same flag as setDebug.
            Logger.setDebug(showSdkLog);
        } catch (Exception e) {
            Logger.error("showSdkLog error.", e);
        }
    }
}
