package jp.co.weltalin.android.mobileinsight.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks the permissions the SDK uses.
 */
public class PermissionUtil {

    /**
     * @param context Context
     * @return true when the app holds ACCESS_NETWORK_STATE
     */
    public static boolean hasNetworkStatePermission(Context context) {
        // While handling an IPC call this checks the calling process; otherwise it checks this
        // app.
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
