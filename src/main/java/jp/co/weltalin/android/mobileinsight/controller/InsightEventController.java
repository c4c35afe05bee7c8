/*
 * Runs the analytics lifecycle: init() sets up preferences, a temporary UUID, the config loader,
 * the tracker and lifecycle callbacks, and onResume() starts tracking and asks the loader for a
 * fresh configuration. Work that needs a loaded configuration waits in pendingTasks.
 * onLoadFinished() stores the config as appConfig, may first request a first-session beacon, and
 * then hands every queued task to a background thread. The event send controller is created this
 * way, and openBrowserAt() queues itself the same way while appConfig is still null. Events,
 * referrer intents and deep links go to the AppTracker, and deep-link callbacks come back through
 * onDeepLinkOpened() to the app's listener on the main thread.
 */
package jp.co.weltalin.android.mobileinsight.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

import jp.co.weltalin.android.mobileinsight.MIUserData;
import jp.co.weltalin.android.mobileinsight.MobileInsight;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIDefaultEvent;
import jp.co.weltalin.android.mobileinsight.model.MobileInsightSettings;
import jp.co.weltalin.android.mobileinsight.model.atg.ServerEnvironment;
import jp.co.weltalin.android.mobileinsight.model.configurationLoad.ConfigurationManager;
import jp.co.weltalin.android.mobileinsight.model.configurationLoad.ConfigurationSettings;
import jp.co.weltalin.android.mobileinsight.model.eventLog.EventLogStore;
import jp.co.weltalin.android.mobileinsight.model.eventLog.UserDataManager;
import jp.co.weltalin.android.mobileinsight.model.fbeacon.FBeaconCallback;
import jp.co.weltalin.android.mobileinsight.model.fbeacon.FBeaconFetcher;
import jp.co.weltalin.android.mobileinsight.model.preference.YjPreferences;
import jp.co.weltalin.android.mobileinsight.util.AppLifecycleUtil;
import jp.co.weltalin.android.mobileinsight.util.LaunchChecker;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.ThreadUtil;

