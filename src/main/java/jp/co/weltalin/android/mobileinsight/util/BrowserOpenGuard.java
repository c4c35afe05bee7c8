package jp.co.weltalin.android.mobileinsight.util;

import android.content.Context;

/**
 * Cancels a browser open that comes while the activity is being recreated for an orientation
 * change. The guard is active until its first reset, which records the orientation; later opens
 * compare the current orientation with the recorded one.
 */
public class BrowserOpenGuard {

    /**
     * Starts active, so isActive() is true until reset() is first called.
     */
    private static boolean active = true;
    /**
     * Holds 0 (Configuration.ORIENTATION_UNDEFINED) until the first reset, so before it any
     * defined orientation counts as changed.
     */
    private static int orientation;

    /**
     * @return true until the first reset
     */
    public static synchronized boolean isActive() {
        return active;
    }

    /**
     * Clears the guard and records the current orientation.
     *
     * @param context Context
     */
    public static synchronized void reset(Context context) {
        active = false;
        orientation = getOrientation(context);
    }

    /**
     * @param context Context
     * @return true when the orientation differs from the one recorded at the last reset
     */
    public static synchronized boolean isOrientationChanged(Context context) {
        return getOrientation(context) != orientation;
    }

    private static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
