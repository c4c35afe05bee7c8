/*
 * Persists SDK runtime state in the "YJ_MOBILEINSIGHT_PREFERENCE" file: cookies, IDs, timestamps,
 * counters, first-run flags, event log JSON, the install referrer and the fBeacon. Typed accessors
 * pair a key constant with the private getters and public putters at the bottom, which go through
 * SharedPreferencesHelper. Missing keys therefore read as null, 0 or true, and with a null Context
 * reads give null, 0 or false while writes do nothing. migrateOldPreferences moves data once from
 * the older "YJ_APPTRACKING_PREFERENCE" file; reads made before it has run see only the new file.
 */
package jp.co.weltalin.android.mobileinsight.model.preference;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YjPreferences {

    // SharedPreferences: YJ_MOBILEINSIGHT_PREFERENCE
    private static final String KEY_BROWSER_OPEN_COUNT = "BROWSER_OPEN_COUNT";
    /**
     * These string values are the persisted keys, so "WEB_BCOOKIE" and the spelling
     * "FIRST_CONFIGURATION_LODING" must stay as they are to reach existing data.
     */
    private static final String KEY_BROWSER_OPEN_LATEST_TIMESTAMP = "BROWSER_OPEN_LATEST_TIMESTAMP";
    private static final String KEY_BCOOKIE = "WEB_BCOOKIE";
    private static final String KEY_USER_COOKIE = "USER_COOKIE";
    private static final String KEY_TRACK_ID = "TRACK_ID";
    private static final String KEY_TEMPORARY_UUID = "TEMPORARY_UUID";
    private static final String KEY_APP_VERSION = "APP_VERSION";
    private static final String KEY_LAST_SEND_LOG_TIMESTAMP = "LAST_SEND_LOG_TIMESTAMP";
    private static final String KEY_LAST_SESSION_START_LOG_TIMESTAMP = "LAST_SESSION_START_LOG_TIMESTAMP";
    private static final String KEY_LAST_SESSION_END_LOG_TIMESTAMP = "LAST_SESSION_END_LOG_TIMESTAMP";
    private static final String KEY_APP_FIRST_START = "APP_FIRST_START";
    private static final String KEY_FIRST_CONFIGURATION_LODING = "FIRST_CONFIGURATION_LODING";
    private static final String KEY_EVENT_LOG_SEQUENCE = "EVENT_LOG_SEQUENCE";
    private static final String KEY_EVENT_LOG = "EVENT_LOG";
    private static final String KEY_RECENT_EVENT_LOG = "RECENT_EVENT_LOG";
    private static final String KEY_INSTALL_REFERRER_PARAM = "INSTALL_REFERRER_PARAM";
    private static final String KEY_FBEACON = "FBEACON";

    // Browser Open Count
    public static int getBrowserOpenCount(final Context context) {
        // Returns 0 until a count has been stored.
        return getInt(context, KEY_BROWSER_OPEN_COUNT);
    }

    public static void setBrowserOpenCount(final Context context, final int value) {
        putInt(context, KEY_BROWSER_OPEN_COUNT, value);
    }

    // Latest open browser timestamp
    public static long getBrowserOpenLatestTimestamp(final Context context) {
        // Returns 0 when no timestamp has been stored.
        return getLong(context, KEY_BROWSER_OPEN_LATEST_TIMESTAMP);
    }

    public static void setBrowserOpenLatestTimestamp(final Context context, final long timestamp) {
        putLong(context, KEY_BROWSER_OPEN_LATEST_TIMESTAMP, timestamp);
    }

    // Bcookie
    public static String getWebBcookie(final Context context) {
        // Returns null when unset, unlike the config getters, which return "".
        return getString(context, KEY_BCOOKIE);
    }

    public static void setWebBcookie(final Context context, final String value) {
        putString(context, KEY_BCOOKIE, value);
    }

    // User cookie
    public static String getUserCookie(final Context context) {
        return getString(context, KEY_USER_COOKIE);
    }

    public static void setUserCookie(final Context context, final String value) {
        putString(context, KEY_USER_COOKIE, value);
    }

    // Track Id
    public static String getTrackId(final Context context) {
        return getString(context, KEY_TRACK_ID);
    }

    public static void setTrackId(final Context context, final String trackId) {
        putString(context, KEY_TRACK_ID, trackId);
    }

    // 一時UUID
    public static String getTemporaryUuid(final Context context) {
        return getString(context, KEY_TEMPORARY_UUID);
    }

    public static void setTemporaryUuid(final Context context, final String value) {
        putString(context, KEY_TEMPORARY_UUID, value);
    }

    // アプリバージョン
    public static String getAppVersion(final Context context) {
        return getString(context, KEY_APP_VERSION);
    }

    public static void setAppVersion(final Context context, final String appVersion) {
        putString(context, KEY_APP_VERSION, appVersion);
    }

    // 最終まとめログ送信時間
    public static void setLastSendLogTimestamp(final Context context, final long timestamp) {
        // Only a setter exists here; this class offers no read for this key.
        putLong(context, KEY_LAST_SEND_LOG_TIMESTAMP, timestamp);
    }

    // 最終セッション開始ログ送信時間
    public static long getLastSessionStartLogTimestamp(final Context context) {
        return getLong(context, KEY_LAST_SESSION_START_LOG_TIMESTAMP);
    }

    public static void setLastSessionStartLogTimestamp(final Context context, final long timestamp) {
        putLong(context, KEY_LAST_SESSION_START_LOG_TIMESTAMP, timestamp);
    }

    // 最終セッション終了ログ送信時間
    public static long getLastSessionEndLogTimestamp(final Context context) {
        return getLong(context, KEY_LAST_SESSION_END_LOG_TIMESTAMP);
    }

    public static void setLastSessionEndLogTimestamp(final Context context, final long timestamp) {
        putLong(context, KEY_LAST_SESSION_END_LOG_TIMESTAMP, timestamp);
    }

    public static void clearLastSessionEndLogTimestamp(final Context context) {
        // Writes 0 instead of removing the key, which reads the same as never set because the long
        // getter defaults to 0.
        putLong(context, KEY_LAST_SESSION_END_LOG_TIMESTAMP, 0);
    }

    // アプリ初回起動
    public static boolean isAppFirstStart(final Context context) {
        // A missing key reads as true, so a fresh install counts as a first start until this is
        // set to false.
        return getBoolean(context, KEY_APP_FIRST_START);
    }

    public static void setAppFirstStart(final Context context, final boolean value) {
        putBoolean(context, KEY_APP_FIRST_START, value);
    }

    // 初回 config 読み込みチェック
    public static boolean isFirstConfigurationLoading(final Context context) {
        // Also reads as true until it is explicitly set to false.
        return getBoolean(context, KEY_FIRST_CONFIGURATION_LODING);
    }

    public static void setFirstConfigurationLoading(final Context context, final boolean value) {
        putBoolean(context, KEY_FIRST_CONFIGURATION_LODING, value);
    }

    // event log sequence
    public static long getEventLogSequence(final Context context) {
        // Returns 0 when no sequence has been stored.
        return getLong(context, KEY_EVENT_LOG_SEQUENCE);
    }

    public static void setEventLogSequence(final Context context, final long value) {
        putLong(context, KEY_EVENT_LOG_SEQUENCE, value);
    }

    // event log json list
    public static String getEventLog(final Context context) {
        // Raw JSON array text that callers parse; returns null when unset.
        return getString(context, KEY_EVENT_LOG);
    }

    public static void setEventLog(final Context context, final String value) {
        putString(context, KEY_EVENT_LOG, value);
    }

    // recent event log json list
    public static String getRecentEventLog(final Context context) {
        return getString(context, KEY_RECENT_EVENT_LOG);
    }

    public static void setRecentEventLog(final Context context, final String value) {
        putString(context, KEY_RECENT_EVENT_LOG, value);
    }

    // INSTALL_REFERRER
    public static String getInstallReferrerParam(final Context context) {
        return getString(context, KEY_INSTALL_REFERRER_PARAM);
    }

    public static void setInstallReferrerParam(final Context context, final String value) {
        // SharedPreferences treats a null string value like a removal, so a missing referrer extra
        // clears this key.
        putString(context, KEY_INSTALL_REFERRER_PARAM, value);
    }

    public static void clearInstallReferrerParam(final Context context) {
        // Removes the key instead of storing an empty value, so the getter returns null
        // afterwards.
        removeKey(context, KEY_INSTALL_REFERRER_PARAM);
    }

    // FBEACON
    public static String getFbeacon(final Context context) {
        return getString(context, KEY_FBEACON);
    }

    public static void setFbeacon(final Context context, final String value) {
        putString(context, KEY_FBEACON, value);
    }

    public static void migrateOldPreferences(final Context context) {
        Logger.verbose("Migrating check");
        // With a null Context both files come back null and the contains call below throws.
        SharedPreferences oldPrefs = SharedPreferencesHelper.getPreferences(context, "YJ_APPTRACKING_PREFERENCE");
        SharedPreferences newPrefs = getYjMobileInsightPreferences(context);
        // Runs only while the old file has APP_FIRST_START and the new one does not; copyAll then
        // puts that key in the new file, so later calls skip the migration.
        if (oldPrefs.contains("APP_FIRST_START") && !newPrefs.contains("APP_FIRST_START")) {
            Logger.info("Migrating data");
            try {
                // Copy all values from old to new file
                SharedPreferencesHelper.copyAll(oldPrefs, newPrefs);

                // For this prefs - they have a log key (an array of json objects)
                // Only the "first" entries will need to be copied to the new pref. Following that,
                // all old values are to be removed
                String oldEventJson = oldPrefs.getString("EVENT_LOG", "");
                Logger.verbose("old event json string:" + oldEventJson );
                if(!oldEventJson.isEmpty()) {

                    JSONArray from_array = new JSONArray(oldEventJson);
                    JSONArray to_array = new JSONArray();
                    // Example: an old log [{"first":1},{"id":2},{"first":3}] becomes
                    // [{"first":1},{"first":3}], keeping the original order.
                    for(int i = 0; i < from_array.length(); i++) {
                        // An element that is not a JSON object throws JSONException, which is
                        // caught below.
                        JSONObject job = from_array.getJSONObject(i);
                        Logger.verbose("old event found:" + job.toString());
                            if (job.has("first")) {
                                to_array.put(job);
                            }
                    }
                    // When no entry has "first", "[]" is still written.
                    setEventLog(context, to_array.toString());
                }


                // Cleanup old file
                oldPrefs.edit().clear().commit();

            } catch (JSONException e) {
                Logger.error("Migration error:" + e );
            }
        }
    }

    // File: YJ_MOBILEINSIGHT_PREFERENCE
    private static String getString(final Context context, final String key) {
        return SharedPreferencesHelper.getString(getYjMobileInsightPreferences(context), key);
    }

    public static void putString(final Context context, final String key, final String value) {
        // Public, so callers can write any key into this file, not only the constants above.
        SharedPreferencesHelper.putString(getYjMobileInsightPreferences(context), key, value);
    }

    public static void removeKey(final Context context, final String key) {
        SharedPreferencesHelper.remove(getYjMobileInsightPreferences(context), key);
    }

    private static long getLong(final Context context, final String key) {
        return SharedPreferencesHelper.getLong(getYjMobileInsightPreferences(context), key);
    }

    public static void putLong(final Context context, final String key, final long value) {
        SharedPreferencesHelper.putLong(getYjMobileInsightPreferences(context), key, value);
    }

    private static int getInt(final Context context, final String key) {
        return SharedPreferencesHelper.getInt(getYjMobileInsightPreferences(context), key);
    }

    public static void putInt(final Context context, final String key, final int value) {
        SharedPreferencesHelper.putInt(getYjMobileInsightPreferences(context), key, value);
    }

    private static boolean getBoolean(final Context context, final String key) {
        // A missing key reads as true and a null Context reads as false, following
        // SharedPreferencesHelper.getBoolean.
        return SharedPreferencesHelper.getBoolean(getYjMobileInsightPreferences(context), key);
    }

    public static void putBoolean(final Context context, final String key, final boolean value) {
        SharedPreferencesHelper.putBoolean(getYjMobileInsightPreferences(context), key, value);
    }

    private static SharedPreferences getYjMobileInsightPreferences(final Context context) {
        // Each accessor reopens the file by name; Android returns the same cached instance for the
        // same name within a process.
        return SharedPreferencesHelper.getPreferences(context, "YJ_MOBILEINSIGHT_PREFERENCE");
    }
}