public class InsightEventController implements ConfigLoader.LoadCallback, EventSendController.DeepLinkListener,
        MobileInsightApi {
    // Tasks that wait until the configuration has been loaded
    private Queue<Runnable> pendingTasks = new ArrayDeque<Runnable>();

    /**
     * Only stores the settings; the loader, tracker and other fields stay null until init() runs.
     */
    public InsightEventController(MobileInsightSettings insightSettings) {
        this.insightSettings = insightSettings;
    }

    @Override
    public void init() {
        // The order of steps matters. Preferences must exist before the UUID is read or written,
        // and the tracker must exist before checkFirstLaunch() calls it. The config loader is
        // created before onResume() uses it.
        try {
            Logger.info("SDK version: 3.7.0 OS version: " + Build.VERSION.RELEASE
                    + " PackageID: jp.co.weltalin.android.mobileinsight");

            initEntryPoint();

            initPreferences();

            applyPresetSettings();

            ensureUuid();

            createConfigLoader();

            initTracker();

            checkFirstLaunch();

            initLifecycleCallbacks();

        } catch (Exception e) {
            // An exception from any step is logged and skips the steps after it, so the fields
            // those steps would set stay null.
            Logger.error("init error.", e);
        }
    }

    /**
     * Each preset is optional. A null user data or listener leaves the current state as it is;
     * otherwise it goes through the same setters the app can call.
     */
    protected void applyPresetSettings() {
        if (insightSettings.getUserData() != null) {
            setUserData(insightSettings.getUserData());
        }

        MobileInsight.DeepLinkListener deepLinkListener = insightSettings.getDeepLinkListener();
        if (deepLinkListener != null) {
            setDeepLinkListener(deepLinkListener);
        }
    }

    /**
     * Queues the event send controller's creation so it waits for a config. It then starts a
     * reload whose callback drains the queue.
     */
    protected synchronized void scheduleStartupTasks() {
        // Every call adds another copy of this task, but createEventSendController() builds the
        // controller only once, so later copies do nothing.
        pendingTasks.add(new Runnable() {
            @Override
            public void run() {
                createEventSendController();
            }
        });

        // The queue is drained only from onLoadFinished(). A CANCELLED_ON_OTHER_LOADING result
        // returns early and leaves this task for a later callback.
        configLoader.checkAndReloadAsync(this);
    }

    protected void createConfigLoader() {
        configLoader = new ConfigLoader(insightSettings);
    }

    protected void initEntryPoint() {
        ServerEnvironment.setEntryPoint(insightSettings.getEntryPoint());
    }

    /**
     * The stored launch key is compared before it is overwritten, so the check sees the key saved
     * on the last launch; the new key is saved whether or not an update log was added.
     */
    protected void checkFirstLaunch() {
        if (LaunchChecker.isFirstLaunch(insightSettings.getContext(),
                LaunchChecker.getLaunchKey(insightSettings.getContext()))) {
            tracker.addAppUpdateLog();
        }
        LaunchChecker.saveLaunchKey(insightSettings.getContext(), LaunchChecker.getLaunchKey(insightSettings.getContext()));
    }

    /**
     * During init() appConfig has not yet been set by onLoadFinished(), so the log size comes from
     * the settings ConfigurationManager has stored; onLoadFinished() resets it from each new
     * config.
     */
    protected void initTracker() {
        this.tracker = new AppTracker(insightSettings.getContext());
        ConfigurationSettings settings = this.appConfig;
        if (settings == null) {
            ConfigurationManager configurationManager = ConfigurationManager.getInstance();
            settings = configurationManager.loadSettings(insightSettings.getContext());
        }
        tracker.setMaxEventLogSize(settings.getPreviousEventNum());
    }

    protected void initPreferences() {
        YjPreferences.migrateOldPreferences(insightSettings.getContext());
    }

    protected void ensureUuid() {
        // A new random UUID is written only when the stored value is null or empty; otherwise the
        // stored one is kept.
        if (TextUtils.isEmpty(YjPreferences.getTemporaryUuid(insightSettings.getContext()))) {
            YjPreferences.setTemporaryUuid(insightSettings.getContext(), UUID.randomUUID().toString());
        }
        Logger.debug("TemporaryUUID: " + YjPreferences.getTemporaryUuid(insightSettings.getContext()));
    }

    protected void initLifecycleCallbacks() {
        // API level 14 is the lowest level this code registers lifecycle callbacks on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            AppLifecycleUtil.initialize(insightSettings.getApplication());
        }
    }

    /**
     * Outcome by status: CANCELLED_ON_OTHER_LOADING returns at once and leaves appConfig and
     * pendingTasks unchanged; LOAD_FAILED swaps in the settings ConfigurationManager has stored;
     * any other status uses the config passed in.
     */
    @Override
    public void onLoadFinished(ConfigLoader.LoadCallback.LoadStatus loadStatus, ConfigurationSettings config) {
        if (loadStatus == ConfigLoader.LoadCallback.LoadStatus.CANCELLED_ON_OTHER_LOADING) {
            Logger.debug("Skipped onConfigLoadFinished");
            return;
        }

        if (loadStatus == ConfigLoader.LoadCallback.LoadStatus.LOAD_FAILED) {
            Logger.debug("Config load failed, use last config");
            config = ConfigurationManager.getInstance().loadSettings(
                insightSettings.getContext());
        }

        // appConfig is set before the queue is drained. Queued openBrowserAt() calls therefore
        // take the open path when they rerun, and createEventSendController() receives this
        // config.
        this.appConfig = config;

        this.tracker.setMaxEventLogSize(this.appConfig.getPreviousEventNum());
        String fbeaconUrl = this.appConfig.getFpUrl();
        // The pending tasks run only after the beacon answers, on both success and failure. Until
        // then, work that depends on the event send controller stays queued.
        if (needsFirstSessionBeacon(insightSettings.getContext(), fbeaconUrl)) {
            sendFirstSessionBeacon(insightSettings.getContext(), fbeaconUrl, new FBeaconCallback() {
                @Override
                public void onSuccess(String adid) {
                    Logger.debug("FBeacon onSuccess");
                    // Storing the id makes needsFirstSessionBeacon() return false on later loads.
                    // onFailure stores nothing, so the next load requests the beacon again.
                    YjPreferences.setFbeacon(insightSettings.getContext(), adid);
                    runPendingTasks();
                }

                @Override
                public void onFailure(String error) {
                    Logger.warn(error);
                    runPendingTasks();
                }
            });
        } else {
            runPendingTasks();
        }
    }

    /**
     * Empties the whole queue and hands each task to a background thread without waiting for it.
     * Adders need the same lock, so no task can be added mid-drain.
     */
    private synchronized void runPendingTasks() {
        Logger.debug("Check pending tasks");
        while (true) {
            Runnable task = pendingTasks.poll();
            if (task != null) {
                Logger.debug("Running pending task:" + task);
                ThreadUtil.runInBackground(task);
            } else {
                break;
            }
        }
    }

    /**
     * Example: a null or "" URL gives false; a set URL with a stored id of null or "" gives true;
     * a set URL with a stored id gives false.
     */
    protected boolean needsFirstSessionBeacon(Context context, String fbeaconUrl) {
        if (fbeaconUrl == null || fbeaconUrl.equals("")) {
            return false;
        }

        String adid = YjPreferences.getFbeacon(context);
        if (adid == null || adid.equals("")) {
            return true;
        }

        return false;
    }

    protected void sendFirstSessionBeacon(Context context, String fbeaconUrl, FBeaconCallback listener) {
        Logger.debug("This is first session");
        FBeaconFetcher.requestFBeacon(context, fbeaconUrl, listener);
    }

    /**
     * The null check keeps one controller for the life of this object. The controller reports deep
     * links back here through setListener(this) and is registered to hear from EventLogStore.
     */
    protected void createEventSendController() {
        if (this.eventSendController == null) {
            this.eventSendController = new EventSendController(insightSettings, this.appConfig);
            this.eventSendController.setListener(this);
            EventLogStore.setListener(this.eventSendController);
        }
    }

    @Override
    public void openBrowser(Context context) {
        openBrowserAt(context, null);
    }

    /**
     * While appConfig or insightSettings is null, the call is queued as a task that reruns this
     * method on a background thread at the next drain. The browser controller is built once, from
     * the first context and config, and is reused for later URLs.
     */
    @Override
    public synchronized void openBrowserAt(final Context context, final String openUrl) {
        try {
            if (this.appConfig == null || this.insightSettings == null) {
                pendingTasks.add(new Runnable() {
                    @Override
                    public void run() {
                        openBrowserAt(context, openUrl);
                    }
                });
            } else {

                if (this.browserOpenController == null) {
                    this.browserOpenController =
                            new BrowserOpenController(context, this.appConfig, this.insightSettings.getAppKey());
                }
                this.browserOpenController.open(openUrl);
            }
        } catch (Exception e) {
            Logger.error("BrowserOpen error.", e);
        }
    }

    /**
     * URIs that DeepLinkHandler finds no track id in are ignored. That check sits outside the try,
     * so its exceptions reach the caller. The link is handled before the tracker is told.
     */
    @Override
    public void setOpenUrl(Uri deepLink) {
        Logger.debug("setOpenURL: " + deepLink);
        if (!DeepLinkHandler.hasTrackId(insightSettings.getContext(), deepLink)) {
            Logger.debug("setOpenURL skipped: not deep link url");
            return;
        }

        try {
            DeepLinkHandler.handleDeepLink(insightSettings.getContext(), deepLink);
            this.tracker.onDeepLinkOpened(deepLink);
        } catch (Exception e) {
            Logger.error("setOpenURL error.", e);
        }
    }

    /**
     * A reload is started here and again inside scheduleStartupTasks(). The queued task runs only
     * once a callback arrives with a status other than CANCELLED_ON_OTHER_LOADING.
     */
    @Override
    public void onResume() {
        try {
            tracker.start();
            configLoader.checkAndReloadAsync(this);
            scheduleStartupTasks();
        } catch (Exception e) {
            Logger.error("TrackingStart error.", e);
        }
    }

    @Override
    public void onPause() {
        try {
            this.tracker.finish();
        } catch (Exception e) {
            Logger.debug("TrackingFinish error.", e);
        }
    }

    /**
     * Returns at once; tracker.addEvent runs on a background thread, so an exception there never
     * reaches the caller.
     */
    @Override
    public void addEvent(final MIDefaultEvent event) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                tracker.addEvent(event);
            }
        });
    }

    /**
     * getUserData(), setUserData() and clearUserData() all go through
     * UserDataManager.getInstance() with the settings' context.
     */
    @Override
    public MIUserData getUserData() {
        return UserDataManager.getInstance(insightSettings.getContext()).getUserData();
    }

    @Override
    public void setUserData(MIUserData userData) {
        UserDataManager.getInstance(insightSettings.getContext()).setUserData(userData);
    }


    @Override
    public void clearUserData() {
        UserDataManager.getInstance(insightSettings.getContext()).clearUserData();
    }

    /**
     * Only the intent is used; the context argument is ignored and the tracker reads the referrer
     * from the intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            this.tracker.onReferrerReceived(intent);
        } catch (Exception e) {
            Logger.error("onReceive error.", e);
        }
    }

    @Override
    public void setDeepLinkListener(MobileInsight.DeepLinkListener listener) {
        this.deepLinkListener = listener;
    }

    /**
     * On the main thread the listener runs directly, so its exceptions reach the caller. From
     * other threads it is posted to the main thread, where exceptions are caught and printed. With
     * no listener set, the URL is only logged.
     */
    @Override
    public void onDeepLinkOpened(final Uri deeplinkUrl) {
        if (this.deepLinkListener != null) {
            if (ThreadUtil.isMainThread(insightSettings.getContext())) {
                this.deepLinkListener.onReceivedMobileInsightDeeplink(deeplinkUrl);
            } else {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            deepLinkListener.onReceivedMobileInsightDeeplink(deeplinkUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            Logger.debug("DeepLinkListener is not set");
        }
    }

    /**
     * Older entry point. The context is ignored and it behaves like addEvent.
     */
    @Override
    @Deprecated
    public void addEventWithContext(Context context, final MIDefaultEvent event) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                tracker.addEvent(event);
            }
        });
    }

    /**
     * Starts only the tracker. Unlike onResume(), it neither reloads config nor schedules the
     * event send controller.
     */
    @Override
    @Deprecated
    public void start(Context context) {
        try {
            this.tracker.start();
        } catch (Exception e) {
            Logger.error("TrackingStart error.", e);
        }
    }

    @Override
    @Deprecated
    public void finish(Context context) {
        try {
            this.tracker.finish();
        } catch (Exception e) {
            Logger.debug("TrackingFinish error.", e);
        }
    }

    private MobileInsightSettings insightSettings;

    /**
     * Null until the first onLoadFinished() whose status is not CANCELLED_ON_OTHER_LOADING;
     * openBrowserAt() queues its work while it is null.
     */
    private ConfigurationSettings appConfig;

    private MobileInsight.DeepLinkListener deepLinkListener;

    /**
     * Created only by a queued task, so it stays null until a config has loaded and the queue has
     * been drained.
     */
    private EventSendController eventSendController;

    private BrowserOpenController browserOpenController;

    /**
     * Created in init(); onResume() and scheduleStartupTasks() both use it to start reloads.
     */
    private ConfigLoader configLoader;

    private AppTracker tracker;
}
