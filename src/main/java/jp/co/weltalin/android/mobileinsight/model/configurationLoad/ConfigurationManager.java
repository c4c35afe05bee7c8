/*
 * Keeps the SDK's current server configuration in one shared instance and mirrors it into
 * preferences. updateSettings stores new settings and writes each value out, and loadSettings
 * builds a settings object back from those preferences. isCacheExpired uses the stored timestamp
 * to decide whether the configuration is too old. Settings stay null, and the cache counts as
 * expired, until updateSettings is first called.
 */
package jp.co.weltalin.android.mobileinsight.model.configurationLoad;

import android.content.Context;
import android.text.TextUtils;

import jp.co.weltalin.android.mobileinsight.model.preference.MiConfigPreferences;
import jp.co.weltalin.android.mobileinsight.model.preference.YjPreferences;
import jp.co.weltalin.android.mobileinsight.util.Clock;
import jp.co.weltalin.android.mobileinsight.util.Logger;

public class ConfigurationManager {

    /**
     * cookieなどの同期値のキャッシュ時間（単位：秒）<br>
     * <br>
     * Note: デフォルトは6時間
     */
    private static int cacheTtlSeconds = 21600;

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the context and settings below.
     */
    private static ConfigurationManager instance = new ConfigurationManager();

    /**
     * Set by updateSettings and read by the cookie and apply helpers; it is null until the first
     * update.
     */
    private Context context;
    private ConfigurationSettings settings;

    /**
     * ConfigurationManagerのインスタンスを取得する
     *
     * @return ConfigurationManagerのインスタンス
     */
    public static ConfigurationManager getInstance() {
        return instance;
    }

    /**
     * SDK設定値一式を取得する<br>
     * <br>
     * Note: 設定値が反映される前はこの処理はnullを返す
     *
     * @return SDK設定値
     */
    public ConfigurationSettings getSettings() {
        // Returns the stored object itself rather than a copy, so changes made through it alter
        // the manager's settings.
        return settings;
    }

    /**
     * 設定を保管して反映する
     *
     * @param context Context
     * @param newSettings SDK設定値
     */
    public synchronized void updateSettings(final Context context, final ConfigurationSettings newSettings) {
        // Context and settings are replaced before applySettings runs, because every helper it
        // calls reads these fields. The whole update holds the instance lock.
        this.context = context;
        settings = newSettings;
        applySettings();
    }

