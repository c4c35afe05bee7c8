package jp.co.weltalin.android.mobileinsight.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the advertising ID from Google Play services' advertising-ID client.
 */
public class AdvertisingIdProvider {

    /**
     * @param context Context
     * @return the advertising ID, or null when none can be had
     */
    public static String getAdvertisingId(Context context) {
        AdvertisingIdClient.Info info = getInfo(context);
        return info == null ? null : info.getId();
    }

    /**
     * @param context Context
     * @return true when the user limits ad tracking; false also when no ID can be had
     */
    public static boolean isLimitAdTrackingEnabled(Context context) {
        // Queries Google Play services again on each call, so this and getAdvertisingId may see
        // different states.
        AdvertisingIdClient.Info info = getInfo(context);
        return info != null && info.isLimitAdTrackingEnabled();
    }

    private static AdvertisingIdClient.Info getInfo(Context context) {
        try {
            // This call blocks and throws when run on the main thread or when Play services is
            // unavailable. Any such exception becomes null here.
            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            Logger.warn("Failed to get advertising ID", e);
            return null;
        }
    }
}
