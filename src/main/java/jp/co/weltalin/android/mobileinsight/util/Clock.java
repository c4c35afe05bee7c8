package jp.co.weltalin.android.mobileinsight.util;

/**
 * The SDK's clock.
 */
public class Clock {

    /**
     * @return the current Unix time in seconds
     */
    public static long now() {
        // Integer division drops the milliseconds: 12999 ms gives 12.
        return System.currentTimeMillis() / 1000L;
    }
}