    /**
     * BCookieが最後に保存した内容から変わっているかを返す<br>
     *
     * @return true: 変わっている
     *         false: 変わっていない
     */
    private boolean isBcookieChanged() {
        // A null cookie from the server counts as unchanged, which keeps the stored cookie. A
        // non-null cookie counts as changed when the stored one is empty or different; for
        // example, stored "" and new "abc" gives true.
        boolean changed = false;
        if (settings != null) {
            final String newBcookie = settings.getBcookie();
            if (newBcookie != null) {
                final String lastBcookie = YjPreferences.getWebBcookie(context);
                if (TextUtils.isEmpty(lastBcookie) || !newBcookie.equals(lastBcookie)) {
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * BCookieをPreferencesに保存する<br>
     *
     * Note: 同期できなかった場合は空文字を保存する
     */
    private void saveBcookie() {
        if (settings != null) {
            String newBcookie = settings.getBcookie();
            // Null is stored as an empty string. applySettings never reaches this branch, because
            // isBcookieChanged returns false for a null cookie.
            if (newBcookie == null) {
                newBcookie = "";
            }
            YjPreferences.setWebBcookie(context, newBcookie);
            Logger.verbose("Update saved WebBCookie: " + newBcookie);
        }
    }


    /**
     * UCookieが最後に保存した内容から変わっているかを返す<br>
     *
     * @return true: 変わっている
     *         false: 変わっていない
     */
    private boolean isUcookieChanged() {
        // Applies the same rule as isBcookieChanged to the user cookie, which is stored under a
        // separate preference.
        boolean changed = false;
        if (settings != null) {
            final String newUcookie = settings.getUcookie();
            if (newUcookie != null) {
                final String lastUcookie = YjPreferences.getUserCookie(context);
                if (TextUtils.isEmpty(lastUcookie) || !newUcookie.equals(lastUcookie)) {
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * UCookieをPreferencesに保存する<br>
     *
     * Note: 同期できなかった場合は空文字を保存する
     */
    private void saveUcookie() {
        if (settings != null) {
            String newUcookie = settings.getUcookie();
            if (newUcookie == null) {
                newUcookie = "";
            }
            YjPreferences.setUserCookie(context, newUcookie);
            Logger.verbose("Update saved UCookie: " + newUcookie);
        }
    }

    /**
     * SDK設定値一式をSDKに反映する<br>
     * <br>
     * Note: BcookieとUcookieは変わっている場合のみ保存する
     */
    private void applySettings() {
        // timestamp
        MiConfigPreferences.TimestampSettings.setCreateTimestamp(context, settings.getTimestamp());

        // bcookie, ucookie
        if (isBcookieChanged()) {
            // Runs only when the check above returns true, so a null or identical cookie leaves
            // the stored value untouched.
            saveBcookie();
        }
        if (isUcookieChanged()) {
            saveUcookie();
        }

        // open_browser_flg, open_browser_retry, open_browser_start, open_browser_url
        MiConfigPreferences.BrowserSettings.BrowserFlagSettings.setOpenBrowserFlag(context, settings.getOpenBrowserFlg());
        // The browser, referrer, recent-event, fp and timer values are written unconditionally.
        // Each update overwrites them, using the ConfigurationSettings defaults when the parsed
        // JSON had no value.
        MiConfigPreferences.BrowserSettings.BrowserRetrySettings.setOpenBrowserRetry(context, settings.getOpenBrowserRetry());
        MiConfigPreferences.BrowserSettings.BrowserStartSettings.setOpenBrowserStart(context, settings.getOpenBrowserStart());
        MiConfigPreferences.BrowserSettings.BrowserUrlSettings.setOpenBrowserUrl(context, settings.getOpenBrowserUrl());

        // use_referer
        MiConfigPreferences.ReferrerSettings.ReferrerUsageSettings.setUseReferrer(context, settings.getUseReferer());

        // previous_event_num
        MiConfigPreferences.RecentEventSettings.RecentEventNumSettings.setRecentEventNum(context, settings.getPreviousEventNum());

        // fp_url
        MiConfigPreferences.FpSettings.FpUrlSettings.setFpUrl(context, settings.getFpUrl());

        // send_interval, use-timer
        MiConfigPreferences.EventSettings.SendSettings.SendTimerSettings.setUseSendEventTimer(context, settings.getUseTimer());
        // Send interval and stored-event threshold are written only when positive, so 0 or a
        // negative value leaves the stored preference as it was.
        final int sendInterval = settings.getSendInterval();
        if (sendInterval > 0) {
            MiConfigPreferences.EventSettings.SendSettings.SendIntervalSettings.setSendInterval(context, sendInterval);
        }

        // stored_event_threshold
        final int storedEventThreshold = settings.getStoredEventThreshold();
        if (storedEventThreshold > 0) {
            MiConfigPreferences.EventSettings.ThresholdSettings.setEventStoredThreshold(context, storedEventThreshold);
        }
    }

    /**
     * Preferencesから設定値を読み込んで取得する
     *
     * @param context Context
     * @return 読み込んで作成したSDK設定値
     */
    public ConfigurationSettings loadSettings(final Context context) {
        // Returns a new object and leaves the held settings alone. Each field, including the
        // timestamp, is overwritten with its stored preference value, replacing the constructor
        // default.
        final ConfigurationSettings settings = new ConfigurationSettings();

        // timestamp
        settings.setTimestamp(MiConfigPreferences.TimestampSettings.getCreateTimestamp(context));

        // bcookie
        settings.setBcookie(YjPreferences.getWebBcookie(context));

        // ucookie
        settings.setUcookie(YjPreferences.getUserCookie(context));

        // open_browser_flg
        settings.setOpenBrowserFlg(MiConfigPreferences.BrowserSettings.BrowserFlagSettings.isOpenBrowserFlag(context));

        // open_browser_retry
        settings.setOpenBrowserRetry(MiConfigPreferences.BrowserSettings.BrowserRetrySettings.getOpenBrowserRetry(context));

        // open_browser_start
        settings.setOpenBrowserStart(MiConfigPreferences.BrowserSettings.BrowserStartSettings.getOpenBrowserStart(context));

        // open_browser_url
        settings.setOpenBrowserUrl(MiConfigPreferences.BrowserSettings.BrowserUrlSettings.getOpenBrowserUrl(context));

        // use_referer
        settings.setUseReferer(MiConfigPreferences.ReferrerSettings.ReferrerUsageSettings.isUseReferrer(context));

        // previous_event_num
        settings.setPreviousEventNum(MiConfigPreferences.RecentEventSettings.RecentEventNumSettings.getRecentEventNum(context));

        // fp_url
        settings.setFpUrl(MiConfigPreferences.FpSettings.FpUrlSettings.getFpUrl(context));

        // use_timer
        settings.setUseTimer(MiConfigPreferences.EventSettings.SendSettings.SendTimerSettings.isUseSendEventTimer(context));

        // send_interval
        settings.setSendInterval(MiConfigPreferences.EventSettings.SendSettings.SendIntervalSettings.getSendInterval(context));

        // stored_event_threshold
        settings.setStoredEventThreshold(MiConfigPreferences.EventSettings.ThresholdSettings.getEventStoredThreshold(context));

        return settings;
    }

    /**
     * 現在の設定値キャッシュが有効期限切れしているか返す<br>
     * <br>
     * Note: 設定値のタイムスタンプにConfigurationManager.cacheTtlSecondsを<br>
     * 　　　加えて現在時刻と比較する
     *
     * @return true: 期限切れの場合
     *         false: 期限内の場合
     */
    public Boolean isCacheExpired() {
        // With no settings yet, this reports expired. Otherwise, with a timestamp of 1000 and the
        // TTL of 21600, it reports expired once Clock.now exceeds 22600.
        Boolean isExpired = false;
        if (settings == null) {
            isExpired = true;
        } else {
            final long now = Clock.now();
            if (settings.getTimestamp() + cacheTtlSeconds < now) {
                isExpired = true;
            }
        }
        return isExpired;
    }
}
