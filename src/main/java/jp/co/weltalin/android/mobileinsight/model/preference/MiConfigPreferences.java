/*
 * Persists SDK configuration in the "MI_CONFIG_PREFERENCE" SharedPreferences file through nested
 * static classes, each pairing a setter and a getter for one key. Every call fetches the file
 * again through getConfigPreferences and writes synchronously with commit(), ignoring its boolean
 * result. Reads fall back to a default chosen per key when nothing is stored. A null Context makes
 * getConfigPreferences return null, so every accessor then throws NullPointerException.
 */
package jp.co.weltalin.android.mobileinsight.model.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * ログ送信間隔、閾値の設定、各キーからのプリファレンス読み全て込みをこのクラスで行う
 */
public class MiConfigPreferences {
    /**
     * The string values, not the constant names, are what is persisted; changing a value leaves
     * data saved under the old key unreachable.
     */
    private static final String KEY_SEND_INTERVAL = "KEY_SEND_INTERVAL";
    private static final String KEY_STORED_EVENT_THRESHOLD = "KEY_STORED_EVENT_THRESHOLD";
    private static final String USE_SEND_EVENT_TIMER = "USE_SEND_EVENT_TIMER";

    private static final String OPEN_BROWSER_URL = "OPEN_BROWSER_URL";
    private static final String OPEN_BROWSER_START = "OPEN_BROWSER_START";
    private static final String OPEN_BROWSER_RETRY = "OPEN_BROWSER_RETRY";
    private static final String OPEN_BROWSER_FLAG = "OPEN_BROWSER_FLAG";
    private static final String FP_URL = "FP_URL";
    /**
     * The stored key text is "CREAT_TIME_STAMP", which differs from the constant name; existing
     * saved data depends on that exact text.
     */
    private static final String CREATE_TIME_STAMP = "CREAT_TIME_STAMP";
    private static final String USE_REFERRER = "USE_REFERRER";
    private static final String KEY_RECENT_EVENT_NUM = "RECENT_EVENT_NUM";

    public static class TimestampSettings {

        public static void setCreateTimestamp(final Context context, final long value) {
            getConfigPreferences(context).edit().putLong(CREATE_TIME_STAMP, value).commit();
        }

        public static long getCreateTimestamp(final Context context) {
            // Returns 0 until a timestamp has been written.
            return getConfigPreferences(context).getLong(CREATE_TIME_STAMP, 0);
        }

    }

    public static class FpSettings {

        public static class FpUrlSettings {

            public static String getFpUrl(final Context context) {
                // Gives an empty string rather than null when unset, so passing it to
                // FBeaconFetcher ends in its empty-string failure.
                return getConfigPreferences(context).getString(FP_URL, "");
            }

            public static void setFpUrl(final Context context, final String value) {
                getConfigPreferences(context).edit().putString(FP_URL, value).commit();
            }
        }
    }

    public static class RecentEventSettings {

        public static class RecentEventNumSettings {

            public static int getRecentEventNum(final Context context) {
                // Returns 0 when no number has been stored.
                return getConfigPreferences(context).getInt(KEY_RECENT_EVENT_NUM, 0);
            }

            public static void setRecentEventNum(final Context context, final int value) {
                getConfigPreferences(context).edit().putInt(KEY_RECENT_EVENT_NUM, value).commit();
            }
        }
    }

    public static class EventSettings {

        // イベント送信設定に関するメソッド
        public static class SendSettings {

            // イベント送信インターバルに関するメソッド
            public static class SendIntervalSettings {

                public static void setSendInterval(final Context context, final int interval) {
                    getConfigPreferences(context).edit().putInt(KEY_SEND_INTERVAL, interval)
                            .commit();
                }

                public static int getSendInterval(final Context context) {
                    // Defaults to 30 when no interval has been set.
                    return getConfigPreferences(context).getInt(KEY_SEND_INTERVAL, 30);
                }

            }

