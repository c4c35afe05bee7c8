/*
 * Reloads the remote configuration in the background once the cached settings in
 * ConfigurationManager have expired, and reports through LoadCallback. A static lock and a
 * volatile loading flag let only one load run per loader. A second request during a load is
 * cancelled at once, and an unexpired cache is answered with the cached settings. loadConfig
 * fetches the JSON, parses it, stores the result in ConfigurationManager and clears the loading
 * flag.
 */
package jp.co.weltalin.android.mobileinsight.controller;

import android.support.annotation.Nullable;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.model.MobileInsightSettings;
import jp.co.weltalin.android.mobileinsight.model.configurationLoad.ConfigurationLoader;
import jp.co.weltalin.android.mobileinsight.model.configurationLoad.ConfigurationManager;
import jp.co.weltalin.android.mobileinsight.model.configurationLoad.ConfigurationParser;
import jp.co.weltalin.android.mobileinsight.model.configurationLoad.ConfigurationSettings;
import jp.co.weltalin.android.mobileinsight.util.JsonUtil;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.ThreadUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {

    private MobileInsightSettings appInfo;
    /**
     * The lock is static, but the loading flag it guards belongs to each instance, so two loaders
     * each keep their own flag.
     */
    public static final Object LOCK = new Object();
    private ConfigurationLoader configFetcher;
    /**
     * Volatile because loadConfig clears it on the background thread without taking the lock.
     */
    private volatile boolean loading;

    public ConfigLoader(MobileInsightSettings appInfo) {
        this.appInfo = appInfo;
        this.configFetcher = new ConfigurationLoader(this.appInfo);
    }

    public void checkAndReloadAsync(final LoadCallback callback) {

        Logger.info("asyncCheckAndReloadData");

        boolean isExpired = ConfigurationManager.getInstance().isCacheExpired();
        if (isExpired) {
            synchronized (LOCK) {
                if (loading) {
                    Logger.info("asyncCheckAndReloadData cancel: is loading");
                    // Cancel and reuse results are delivered on the caller's thread; success and
                    // failure arrive later on the background thread.
                    callback.onLoadFinished(LoadCallback.LoadStatus.CANCELLED_ON_OTHER_LOADING, null);
                    return;
                }
                loading = true;
            }
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    ConfigurationSettings settings = loadConfig();
                    if (settings == null) {
                        callback.onLoadFinished(LoadCallback.LoadStatus.LOAD_FAILED, null);
                    } else {
                        callback.onLoadFinished(LoadCallback.LoadStatus.LOAD_SUCCESS, settings);
                    }
                }
            });
            // This is logged as soon as the task is queued, before the load has finished.
            Logger.info("asyncCheckAndReloadData finished");
        } else {
            Logger.info("asyncCheckAndReloadData cancel: reuse data");
            // With an unexpired cache the callback receives the cached settings synchronously and
            // no fetch happens.
            callback.onLoadFinished(LoadCallback.LoadStatus.CANCELLED_ON_REUSE, ConfigurationManager.getInstance().getSettings());
        }
    }

    /**
     * Returns null when the fetch yields nothing or either exception is caught. Settings reach
     * ConfigurationManager only after a successful parse, so a failure leaves the cached settings
     * untouched.
     */
    protected ConfigurationSettings loadConfig() {
        Logger.warn("Loading config");
        ConfigurationSettings settings = null;
        try {
            JSONObject configJson = fetchConfigJson();
            if (configJson != null) {
                settings = ConfigurationParser.parse(configJson);
                ConfigurationManager.getInstance().updateSettings(appInfo.getContext(), settings);
                Logger.info("Loading config: new config loaded");
            }
        } catch (MobileInsightException e) {
            Logger.warn("Failed to load configuration.", e);
        } catch (JSONException e) {
            Logger.warn("Failed to parse configuration JSON.", e);
        }
        // Cleared after success, a null fetch or either caught exception, so the next expired
        // check can start a new load.
        loading = false;
        Logger.info("Loading config finished");
        return settings;
    }

    @Nullable
    protected JSONObject fetchConfigJson() throws MobileInsightException {
        // A null result is returned as is and leads loadConfig to report a failure.
        JSONObject json = configFetcher.fetchConfiguration();
        if (json == null) {
            Logger.error("Failed to get configuration JSON");
        } else {
            Logger.info("Configuration JSON: " + JsonUtil.format(json));
        }
        return json;
    }

    public interface LoadCallback {
        /**
         * LOAD_SUCCESS and LOAD_FAILED come from an actual load; CANCELLED_ON_OTHER_LOADING
         * carries null settings, while CANCELLED_ON_REUSE carries the cached settings.
         */
        enum LoadStatus {LOAD_SUCCESS, LOAD_FAILED, CANCELLED_ON_OTHER_LOADING, CANCELLED_ON_REUSE}

        void onLoadFinished(LoadStatus loadStatus, ConfigurationSettings settings);
    }
}
