/*
 * Drives a video ad player for an Activity through a small state machine. The player is IDLE at
 * rest and LOADING while a PlayerView is created and fed a URL or a VAST document. It becomes
 * READY once the view reports receipt and SHOWING after show(). PlayerView callbacks arrive
 * through the PlayerEventListener methods, and every call to the app listener is posted to the
 * handler. Failure and close reset the player to IDLE. A missing permission sets PERMISSION_ERROR,
 * which nothing leaves, so every later load or show fails. Static debug mode sets the log level
 * and crash reporting for the whole process.
 */
package jp.obnotia.adgplayer;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import jp.obnotia.adgplayer.internal.AdgLogger;
import jp.obnotia.adgplayer.internal.CrashReporter;
import jp.obnotia.adgplayer.internal.Initializer;
import jp.obnotia.adgplayer.internal.NetworkUtil;
import jp.obnotia.adgplayer.internal.PlayerEventListener;
import jp.obnotia.adgplayer.internal.PlayerView;
import jp.obnotia.adgplayer.internal.QaRequestParams;

public class ADGPlayer implements PlayerEventListener {

    private ADGPlayerListener listener = null;
    /**
     * new Handler() binds to the Looper of the thread that constructs the player, so that thread
     * needs a Looper, and every listener callback runs on it.
     */
    private Handler handler = new Handler();

    /**
     * Static, so debug mode and the installed crash reporter are shared by every ADGPlayer in the
     * process.
     */
    private static boolean debugMode = false;
    private static CrashReporter crashReporter = null;

    private PlayerView playerView = null;
    private Activity activity = null;
    /**
     * Set to IDLE at construction. Once it is PERMISSION_ERROR, no code path changes it again.
     */
    private PLAYER_STATE state = null;
    /**
     * Tag and extra params used only by logQa, both set through setQATestMode.
     */
    private String logTag = "DEBUG";
    private HashMap<String, String> qaParams = null;
    private boolean qaMode = false;

    public ADGPlayer(Activity activity) {
        this.activity = activity;

        // 初期化
        this.state = PLAYER_STATE.IDLE;

        // パーミッションの確認
        int perNetwork = activity.checkCallingOrSelfPermission(Manifest.permission.INTERNET);
        // Both checks always run, so the state ends as PERMISSION_ERROR if either permission is
        // missing. The constructor itself never throws on this, and load() and show() are what
        // refuse to proceed.
        if (perNetwork != PackageManager.PERMISSION_GRANTED) {
            this.state = PLAYER_STATE.PERMISSION_ERROR;
            AdgLogger.error("INTERNET permission not found.");
        }

        int perAccessNetworkState = activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
        if (perAccessNetworkState != PackageManager.PERMISSION_GRANTED) {
            this.state = PLAYER_STATE.PERMISSION_ERROR;
            AdgLogger.error("ACCESS_NETWORK_STATE permission not found.");
        }

        Initializer.setup(this.activity);
    }

    private enum PLAYER_STATE {
        IDLE, LOADING, READY, SHOWING, PERMISSION_ERROR,
    }

    /**
     * Carries the step that hands the new PlayerView its content, run only once initialization is
     * done.
     */
    private interface LoadListener {
        void onLoad();
    }

    // ----------------------- private

    private void resetPlayer() {
        // 存在するViewの解放
        if (this.playerView != null) {
            this.playerView.release();
            this.playerView = null;
        }
        // Returning to IDLE is what allows the next load(). PERMISSION_ERROR stays, as it is
        // terminal.
        if (this.state != PLAYER_STATE.PERMISSION_ERROR) {
            this.state = PLAYER_STATE.IDLE;
        }
    }

    private void logQa(String message, QaRequestParams params) {
        if (this.qaMode) {
            if (params != null) {
                if (this.qaParams != null) {
                    // The QA params are merged into the caller's params object before it is
                    // logged, so they appear in every QA log line that has params.
                    params.putAll(this.qaParams);
                }
                Log.d(this.logTag, "[QA]" + message + params.toString());
            } else {
                Log.d(this.logTag, "[QA]" + message);
            }
        }
    }

