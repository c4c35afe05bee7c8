/*
 * Exercises the SDK's classes one at a time, without init or a running server: debug logging,
 * field limits, validation and serialization of events, the event log store and the recent-event
 * list, send decisions, sessions, configuration parsing and caching, browser opening and user
 * data. Each test builds what it needs on the Robolectric application, which gives each test fresh
 * preferences. The one network step points the origin at a port where nothing listens, so that the
 * configuration load fails.
 */
package jp.co.weltalin.android.mobileinsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.weltalin.android.mobileinsight.controller.AppTracker;
import jp.co.weltalin.android.mobileinsight.controller.BrowserOpenController;
import jp.co.weltalin.android.mobileinsight.controller.ConfigLoader;
import jp.co.weltalin.android.mobileinsight.controller.EventSendController;
import jp.co.weltalin.android.mobileinsight.controller.InsightEventController;
import jp.co.weltalin.android.mobileinsight.defaultevent.DefaultEventSerializer;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIEventItems;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIPurchaseEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MISearchEvent;
import jp.co.weltalin.android.mobileinsight.model.MobileInsightSettings;
import jp.co.weltalin.android.mobileinsight.model.browserOpen.BrowserOpener;
import jp.co.weltalin.android.mobileinsight.model.configurationLoad.ConfigurationManager;
import jp.co.weltalin.android.mobileinsight.model.configurationLoad.ConfigurationParser;
import jp.co.weltalin.android.mobileinsight.model.configurationLoad.ConfigurationSettings;
import jp.co.weltalin.android.mobileinsight.model.eventLog.EventDataValidator;
import jp.co.weltalin.android.mobileinsight.model.eventLog.EventLogPrefs;
import jp.co.weltalin.android.mobileinsight.model.eventLog.EventLogStore;
import jp.co.weltalin.android.mobileinsight.model.eventLog.RecentEventLog;
import jp.co.weltalin.android.mobileinsight.model.eventLog.UserDataManager;
import jp.co.weltalin.android.mobileinsight.model.preference.UserPreferences;
import jp.co.weltalin.android.mobileinsight.model.preference.YjPreferences;
import jp.co.weltalin.android.mobileinsight.util.BooleanValue;
import jp.co.weltalin.android.mobileinsight.util.Clock;

/** The rules the SDK rests on, on its own classes (no init here), and logging. */
@RunWith(RobolectricTestRunner.class)
public class MobileInsightRulesTest {

