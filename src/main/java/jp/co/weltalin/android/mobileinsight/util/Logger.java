package jp.co.weltalin.android.mobileinsight.util;

import android.util.Log;

/**
 * Writes every MobileInsight log line through android.util.Log under one tag. Debug and verbose
 * lines are written only while debug is on.
 */
public class Logger {

    private static final String TAG = "MobileInsight";

    /**
     * volatile, so a setDebug call on one thread is seen by logging on any other thread without a
     * lock.
     */
    private static volatile boolean debug = false;

    /**
     * Turns debug and verbose lines on or off.
     *
     * @param isDebug true to write debug and verbose lines
     */
    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    /**
     * Writes a verbose line while debug is on.
     */
    public static void verbose(String message) {
        if (debug) {
            // String.valueOf writes a null message as the text "null" instead of handing null to
            // Log.
            Log.v(TAG, String.valueOf(message));
        }
    }

    /**
     * Writes a verbose line with the throwable while debug is on.
     */
    public static void verbose(String message, Throwable tr) {
        if (debug) {
            Log.v(TAG, String.valueOf(message), tr);
        }
    }

    /**
     * Writes a debug line while debug is on.
     */
    public static void debug(String message) {
        if (debug) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    /**
     * Writes a debug line with the throwable while debug is on.
     */
    public static void debug(String message, Throwable tr) {
        if (debug) {
            Log.d(TAG, String.valueOf(message), tr);
        }
    }

    /**
     * Writes an info line.
     */
    public static void info(String message) {
        // Info, warning and error lines are written whatever the debug flag says.
        Log.i(TAG, String.valueOf(message));
    }

    /**
     * Writes an info line with the throwable.
     */
    public static void info(String message, Throwable tr) {
        Log.i(TAG, String.valueOf(message), tr);
    }

    /**
     * Writes a warning line.
     */
    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    /**
     * Writes a warning line with the throwable.
     */
    public static void warn(String message, Throwable tr) {
        Log.w(TAG, String.valueOf(message), tr);
    }

    /**
     * Writes an error line.
     */
    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /**
     * Writes an error line with the throwable.
     */
    public static void error(String message, Throwable tr) {
        Log.e(TAG, String.valueOf(message), tr);
    }
}
