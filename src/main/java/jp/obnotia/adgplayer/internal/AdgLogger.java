package jp.obnotia.adgplayer.internal;

import android.util.Log;

/**
 * The player's log, through {@link Log}, filtered by the level set with {@link #setLogLevel(int)}.
 */
public class AdgLogger {

    private static final String TAG = "ADGPlayer";
    /**
     * Levels follow Log's order (DEBUG 3, INFO 4, ERROR 6). With the default INFO, debug lines are
     * dropped and errors are kept.
     */
    private static int logLevel = Log.INFO;

    private AdgLogger() {
    }

    /** Sets the lowest level that is logged, for example {@link Log#DEBUG} or {@link Log#INFO}. */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    /** Logs an error. */
    public static void error(String message) {
        if (logLevel <= Log.ERROR) {
            Log.e(TAG, message);
        }
    }

    /** Logs a debug message. */
    public static void debug(String message) {
        if (logLevel <= Log.DEBUG) {
            Log.d(TAG, message);
        }
    }
}
