package jp.co.weltalin.android.mobileinsight.util;

import android.content.Context;
import android.text.TextUtils;

import jp.co.weltalin.android.mobileinsight.model.preference.YjPreferences;

/**
 * Tells the first launch of each app version, by the version saved in the APP_VERSION preference.
 */
public class LaunchChecker {

    /**
     * @param context Context
     * @return the key of this launch: the app version
     */
    public static String getLaunchKey(Context context) {
        return DeviceInfo.getAppVersion(context);
    }

    /**
     * @param context Context
     * @param key the key of this launch
     * @return true when the key differs from the saved one
     */
    public static boolean isFirstLaunch(Context context, String key) {
        // TextUtils.equals accepts nulls: a null key against a null saved value counts as the same
        // launch, not a first one.
        return !TextUtils.equals(key, YjPreferences.getAppVersion(context));
    }

    /**
     * Saves the key of this launch.
     *
     * @param context Context
     * @param key the key of this launch
     */
    public static void saveLaunchKey(Context context, String key) {
        YjPreferences.setAppVersion(context, key);
    }
}
