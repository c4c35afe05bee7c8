/*
 * Turns the /load response JSON into a ConfigurationSettings object. Cookies come from
 * meta.identifier and tuning values from configuration. Most values are copied only when present
 * and in range, so anything missing keeps the default from ConfigurationSettings. A missing meta
 * or configuration object is skipped rather than treated as an error.
 */
package jp.co.weltalin.android.mobileinsight.model.configurationLoad;

import jp.co.weltalin.android.mobileinsight.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationParser {
    /**
     * JSONをパースして、<br>
     * ConfigurationSettingsインスタンスを返却する
     *
     * @param data パース対象のJSON
     * @return 各種設定値を持つConfigurationSettingsインスタンス
     * @throws JSONException
     */
    public static ConfigurationSettings parse(final JSONObject data) throws JSONException {
        final ConfigurationSettings settings = new ConfigurationSettings();

        // <meta>
        final JSONObject meta = JsonUtil.getJsonObject(data, "meta");
        if (meta != null) {
            // <identifier>
            final JSONObject identifier = JsonUtil.getJsonObject(meta, "identifier");
            if (identifier != null) {
                // bcookie
                final String bcookie = JsonUtil.getString(identifier, "bcookie");
                // A null result leaves the cookie null, which ConfigurationManager treats as
                // unchanged when applying.
                if (bcookie != null) {
                    settings.setBcookie(bcookie);
                }

                // ucookie
                final String ucookie = JsonUtil.getString(identifier, "ucookie");
                if (ucookie != null) {
                    settings.setUcookie(ucookie);
                }
            }
        }

        // <configuration>
        final JSONObject configuration = JsonUtil.getJsonObject(data, "configuration");
        if (configuration != null) {
            // open_browser_flg
            settings.setOpenBrowserFlg(JsonUtil.getBoolean(configuration, "open_browser_flg"));

            // open_browser_retry
            final int openBrowserRetry = JsonUtil.getInt(configuration, "open_browser_retry");
            // Only -1 is treated as absent; any other value, including 0, replaces the default.
            // For example, open_browser_retry of 0 is kept, while -1 keeps the default of 3.
            if (openBrowserRetry != -1) {
                settings.setOpenBrowserRetry(openBrowserRetry);
            }

            // open_browser_start
            final int openBrowserStart = JsonUtil.getInt(configuration, "open_browser_start");
            if (openBrowserStart != -1) {
                settings.setOpenBrowserStart(openBrowserStart);
            }

            // open_browser_url
            final String openBrowserUrl = JsonUtil.getString(configuration, "open_browser_url");
            // open_browser_url and fp_url keep their defaults, null and an empty string, when
            // JsonUtil returns null.
            if (openBrowserUrl != null) {
                settings.setOpenBrowserUrl(openBrowserUrl);
            }

            // use_referer
            settings.setUseReferer(JsonUtil.getBoolean(configuration, "use_referer"));

            // previous_event_num
            final int previousEventNum = JsonUtil.getInt(configuration, "previous_event_num");
            if (previousEventNum != -1) {
                settings.setPreviousEventNum(previousEventNum);
            }

            // fp_url
            final String fpUrl = JsonUtil.getString(configuration, "fp_url");
            if (fpUrl != null) {
                settings.setFpUrl(fpUrl);
            }

            // use_timer
            settings.setUseTimer(JsonUtil.getBoolean(configuration, "use_timer"));

            // send_interval
            final int sendInterval = JsonUtil.getInt(configuration, "send_interval");
            // Unlike the counts above, send_interval must be above 0 to replace the default of 30,
            // so 0 or -5 keeps 30. stored_event_threshold below follows the same rule.
            if (sendInterval > 0) {
                settings.setSendInterval(sendInterval);
            }

            // stored_event_threshold
            final int storedEventThreshold = JsonUtil.getInt(configuration, "stored_event_threshold");
            if (storedEventThreshold > 0) {
                settings.setStoredEventThreshold(storedEventThreshold);
            }
        }

        return settings;
    }
}
