/*
 * Assembles the JSON body sent with event logs. buildPayload builds three top-level sections: meta
 * (identifier and app), environment, and user (segment and customer identifier). Each section
 * comes from a private builder that reads preferences, stored user data, the loaded configuration
 * and device services. addEventArray is then called to attach the saved events under "event". Any
 * JSONException raised while building is rethrown as MobileInsightException, so callers see one
 * failure type. The small helpers at the end each return one device value, and no builder keeps
 * state between calls.
 */
package jp.co.weltalin.android.mobileinsight.model.eventLog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Map;

import jp.co.weltalin.android.mobileinsight.MIUserData;
import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.model.configurationLoad.ConfigurationManager;
import jp.co.weltalin.android.mobileinsight.model.configurationLoad.ConfigurationSettings;
import jp.co.weltalin.android.mobileinsight.model.preference.YjPreferences;
import jp.co.weltalin.android.mobileinsight.util.AdvertisingIdProvider;
import jp.co.weltalin.android.mobileinsight.util.DeviceInfo;
import jp.co.weltalin.android.mobileinsight.util.HashUtil;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.PermissionUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventLogPayloadBuilder {
    public static JSONObject buildPayload(Context context, String appId, String appSecret) throws MobileInsightException {
        JSONObject payload = new JSONObject();
        try {
            // All sections are built before any is put, so a JSONException in a later section
            // leaves payload empty rather than half filled.
            JSONObject meta = buildMetaSection(context, appId, appSecret);
            JSONObject environment = buildEnvironmentSection(context);
            JSONObject user = buildUserSection(context);
            payload.put("meta", meta);
            payload.put("environment", environment);
            payload.put("user", user);
        } catch (final JSONException e) {
            throw new MobileInsightException("Failed to parse JSON", e);
        }
        return payload;
    }

    public static void addEventArray(JSONObject payload, String savedEventJsonArrayString) throws MobileInsightException {
        try {
            // The saved string must be JSON array text, for example "[]" for an empty event list.
            // Unparseable text throws MobileInsightException and leaves payload without an "event"
            // key.
            JSONArray event = new JSONArray(savedEventJsonArrayString);
            payload.put("event", event);
        } catch (final JSONException e) {
            throw new MobileInsightException("Failed to parse JSON", e);
        }
    }

    private static JSONObject buildMetaSection(Context context, String appId, String appSecret) throws JSONException {
        JSONObject identifier = buildIdentifierSection(context);
        JSONObject app = buildAppSection(context, appId, appSecret);
        JSONObject meta = new JSONObject();
        meta.put("identifier", identifier);
        meta.put("app", app);
        return meta;
    }

    private static JSONObject buildIdentifierSection(Context context) throws JSONException {
        String idfa = AdvertisingIdProvider.getAdvertisingId(context);
        boolean idfaOptout = AdvertisingIdProvider.isLimitAdTrackingEnabled(context);
        String bcookie = YjPreferences.getWebBcookie(context);
        String ucookie = YjPreferences.getUserCookie(context);
        String fp = YjPreferences.getFbeacon(context);
        String temporaryUuid = YjPreferences.getTemporaryUuid(context);
        String trackId = YjPreferences.getTrackId(context);

        // The referrer is read only when settings have been loaded and their use-referer flag is
        // on. Otherwise installReferrer stays null, and because put drops null values,
        // install_referer is absent from the payload.
        ConfigurationSettings settings = ConfigurationManager.getInstance().getSettings();
        String installReferrer = (settings != null && settings.getUseReferer()) ?
                YjPreferences.getInstallReferrerParam(context) : null;  // May be null

        // Empty or null identifiers other than temporary_uuid are written as "", so their keys are
        // always there; JSONObject.put drops a key whose value is null.
        JSONObject identifier = new JSONObject();
        identifier.put("idfa", TextUtils.isEmpty(idfa) ? "" : idfa);
        identifier.put("idfa_optout", idfaOptout);
        identifier.put("bcookie", TextUtils.isEmpty(bcookie) ? "" : bcookie);
        identifier.put("ucookie", TextUtils.isEmpty(ucookie) ? "" : ucookie);
        identifier.put("fp", TextUtils.isEmpty(fp) ? "" : fp);
        // permanent_uuid and idfv are always sent as empty strings; nothing is read for them.
        identifier.put("permanent_uuid", "");
        // Unlike the other identifiers, temporary_uuid is put exactly as read. A null value leaves
        // the key out, while an empty string is kept.
        identifier.put("temporary_uuid", temporaryUuid);
        identifier.put("idfv", "");
        identifier.put("ymi_trackid", TextUtils.isEmpty(trackId) ? "" : trackId);
        identifier.put("install_referer", installReferrer);
        return identifier;
    }

    private static JSONObject buildAppSection(Context context, String appId, String appSecret) throws JSONException {
        String bundleId = context.getPackageName();
        // The browser-open count is capped at 255. For example, a stored count of 300 is sent as
        // 255, and counts up to 255 pass unchanged.
        int browserOpenCount = Math.min(255, YjPreferences.getBrowserOpenCount(context));
        JSONObject app = new JSONObject();
        app.put("bundleid", TextUtils.isEmpty(bundleId) ? "" : bundleId);
        // appId must hold a decimal integer. Integer.valueOf throws NumberFormatException for
        // other text, and the JSONException handler in buildPayload does not catch it. The secret
        // is put as given.
        app.put("id", Integer.valueOf(appId));
        app.put("secret", appSecret);
        app.put("ob_count", browserOpenCount);
        return app;
    }

    private static JSONObject buildEnvironmentSection(Context context) throws JSONException {
        Map<String, Integer> screenSize = DeviceInfo.getScreenSize(context);
        // Both map values are unboxed to int, so the map must contain "width" and "height".
        int layoutWidth = screenSize.get("width");
        int layoutHeight = screenSize.get("height");

        Locale locale = Locale.getDefault();
        String mcc = getSimOperator(context);
        String appVersion = DeviceInfo.getAppVersion(context);

        String osVersion = DeviceInfo.getOsVersion();
        int os = 2;
        String ua = DeviceInfo.getUserAgent();
        int wifi = getNetworkType(context);
        // cc and lang come from the default locale in lower case. When the locale has no country
        // or language, the helper returns null and that key is removed from environment.
        String cc = getCountryCode();

        String lang = getLanguageCode();

        String model = getDeviceModel();

        JSONObject environment = new JSONObject();
        environment.put("layout_w", layoutWidth);
        environment.put("layout_h", layoutHeight);
        // This "lang" entry is overwritten further down by the language code, so only the
        // lowercase language code is sent.
        environment.put("lang", locale);
        environment.put("mcc", mcc);
        environment.put("sdk_version", "3.7.0");
        environment.put("app_version", TextUtils.isEmpty(appVersion) ? "" : appVersion);
        environment.put("os_version", osVersion);
        environment.put("os", os);
        environment.put("ua", ua);
        environment.put("wifi", wifi);
        environment.put("cc", cc);
        environment.put("lang", lang);
        environment.put("model", model);
        return environment;
    }

    private static JSONObject buildUserSection(Context context) throws JSONException {
        // Both subsections call UserDataManager.getUserData, which reloads from preferences on
        // each call, so the stored user data is read twice per payload.
        JSONObject segment = buildSegmentSection(context);
        JSONObject identifier = buildCustomerSection(context);
        JSONObject user = new JSONObject();
        user.put("segment", segment);
        user.put("identifier", identifier);
        return user;
    }

    /**
     * A missing gender (-1) is sent as GENDER_UNKNOWN. A missing birth or attribute is sent as "".
     */
    private static JSONObject buildSegmentSection(Context context) throws JSONException {
        MIUserData userData = UserDataManager.getInstance(context).getUserData();
        int gender = (userData != null) ? userData.getGender() : -1;

        String birth = (userData != null) ? userData.getBirth() : null;

        String attribute = (userData != null) ? userData.getAttribute() : null;

        JSONObject attributes = new JSONObject();
        // attributes stays an empty object unless stored attributes exist, in which case it is
        // built from that map. Either way the key is present.
        if (userData != null && userData.getAttributes() != null && !userData.getAttributes().isEmpty())
            attributes = new JSONObject(userData.getAttributes());

        JSONObject segment = new JSONObject();
        segment.put("gender", (gender == -1) ? MIUserData.GENDER_UNKNOWN : gender);
        segment.put("birth", TextUtils.isEmpty(birth) ? "" : birth);
        segment.put("attribute", TextUtils.isEmpty(attribute) ? "" : attribute);
        segment.put("attributes", attributes);

        return segment;
    }

    private static JSONObject buildCustomerSection(Context context) throws JSONException {
        MIUserData userData = UserDataManager.getInstance(context).getUserData();
        String customerId = (userData != null) ? userData.getId() : null;
        // A missing or empty customer ID is hashed as the empty string, so customer_id carries a
        // hash of "" rather than being absent or holding a raw ID.
        String hashedCustomerId = HashUtil.hash(TextUtils.isEmpty(customerId) ? "" : customerId);
        JSONObject identifier = new JSONObject();
        identifier.put("customer_id", hashedCustomerId);
        return identifier;
    }

    private static String getSimOperator(Context context){
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The whole SIM operator string is sent under "mcc". A null result is sent as an empty
        // string.
        String mcc = manager.getSimOperator();
        return mcc != null ? mcc : "";
    }
    /**
     * @return 0=Wi-Fi  1=mobile 2=Unknown
     */
    private static int getNetworkType(Context context) {
        int type = 2;
        // Without ACCESS_NETWORK_STATE the active network cannot be queried, so the method logs an
        // error and reports 2 (unknown).
        if (!PermissionUtil.hasNetworkStatePermission(context)) {
            Logger.error("Not allow permission: ACCESS_NETWORK_STATE");
            return type;
        }
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = conn.getActiveNetworkInfo();
        // No active network, or one that is not connected, also gives 2.
        if (netinfo == null || !netinfo.isConnected()) {
            return type; // unknown
        }
        // Before FROYO the type is matched by its name, ignoring case; from FROYO on it is matched
        // by the type constant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            String typestr = netinfo.getTypeName();
            if (typestr.equalsIgnoreCase("WIFI")) {
                type = 0;
            } else if (typestr.equalsIgnoreCase("MOBILE")) {
                type = 1;
            }
        } else {
            // Only Wi-Fi and the five mobile types are mapped. Any other connected type, such as
            // Ethernet or Bluetooth, keeps the unknown value 2.
            switch (netinfo.getType()) {
                case ConnectivityManager.TYPE_WIFI: {
                    type = 0;
                    break;
                }
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL: {
                    type = 1;
                    break;
                }
            }
        }
        return type;
    }

    private static String getCountryCode() {
        String cc = null;
        // Returns the default locale's country in lower case, for example "JP" becomes "jp", or
        // null when the locale has no country.
        Locale locale = Locale.getDefault();
        if (locale != null) {
            String s = locale.getCountry();
            if (!TextUtils.isEmpty(s)) {
                cc = s.toLowerCase();
            }
        }
        return cc;
    }

    private static String getLanguageCode() {
        String lang = null;
        // Same as getCountryCode but for the language, for example "ja"; returns null when the
        // language is empty.
        Locale locale = Locale.getDefault();
        if (locale != null) {
            String s = locale.getLanguage();
            if (!TextUtils.isEmpty(s)) {
                lang = s.toLowerCase();
            }
        }
        return lang;
    }

    private static String getDeviceModel() {
        return Build.MODEL;
    }
}
