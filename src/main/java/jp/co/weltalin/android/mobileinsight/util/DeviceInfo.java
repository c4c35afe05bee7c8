package jp.co.weltalin.android.mobileinsight.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

/**
 * Facts about the device and the app that the requests carry.
 */
public class DeviceInfo {

    /**
     * The server's OS type for Android, the same code as the payload's "os".
     */
    private static final String OS_TYPE = "2";

    /**
     * @return the Android release, for example "15"
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return the OS type sent as X-TRACKER-OS-TYPE
     */
    public static String getOsType() {
        return OS_TYPE;
    }

    /**
     * @param context Context
     * @return the app's versionName, or null when it cannot be read
     */
    public static String getAppVersion(Context context) {
        try {
            // Flags 0 read only the basic package info. Only NameNotFoundException gives null;
            // other exceptions propagate.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("Failed to get app version", e);
            return null;
        }
    }

    /**
     * @return the system's HTTP user agent (the http.agent property)
     */
    public static String getUserAgent() {
        // Null when the http.agent property is not set.
        return System.getProperty("http.agent");
    }

    /**
     * @param context Context
     * @return the display size in pixels, as Integer "width" and "height"
     */
    public static Map<String, Integer> getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Map<String, Integer> size = new HashMap<String, Integer>();
        // The current display metrics, so width and height swap when the orientation changes.
        size.put("width", metrics.widthPixels);
        size.put("height", metrics.heightPixels);
        return size;
    }
}
