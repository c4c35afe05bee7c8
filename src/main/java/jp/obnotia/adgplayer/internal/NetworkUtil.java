package jp.obnotia.adgplayer.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state helpers.
 */
public class NetworkUtil {

    private NetworkUtil() {
    }

    /** Whether the device has a connected network. Needs ACCESS_NETWORK_STATE. */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Throws SecurityException without ACCESS_NETWORK_STATE. A null result means there is no
        // active network.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
