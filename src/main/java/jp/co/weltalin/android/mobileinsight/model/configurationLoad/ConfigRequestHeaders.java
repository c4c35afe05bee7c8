/*
 * Builds the header map for the configuration /load request from the app settings, the device and
 * stored preferences. ConfigurationLoader then adds digest headers to this map before sending it.
 */
package jp.co.weltalin.android.mobileinsight.model.configurationLoad;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import jp.co.weltalin.android.mobileinsight.model.MobileInsightSettings;
import jp.co.weltalin.android.mobileinsight.model.preference.YjPreferences;
import jp.co.weltalin.android.mobileinsight.util.AdvertisingIdProvider;
import jp.co.weltalin.android.mobileinsight.util.Clock;
import jp.co.weltalin.android.mobileinsight.util.DeviceInfo;

public class ConfigRequestHeaders {
    /**
     * /loadに必要なHTTPヘッダを構築して返却する
     * headerは以下の値を含む
     * <br>
     * <ul>
     *     <li>X-TRACKER-APPID</li>
     *     <li>X-TRACKER-IDFA</li>
     *     <li>X-TRACKER-APPVERSION</li>
     *     <li>X-TRACKER-TEMPORARY_UUID</li>
     *     <li>X-TRACKER-OSVERSION</li>
     *     <li>X-TRACKER-UNIXTIME</li>
     *     <li>X-TRACKER-OS-TYPE</li>
     *     <li>X-TRACKER-SDK-VERSION</li>
     * </ul>
     *
     * @param settings MobileInsightに設定されたユーザオリジナルの設定値
     * @return HTTPヘッダの連想配列
     */
    public static HashMap<String, String> buildHeaders(final MobileInsightSettings settings) {
        final String appId = settings.getAppId();
        final Context context = settings.getContext();
        final HashMap<String, String> headers = new HashMap<String, String>();

        // The app ID, Unix time and SDK version headers are always set, and the app ID is set even
        // when null. The advertising ID, app version, temporary UUID, OS version and OS type are
        // added only when non-empty, so the map holds between three and eight entries.
        headers.put("X-TRACKER-APPID", appId);
        final String idfa= AdvertisingIdProvider.getAdvertisingId(context);
        if (!TextUtils.isEmpty(idfa)) {
            headers.put("X-TRACKER-IDFA", idfa);
        }

        final String appVersion = DeviceInfo.getAppVersion(context);
        if (!TextUtils.isEmpty(appVersion)) {
            headers.put("X-TRACKER-APPVERSION", appVersion);
        }

        final String temporaryUuid = YjPreferences.getTemporaryUuid(context);
        if (!TextUtils.isEmpty(temporaryUuid)) {
            headers.put("X-TRACKER-TEMPORARY_UUID", temporaryUuid);
        }
        final String osVersion = DeviceInfo.getOsVersion();
        if (!TextUtils.isEmpty(osVersion)) {
            headers.put("X-TRACKER-OSVERSION", osVersion);
        }
        // Taken from Clock.now when the map is built, so the value reflects build time rather than
        // send time.
        headers.put("X-TRACKER-UNIXTIME", String.valueOf(Clock.now()));
        final String osType = DeviceInfo.getOsType();
        if(!TextUtils.isEmpty(osType)) {
            headers.put("X-TRACKER-OS-TYPE", osType);
        }
        // Fixed SDK version string sent with every configuration request.
        headers.put("X-TRACKER-SDK-VERSION", "3.7.0");

        return headers;
    }
}