            // 送信タイマーの利用に関するメソッド
            public static class SendTimerSettings {

                public static void setUseSendEventTimer(final Context context, final boolean value) {
                    getConfigPreferences(context).edit().putBoolean(USE_SEND_EVENT_TIMER, value)
                            .commit();
                }

                public static boolean isUseSendEventTimer(final Context context) {
                    // Timer use is on by default and stays on until it is set to false.
                    return getConfigPreferences(context).getBoolean(USE_SEND_EVENT_TIMER,
                            true);
                }

            }
        }

        // イベントの保持閾値設定に関するメソッド
        public static class ThresholdSettings {

            public static void setEventStoredThreshold(final Context context, final int value) {
                getConfigPreferences(context).edit()
                        .putInt(KEY_STORED_EVENT_THRESHOLD, value).commit();
            }

            public static int getEventStoredThreshold(final Context context) {
                // Defaults to 30; this is a separate key from the send interval even though both
                // defaults are 30.
                return getConfigPreferences(context).getInt(KEY_STORED_EVENT_THRESHOLD, 30);
            }

        }

    }

    // ブラウザ起動設定に関するメソッド
    public static class BrowserSettings {

        // ブラウザ起動設定に関するメソッド
        public static class BrowserFlagSettings {

            public static void setOpenBrowserFlag(final Context context, final boolean value) {
                getConfigPreferences(context).edit().putBoolean(OPEN_BROWSER_FLAG, value).commit();
            }

            public static boolean isOpenBrowserFlag(final Context context) {
                // Browser opening is off unless it has been set to true.
                return getConfigPreferences(context).getBoolean(OPEN_BROWSER_FLAG, false);
            }
        }

        // ブラウザ再試行設定に関するメソッド
        public static class BrowserRetrySettings {

            public static void setOpenBrowserRetry(final Context context, final int value) {
                getConfigPreferences(context).edit().putInt(OPEN_BROWSER_RETRY, value).commit();
            }

            public static int getOpenBrowserRetry(final Context context) {
                // Returns -1 when unset, so callers can tell an unset value from a stored 0.
                return getConfigPreferences(context).getInt(OPEN_BROWSER_RETRY, -1);
            }

        }

        // ブラウザ起動開始設定に関するメソッド
        public static class BrowserStartSettings {

            public static void setOpenBrowserStart(final Context context, final int value) {
                getConfigPreferences(context).edit().putInt(OPEN_BROWSER_START, value).commit();
            }

            public static int getOpenBrowserStart(final Context context) {
                // Returns -1 when unset, the same sentinel as the retry setting.
                return getConfigPreferences(context).getInt(OPEN_BROWSER_START, -1);
            }
        }

        // ブラウザ起動URL設定に関するメソッド
        public static class BrowserUrlSettings {

            public static void setOpenBrowserUrl(final Context context, final String value) {
                getConfigPreferences(context).edit().putString(OPEN_BROWSER_URL, value).commit();
            }

            public static String getOpenBrowserUrl(final Context context) {
                // Returns an empty string rather than null when no URL is stored.
                return getConfigPreferences(context).getString(OPEN_BROWSER_URL, "");
            }

        }
    }

    // リファラ設定に関するメソッド
    public static class ReferrerSettings {

        public static class ReferrerUsageSettings {

            public static void setUseReferrer(final Context context, final boolean value) {
                getConfigPreferences(context).edit().putBoolean(USE_REFERRER, value).commit();
            }

            public static boolean isUseReferrer(final Context context) {
                // Referrer use is on by default.
                return getConfigPreferences(context).getBoolean(USE_REFERRER, true);
            }
        }

    }

    private static SharedPreferences getConfigPreferences(final Context context) {
        // Every nested class shares this one file; a null Context makes this return null.
        return SharedPreferencesHelper.getPreferences(context, "MI_CONFIG_PREFERENCE");
    }
}
