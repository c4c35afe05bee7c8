/*
 * Reads the "ymi_trackid" query parameter from a deeplink Uri and stores it through YjPreferences.
 * A null Uri or a missing parameter yields null, and then nothing is stored.
 */
package jp.co.weltalin.android.mobileinsight.controller;

import android.content.Context;
import android.net.Uri;

import jp.co.weltalin.android.mobileinsight.model.preference.YjPreferences;
import jp.co.weltalin.android.mobileinsight.util.Logger;

/**
 * deeplinkを取得
 */
public class DeepLinkHandler {

    private static String trackIdParam = "ymi_trackid";

    public static void handleDeepLink(Context context, Uri uri) {
        String trackId = getTrackId(context, uri);
        // The stored track ID is overwritten only when the Uri carries the parameter.
        if (trackId != null) {
            Logger.info("deep link trackID: " + trackId);
            YjPreferences.setTrackId(context, trackId);
        }
    }

    public static boolean hasTrackId(Context context, Uri data) {
        return getTrackId(context, data) != null;
    }

    public static String getTrackId(Context context, Uri data) {
        return data == null ? null : data.getQueryParameter(trackIdParam);
    }
}
