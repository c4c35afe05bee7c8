package jp.obnotia.adgplayer.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * One-time setup before the first load. It prepares the User-Agent that the player's requests send.
 */
public class Initializer {

    /**
     * Set only by setup. initialize reads it on its worker thread, so setup must run first or
     * getPackageName throws NullPointerException.
     */
    private static Context context = null;
    private static volatile boolean initialized = false;
    private static volatile String userAgent = null;

    private Initializer() {
    }

    /** Called when {@link #initialize(Activity, Callback)} is done, on the main thread. */
    public interface Callback {
        void finishProcess();
    }

    /** Keeps the application context. */
    public static void setup(Activity activity) {
        context = activity.getApplicationContext();
    }

    /** Whether {@link #initialize(Activity, Callback)} has finished. */
    public static boolean isInitialized() {
        return initialized;
    }

    /** The User-Agent for the player's requests, or null before initialization. */
    public static String getUserAgent() {
        return userAgent;
    }

    /** Does the setup work off the main thread, then calls the callback on the main thread. */
    public static void initialize(Activity activity, final Callback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Every call starts a new thread, so calling twice redoes the work and runs the callback
        // twice.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // http.agent holds the platform's default User-Agent. The fallback builds one of
                // the same shape when it is unset.
                String agent = System.getProperty("http.agent");
                if (agent == null) {
                    agent = "Dalvik (Linux; U; Android " + Build.VERSION.RELEASE + ")";
                }
                userAgent = agent + " " + context.getPackageName();
                // Written after userAgent, so a thread that sees initialized as true also sees the
                // agent, through volatile ordering.
                initialized = true;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.finishProcess();
                    }
                });
            }
        }).start();
    }
}