    private void load(final LoadListener loadListener) {
        // canProceed reports its own failure through onFail, so a refused load just returns here.
        if (!canProceed()) {
            return;
        }

        // state がIDLEでなければ中断
        if (this.state != PLAYER_STATE.IDLE) {
            // A load during LOADING, READY or SHOWING is refused with only a log line and no
            // listener call. Call destroy() first to load again.
            AdgLogger.error("Loading has already been called.");
            return;
        }

        // ロード開始
        this.state = PLAYER_STATE.LOADING; // state→LOADING

        // すでにプレイヤーを保持していれば解放
        if (this.playerView != null) {
            this.playerView.release();
            this.playerView = null;
        }
        // A fresh view is made for every load and this player is registered as its event listener,
        // so its callbacks drive the state changes below.
        this.playerView = new PlayerView(this.activity);
        this.playerView.setPlayerEventListener(ADGPlayer.this); // PlayerView側にPlayerイベトをハンドリングしてもらう

        // The listener runs either immediately or after asynchronous initialization. After a
        // destroy() during that initialization, there is no player view and nothing is loaded.
        if (Initializer.isInitialized()) {
            if (loadListener != null) {
                loadListener.onLoad();
            }
        } else {
            Initializer.initialize(this.activity, new Initializer.Callback() {
                @Override
                public void finishProcess() {
                    if (loadListener != null && ADGPlayer.this.playerView != null) {
                        loadListener.onLoad();
                    }
                }
            });
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure: permissions, then a null
     * Activity, then a finishing Activity, then connectivity. Each failure posts onFail with its
     * own error, which resets the player. So a failing check during show() also releases an ad
     * that was already loaded.
     */
    private boolean canProceed() {
        boolean canProceed = true;

        // パーミッションエラー
        if (this.state == PLAYER_STATE.PERMISSION_ERROR) {
            AdgLogger.error("Permission missing in manifest.");
            // onFail posts resetPlayer, which keeps PERMISSION_ERROR.
            this.onFail(ADGPlayerError.SETTING_ERROR);
            canProceed = false;
        }

        else if (this.activity == null) {
            // has not activity instance.
            AdgLogger.error("ADGPlayer must have activity instance.");
            this.onFail(ADGPlayerError.UNKNOWN);
            canProceed = false;
        }

        // アクティビティが終了中
        else if (this.activity.isFinishing()) {
            AdgLogger.error("Parent activity of ADGPlayer have finished.");
            this.onFail(ADGPlayerError.UNKNOWN);
            canProceed = false;
        }

        // ネットワーク接続がない
        else if (!NetworkUtil.isConnected(this.activity)) {
            AdgLogger.error("Need network connect");
            this.onFail(ADGPlayerError.NEED_CONNECTION);
            canProceed = false;
        }

        return canProceed;
    }

    // ----------------------- public

    public static String getVersion() {
        return "5.1.2";
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Debug mode installs a process-wide uncaught exception handler once. Turning debug mode off
     * puts back the default handler that was there before it.
     */
    public static void setDebugMode(boolean mode) {
        debugMode = mode;
        if (debugMode) {
            AdgLogger.setLogLevel(Log.DEBUG);
            if (crashReporter == null) {
                crashReporter = new CrashReporter();
                Thread.setDefaultUncaughtExceptionHandler(crashReporter);
            }
        } else {
            AdgLogger.setLogLevel(Log.INFO);
            if (crashReporter != null) {
                Thread.setDefaultUncaughtExceptionHandler(crashReporter.getPrevious());
                crashReporter = null;
            }
        }
    }

    public void destroy() {
        // Releases the view and returns to IDLE unless the state is PERMISSION_ERROR. The listener
        // is not notified, and a callback already posted still reaches it.
        this.resetPlayer();
    }

    public boolean isReady() {
        // Returns false while SHOWING, so true means loaded and not yet shown.
        return this.state == PLAYER_STATE.READY;
    }

    public void loadURL(final String url) {
        this.load(new LoadListener() {
            @Override
            public void onLoad() {
                // Runs inside load(), either at once or after initialization finishes.
                ADGPlayer.this.playerView.loadUrl(url);
            }
        });
    }

    public void loadVAST(final String vast, final String targetUrl) {
        this.load(new LoadListener() {
            @Override
            public void onLoad() {
                ADGPlayer.this.playerView.setTargetUrl(targetUrl);
                ADGPlayer.this.playerView.loadVast(vast);
            }
        });
    }

    // ----------------------- PlayerEventListener

    @Override
    public void onClose(final boolean userAction) {
        // The reset runs before the user callback, so a new load from the callback is kept and
        // not released by it.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                ADGPlayer.this.resetPlayer();
                if (ADGPlayer.this.listener != null) {
                    ADGPlayer.this.listener.onClose(userAction);
                }
            }
        });
    }

