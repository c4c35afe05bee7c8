package jp.co.weltalin.android.mobileinsight;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.weltalin.android.mobileinsight.defaultevent.MIDefaultEvent;

/**
 * Mobile Insight library interface
 */
public class MobileInsight {

    private MobileInsight() {
        // Utility class
    }

    private static MobileInsightCore getInstance() {
        return MobileInsightCore.getInstance();
    }

    /**
     * SDKの初期化
     */
    public static void init(Application application, String appId, String appKey) {
        getInstance().init(application, appId, appKey);
    }

    /**
     * SDKの初期化
     */
    public static void init(Application application, String appId, String appKey, String entryPoint) {
        getInstance().init(application, appId, appKey, entryPoint);
    }

    /**
     * ブラウザ経由でアプリを開いた場合のイベント設定
     * @param context Activityのcontext
     */
    public static void openBrowser(Context context) {
        getInstance().openBrowser(context);
    }

    /**
     * ブラウザ経由でアプリを開いた場合のイベント設定
     * @param context Activityのcontext
     * @param openUrl 開くURL
     */
    public static void openBrowser(Context context, String openUrl) {
        getInstance().openBrowser(context, openUrl);
    }

    /**
     * アプリの開き方を設定する
     * @param uri アプリを開いたUri
     */
    public static void setOpenURL(Uri uri) {
        getInstance().setOpenUrl(uri);
    }

    /**
     * セッションを開始する
     */
    public static void onResume() {
        getInstance().onResume();
    }

    /**
     * セッションを終了する
     */
    public static void onPause() {
        getInstance().onPause();
    }

    /**
     * 任意のイベント追加
     */
    public static void addEvent(MIDefaultEvent miEvent) {
        getInstance().addEvent(miEvent);
    }

    /**
     * ユーザー属性を取得する。
     * @return ユーザーの情報。取得に失敗した場合はnull
     */
    public static MIUserData getUserData() {
        return getInstance().getUserData();
    }

    /**
     * ユーザー属性を設定する。
     *
     * @param userData ユーザー属性を表すデータ
     */
    public static void setUserData(MIUserData userData) {
        getInstance().setUserData(userData);
    }

    /**
     * 保持されているユーザー情報を削除する。
     */
    public static void clearUserData() {
        getInstance().clearUserData();
    }

    /**
     * 受信したIntentを処理します
     * @param context Activityのcontext
     * @param intent Intentクラス
     */
    public static void onReceive(Context context, Intent intent) {
        getInstance().onReceive(context, intent);
    }

    /**
     * ディープリンクを受け取るリスナーの設定
     */
    public static void setDeeplinkListener(DeepLinkListener listener){
        getInstance().setDeeplinkListener(listener);
    }

    /**
     * 任意のイベント追加
     * @param context Activityのcontext
     * @deprecated このメソッドは非推奨です。イベントを追加するときは {@link MobileInsight#addEvent(MIDefaultEvent)} を使用してください。
     */
    @Deprecated
    public static void addEvent(Context context, MIDefaultEvent miEvent) {
        getInstance().addEvent(context, miEvent);
    }

    /**
     * セッションを開始する
     * @param context Activityのcontext
     * @deprecated このメソッドは非推奨です。 {@link MobileInsight#onResume()}, {@link MobileInsight#init(Application, String, String)} を使用してください。
     */
    @Deprecated
    public static void start(Context context) {
        getInstance().start(context);
    }

    /**
     * セッションを終了する
     * @param context Activityのcontext
     * @deprecated このメソッドは非推奨です。 {@link MobileInsight#onPause()} を使用してください。
     */
    @Deprecated
    public static void finish(Context context) {
        getInstance().finish(context);
    }

    /**
     * Mobile Insight SDK のデバッグログのオンオフを設定します。<br />
     * @param isDebug debugログを表示する場合はtrue, 表示しない場合はfalseを設定します。
     */
    public static void setDebug(boolean isDebug) {
        getInstance().setDebug(isDebug);
    }

    /**
     * Mobile Insight SDK のログのオンオフを設定します。<br />
     * @param showSdkLog logを表示する場合はtrue, 表示しない場合はfalseを設定します。<br />
     * @deprecated このメソッドは非推奨です。 {@link MobileInsight#setDebug(boolean)} を使用してください。
     */
    @Deprecated
    public static void showSdkLog(boolean showSdkLog) {
        getInstance().showSdkLog(showSdkLog);
    }

    /**
     * ディープリンクを受け取るためのリスナー
     */
    public interface DeepLinkListener {
        void onReceivedMobileInsightDeeplink(Uri data);
    }
}