    /**
     * 256 characters, one over the 255 that the validator allows; substring(1) gives the longest
     * allowed value and substring(192) a 64-character key.
     */
    private static final String LONG = new String(new char[256]).replace('\0', 'x');

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void debugLinesAreWrittenOnlyWhileDebugIsOn() {
        // setId writes its value as a debug line, so only the ids set with debug on and the SDK
        // log shown should appear.
        MobileInsight.setDebug(false);
        new MIUserData().setId("quiet");
        MobileInsight.setDebug(true);
        new MIUserData().setId("loud");
        // showSdkLog(false) silences output even with debug on, so both switches must be on for a
        // line to be written.
        MobileInsight.showSdkLog(false);
        new MIUserData().setId("hushed");
        MobileInsight.showSdkLog(true);
        new MIUserData().setId("shown");

        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobileInsight")) {
            if (item.type == Log.DEBUG) {
                lines.add(item.msg);
            }
        }
        assertEquals(Arrays.asList("Add customerId: [loud]", "Add customerId: [shown]"), lines);
    }

    @Test
    public void valuesItemsAndCurrenciesAreCheckedAgainstTheirLimits() {
        // 255 characters, the most a name or a value may have.
        String max = LONG.substring(1);
        assertFalse(EventDataValidator.isNameTooLong(max));
        assertTrue(EventDataValidator.isNameTooLong(LONG));
        assertFalse(EventDataValidator.isValueInvalid("key", max));
        assertTrue(EventDataValidator.isValueInvalid("key", LONG));
        // A 64-character key already fails, so keys have a tighter limit than values.
        assertTrue(EventDataValidator.isValueInvalid(LONG.substring(192), "value"));
        assertTrue(EventDataValidator.isIntValueInvalid("key", -2));
        // An unset BooleanValue is invalid, while one set to false is valid.
        assertTrue(EventDataValidator.isFlagValueInvalid("key", new BooleanValue()));
        assertFalse(EventDataValidator.isFlagValueInvalid("key", new BooleanValue(false)));

        MIEventItems item = new MIEventItems("sku", 100, 1);
        // Ten items is the most a list may hold; eleven fail.
        assertFalse(EventDataValidator.isItemsInvalid("items", Collections.nCopies(10, item)));
        assertTrue(EventDataValidator.isItemsInvalid("items", Collections.nCopies(11, item)));
        // A negative price fails.
        assertTrue(EventDataValidator.isItemsInvalid("items", Arrays.asList(new MIEventItems(-0.5, 1))));
        // Unset price and quantity pass the loose check, not the strict one of purchases.
        assertFalse(EventDataValidator.isItemsInvalid("items", Arrays.asList(new MIEventItems())));
        // The strict check also refuses an empty list.
        assertTrue(EventDataValidator.isItemListInvalid("items", Arrays.asList(new MIEventItems())));
        assertTrue(EventDataValidator.isItemListInvalid("items", new ArrayList<MIEventItems>()));
        assertFalse(EventDataValidator.isItemListInvalid("items", Arrays.asList(item)));

        // A null currency and a hard currency with a null code are both refused, while a short
        // soft currency code passes.
        assertTrue(EventDataValidator.isNullableCurrencyInvalid(null));
        assertTrue(EventDataValidator.isNullableCurrencyInvalid(MICurrency.hard(null)));
        // A 256-character code is too long even for a soft currency.
        assertTrue(EventDataValidator.isCurrencyInvalid(MICurrency.soft(LONG)));
        assertFalse(EventDataValidator.isNullableCurrencyInvalid(MICurrency.soft("coin")));
    }

    @Test
    public void eventsAreSendableOnlyWithTheirRequiredValuesAndSerializeValidOnes() throws Exception {
        // A purchase without a currency fails, and so does one whose item has a quantity of -1.
        assertFalse(DefaultEventSerializer.validate(new MIPurchaseEvent(null, new MIEventItems("sku", 100, 1))));
        assertFalse(DefaultEventSerializer.validate(new MIPurchaseEvent(MICurrency.hard("JPY"), new MIEventItems(100, -1))));

        // A soft currency, an item with price and quantity, and an order id make a valid purchase.
        MIPurchaseEvent purchase = new MIPurchaseEvent(MICurrency.soft("coin"), new MIEventItems(100, 2)).setId("order-1");
        assertTrue(DefaultEventSerializer.validate(purchase));
        JSONObject json = DefaultEventSerializer.serialize(purchase);
        assertEquals("coin", json.getString("currency"));
        // A soft currency is written as its code plus is_soft_currency set to 1.
        assertEquals(1, json.getInt("is_soft_currency"));
        assertEquals("order-1", json.getString("id"));
        // An item built without a sku serializes to price and quantity alone.
        assertEquals("[{\"price\":100,\"quantity\":2}]", json.getJSONArray("items").toString());
        assertFalse(json.has("in"));

        // serialize applies the 255-character limit itself and throws MobileInsightException
        // instead of returning an object.
        try {
            DefaultEventSerializer.serialize(new MISearchEvent().setQuery(LONG));
            fail("a query over 255 characters was serialized");
        } catch (MobileInsightException expected) {
            // refused
        }
    }

    @Test
    public void theStoreKeepsTheNewest150LogsAndDropsSentOnes() throws Exception {
        // 151 adds into a store that keeps 150: the oldest, id 1, is dropped, leaving ids 2 to 151
        // in order.
        for (int i = 1; i <= 151; i++) {
            EventLogStore.addLog(app, "session_start", "system", i);
        }
        JSONArray logs = EventLogStore.loadLogArray(app);
        assertEquals(150, logs.length());
        assertEquals(2, logs.getJSONObject(0).getLong("id"));
        assertEquals(151, logs.getJSONObject(149).getLong("id"));

        // Removing the first two logs, ids 2 and 3, leaves 148 logs, the first now id 4.
        EventLogStore.removeSentLogs(app, new JSONArray().put(logs.getJSONObject(0)).put(logs.getJSONObject(1)));
        assertEquals(148, EventLogStore.getLogCount(app));
        assertEquals(4, EventLogStore.loadLogArray(app).getJSONObject(0).getLong("id"));
        // Passing the whole store as sent empties it.
        EventLogStore.removeSentLogs(app, EventLogStore.loadLogArray(app));
        assertTrue(EventLogStore.isLogStoreEmpty(app));
    }

    @Test
    public void recentEventsAreClampedToTenAndTrimmedToTheNewest() {
        // The size is clamped to the range 0 to 10: -3 becomes 0 and 25 becomes 10.
        RecentEventLog.setMaxSize(-3);
        assertEquals(0, RecentEventLog.maxSize);
        RecentEventLog.setMaxSize(25);
        assertEquals(10, RecentEventLog.maxSize);

        // With room for three, adding ids 1 to 4 drops the oldest, leaving [2,3,4].
        RecentEventLog.setMaxSize(3);
        for (int id = 1; id <= 4; id++) {
            RecentEventLog.addRecentEvent(app, id);
        }
        assertEquals("[2,3,4]", RecentEventLog.getRecentEvents(app).toString());
        // Shrinking the size takes effect on the next add: adding 5 to [2,3,4] with room for two
        // keeps the newest, [4,5].
        RecentEventLog.setMaxSize(2);
        RecentEventLog.addRecentEvent(app, 5);
        assertEquals("[4,5]", RecentEventLog.getRecentEvents(app).toString());
        // With size 0 nothing is kept, not even the id just added.
        RecentEventLog.setMaxSize(0);
        RecentEventLog.addRecentEvent(app, 6);
        assertEquals("[]", RecentEventLog.getRecentEvents(app).toString());
    }

    @Test
    public void startDeepLinkAndReferrerGoAtOnceOtherEventsAtTheThreshold() {
        // With the timer off and a threshold of 3, only the event's name and category and the
        // stored count decide.
        ConfigurationSettings config = new ConfigurationSettings();
        config.setUseTimer(false);
        config.setStoredEventThreshold(3);
        EventSendController sender = new EventSendController(settings(), config);
        // Each name in SYSTEM_EVENT_NAMES with the system category is sent at once even with an
        // empty store; update with the same category is not.
        for (String name : EventSendController.SYSTEM_EVENT_NAMES) {
            assertTrue(name, sender.shouldSend(name, "system", 0));
        }
        assertFalse(sender.shouldSend("update", "system", 0));

        // Two stored logs are under the threshold, and with the default category session_start is
        // not sent at once, so the immediate path also depends on the category.
        EventLogStore.addLog(app, "update", "system", 1);
        EventLogStore.addLog(app, "session_end", "system", 2);
        assertFalse(sender.shouldSend("session_start", "default", 0));
        // A third stored log reaches the threshold of 3, so the purchase is sent.
        EventLogStore.addLog(app, "update", "system", 3);
        assertTrue(sender.shouldSend("purchase", "default", 0));
    }

    @Test
    public void aSessionContinuesWhenResumedWithinFiveSecondsOfItsEnd() throws Exception {
        // start logs a session_start and finish records the end time; the next start decides from
        // that time whether the session continues.
        AppTracker tracker = new AppTracker(app);
        tracker.start();
        tracker.finish();
        // An end two seconds ago is within five seconds, so the next start logs nothing and clears
        // the end time to 0.
        EventLogPrefs.setSessionEndTime(app, Clock.now() - 2);
        tracker.start();
        assertEquals(1, EventLogStore.getLogCount(app));
        assertEquals(0, EventLogPrefs.getSessionEndTime(app));

        tracker.finish();
        // An end a minute ago is too old: the next start logs a session_end stamped with that
        // stored time, then a new session_start, giving three logs.
        long end = Clock.now() - 60;
        EventLogPrefs.setSessionEndTime(app, end);
        tracker.start();
        tracker.finish();
        JSONArray logs = EventLogStore.loadLogArray(app);
        assertEquals(3, logs.length());
        assertEquals("session_end", logs.getJSONObject(1).getString("event"));
        assertEquals(end, logs.getJSONObject(1).getLong("time"));
        assertEquals("session_start", logs.getJSONObject(2).getString("event"));
    }

    @Test
    public void configurationIsParsedStoredCachedForSixHoursAndUsedWhenALoadFails() throws Exception {
        ConfigurationSettings parsed = ConfigurationParser.parse(new JSONObject("{\"meta\":{\"identifier\":"
                + "{\"bcookie\":\"b1\",\"ucookie\":\"u1\"}},\"configuration\":{\"open_browser_flg\":false,"
                + "\"open_browser_retry\":-1,\"open_browser_start\":4,\"use_referer\":true,\"previous_event_num\":8,"
                + "\"fp_url\":\"https://fp.example/\",\"use_timer\":false,\"send_interval\":0,\"stored_event_threshold\":7}}"));
        assertEquals("u1", parsed.getUcookie());
        assertFalse(parsed.getOpenBrowserFlg());
        // Out-of-range values are replaced: a retry count of -1 becomes 3 and a send interval of 0
        // becomes 30; no browser URL in the input leaves it null.
        assertEquals(3, parsed.getOpenBrowserRetry());
        assertEquals(30, parsed.getSendInterval());
        assertNull(parsed.getOpenBrowserUrl());

        ConfigurationManager manager = ConfigurationManager.getInstance();
        // The cache lasts six hours, 21600 seconds, so 21500 seconds old is fresh and 21700 is
        // expired. The manager keeps the object it was given, so changing the timestamp after
        // updateSettings changes what isCacheExpired sees.
        parsed.setTimestamp(Clock.now() - 21500);
        manager.updateSettings(app, parsed);
        assertFalse(manager.isCacheExpired());
        parsed.setTimestamp(Clock.now() - 21700);
        assertTrue(manager.isCacheExpired());

        // loadSettings reads back from preferences the values that updateSettings stored.
        ConfigurationSettings stored = manager.loadSettings(app);
        assertEquals("b1", stored.getBcookie());
        assertEquals(4, stored.getOpenBrowserStart());
        assertEquals(8, stored.getPreviousEventNum());
        assertEquals("https://fp.example/", stored.getFpUrl());
        assertTrue(stored.getUseReferer());
        assertFalse(stored.getUseTimer());
        assertEquals(7, stored.getStoredEventThreshold());

        // Nothing answers at this origin: the failed load falls back on the stored settings.
        System.setProperty("mobileinsight.origin", "http://127.0.0.1:1");
        InsightEventController controller = new InsightEventController(settings());
        controller.init();
        // Zeroing the recent-event size makes the fallback visible: it becomes 8, the stored
        // previous_event_num, once the stored settings are applied after the load fails.
        RecentEventLog.setMaxSize(0);
        new ConfigLoader(settings()).checkAndReloadAsync(controller);
        // Ten seconds allow for the failed connection before the fallback is applied.
        TrackingSetUp.idleUntil(() -> RecentEventLog.maxSize == 8, 10000);
    }

    @Test
    public void theBrowserOpensByTheFlagAtTheStartCountOnce() throws Exception {
        // With the flag off, open neither starts a browser nor raises the count.
        ConfigurationSettings off = new ConfigurationSettings();
        off.setOpenBrowserFlg(false);
        off.setOpenBrowserUrl("https://landing.example/open?ha=");
        new BrowserOpenController(app, off, TrackingSetUp.APP_KEY).open(null);
        assertEquals(0, BrowserOpener.getOpenCount(app));

        YjPreferences.setTemporaryUuid(app, "uuid-1");
        ConfigurationSettings config = new ConfigurationSettings();
        config.setOpenBrowserUrl("https://landing.example/open?ha=");
        BrowserOpenController opener = new BrowserOpenController(app, config, TrackingSetUp.APP_KEY);
        // The first call only raises the count to 1; the second starts an activity whose data
        // begins with the configured URL and marks the browser as opened.
        opener.open(null);
        assertEquals(1, BrowserOpener.getOpenCount(app));
        assertFalse(BrowserOpener.hasBrowserOpened(app));
        opener.open(null);
        // The activity is not started synchronously by open, so the main looper is idled until one
        // appears.
        TrackingSetUp.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("https://landing.example/open?ha="));
        assertTrue(BrowserOpener.hasBrowserOpened(app));

        // Once the browser has opened, later calls start nothing.
        opener.open(null);
        TrackingSetUp.idleFor(300);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void userDataRoundTripsThroughPreferencesAndNullClearsIt() {
        // setUserData writes each field to preferences and getUserData builds an MIUserData from
        // them, with birth kept as text.
        UserDataManager manager = UserDataManager.getInstance(app);
        MIUserData user = new MIUserData();
        user.setId("c-1");
        user.setGender(MIUserData.GENDER_MALE);
        user.setBirth(1985);
        user.setAttribute("legacy");
        // The single attribute and the attribute map are stored apart and read back apart.
        user.setAttributes("favourite shop", "gold plus");
        manager.setUserData(user);
        assertEquals("c-1", UserPreferences.getCustomerId(app));
        assertEquals("1985", UserPreferences.getBirth(app));

        MIUserData read = manager.getUserData();
        assertEquals("c-1", read.getId());
        assertEquals(MIUserData.GENDER_MALE, read.getGender());
        assertEquals("1985", read.getBirth());
        assertEquals("legacy", read.getAttribute());
        assertEquals(Collections.singletonMap("favourite shop", "gold plus"), read.getAttributes());

        // null clears everything: strings read back empty, gender as GENDER_UNKNOWN and the
        // attributes as an empty map.
        manager.setUserData(null);
        read = manager.getUserData();
        assertEquals("", read.getId());
        assertEquals(MIUserData.GENDER_UNKNOWN, read.getGender());
        assertEquals("", read.getBirth());
        assertTrue(read.getAttributes().isEmpty());
    }

    /**
     * Settings for controllers built without init: the application, app id 1001 and the shared app
     * key.
     */
    private MobileInsightSettings settings() {
        MobileInsightSettings settings = new MobileInsightSettings();
        settings.setApplication(app);
        settings.setAppId("1001");
        settings.setAppKey(TrackingSetUp.APP_KEY);
        return settings;
    }
}
