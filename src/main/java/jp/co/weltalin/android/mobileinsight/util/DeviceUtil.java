package jp.co.weltalin.android.mobileinsight.util;

import android.app.Application;
import android.os.Build;

/**
 * Tells whether the SDK can run on this device.
 */
public class DeviceUtil {

    /**
     * The API level from which the SDK registers activity-lifecycle callbacks.
     */
    private static final int MIN_SDK_INT = Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    /**
     * @param application the host application
     * @return true when there is an application and the API level is 14 or above
     */
    public static boolean isSupported(Application application) {
        // A null application gives false. API 14 is the level that added
        // registerActivityLifecycleCallbacks.
        return application != null && Build.VERSION.SDK_INT >= MIN_SDK_INT;
    }
}
