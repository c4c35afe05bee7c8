// Stand-in for Google Play services' advertising-ID client (not served by any registry here): one
// random ID per app install, kept in the app's preferences, and no limit on ad tracking.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Gives the device's advertising ID.
 */
public final class AdvertisingIdClient {

    private static final String PREFERENCES = "advertising_id_client";
    private static final String KEY_ID = "id";

    private AdvertisingIdClient() {
    }

    /**
     * Returns the advertising ID of this install, made on the first call and kept after.
     */
    public static synchronized Info getAdvertisingIdInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_ID, id).apply();
        }
        // This stub always reports no limit on ad tracking, unlike Play services, which returns
        // the user's setting.
        return new Info(id, false);
    }

    /**
     * The advertising ID and the user's limit-ad-tracking choice.
     */
    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        private Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        /** The advertising ID. */
        public String getId() {
            return id;
        }

        /** Whether the user asked to limit ad tracking. */
        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