    @Override
    public void onComplete() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (ADGPlayer.this.listener != null) {
                    ADGPlayer.this.listener.onComplete();
                }
            }
        });
    }

    @Override
    public void onDownloadStart(final String urlString) {
        // Only logs, and only in QA mode. There is no listener call and no posting to the handler.
        this.logQa("[MOVIE]", (new QaRequestParams()).put("url", urlString));
    }

    @Override
    public void onFail(final ADGPlayerError error) {
        // The work is posted even when onFail is called from canProceed on the handler's own
        // thread. So the listener's onFail always arrives later, never inside load() or show().
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                ADGPlayer.this.resetPlayer();
                if (ADGPlayer.this.listener != null) {
                    ADGPlayer.this.listener.onFail(error);
                }
            }
        });
    }

    @Override
    public void onPlay() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (ADGPlayer.this.listener != null) {
                    ADGPlayer.this.listener.onPlay();
                }
            }
        });
    }

    @Override
    public void onReceive() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // READY is set before the listener's onReceive, so show() works inside that
                // callback. After a destroy() while this was pending, the player stays IDLE.
                if (ADGPlayer.this.playerView != null) {
                    ADGPlayer.this.state = PLAYER_STATE.READY; // state→READY
                }
                if (ADGPlayer.this.listener != null) {
                    ADGPlayer.this.listener.onReceive();
                }
            }
        });
    }

    // ----------------------- for developper

    public void setADGPlayerListener(ADGPlayerListener newListener) {
        // Can be set or replaced at any time. Posted callbacks read this field when they run, so
        // they reach whichever listener is set at that moment.
        this.listener = newListener;
    }

    public void setQATestMode(String logTag, HashMap<String, String> params, boolean mode) {
        this.logTag = logTag;
        // This clears the map passed in by the previous call, not a copy of it, unless it is
        // passed in again.
        if (this.qaParams != null && this.qaParams != params) {
            this.qaParams.clear();
        }
        this.qaParams = params;
        this.qaMode = mode;
    }

    public boolean show() {
        // canProceed runs first. For example, losing the network while READY fails the show and,
        // through onFail, discards the loaded ad.
        if (!this.canProceed()) {
            return false;
        } else if (this.state == PLAYER_STATE.READY) {
            this.state = PLAYER_STATE.SHOWING;// state→SHOWING
            // Display is deferred to the decor view's queue and checked again there, since the
            // window may not be attached yet. The state is already SHOWING, so a second show()
            // meanwhile is refused.
            this.activity.getWindow().getDecorView().post(new ShowRunnable(this));
            return true;
        } else if (this.state == PLAYER_STATE.SHOWING) {
            AdgLogger.error("It is already displayed.");
        } else {
            AdgLogger.error("not load ready.");
        }
        return false;
    }

    public boolean show(final ViewGroup parentView) {
        // The null check comes before canProceed, so a null parent is refused without calling
        // onFail and without resetting a ready ad.
        if (parentView == null) {
            AdgLogger.error("parent view is null.");
            return false;
        } else if (!this.canProceed()) {
            return false;
        } else if (this.state == PLAYER_STATE.READY) {
            this.state = PLAYER_STATE.SHOWING;// state→SHOWING
            if (this.playerView != null) {
                // Unlike show(), the view is placed into the given parent right away, with no
                // window-token check.
                this.playerView.showIn(parentView);
            }
            return true;
        } else if (this.state == PLAYER_STATE.SHOWING) {
            AdgLogger.error("It is already displayed.");
        } else {
            AdgLogger.error("not load ready.");
        }
        return false;
    }

    // ----------------------- private class for show action
    private static class ShowRunnable implements Runnable {
        /**
         * A weak reference, so a queued show does not keep a discarded player alive. If the player
         * has been collected, the run does nothing.
         */
        WeakReference<ADGPlayer> playerRef;

        public ShowRunnable(ADGPlayer player) {
            this.playerRef = new WeakReference<>(player);
        }

        @Override
        public void run() {
            ADGPlayer subject = playerRef.get();
            if (subject != null) {
                // A null token means the Activity's window is not attached. That case is reported
                // as UNKNOWN, which resets the player.
                IBinder windowToken = subject.activity.getWindow().getDecorView().getWindowToken();
                if (windowToken != null) {
                    // The state may have changed since show() posted this runnable, for example
                    // destroy() puts it back to IDLE, so it is checked again here.
                    if (subject.state == PLAYER_STATE.SHOWING) {
                        if (subject.playerView != null) {
                            subject.playerView.show();
                        }
                    } else {
                        AdgLogger.debug("Ad is not loaded yet.");
                    }
                } else {
                    AdgLogger.error("Failed to open the interstitial window.");
                    subject.onFail(ADGPlayerError.UNKNOWN);
                }
            }
        }
    }
}
