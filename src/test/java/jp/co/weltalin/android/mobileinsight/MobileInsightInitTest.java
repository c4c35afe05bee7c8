/*
 * Checks what the first init does and that a second init keeps the first one's entry point and
 * logs nothing more. The first init moves older data out of the old preference file and empties
 * it, stores a temporary UUID, sets the entry point and starts tracking the current activity. It
 * calls MobileInsight.init directly, so no tracking server is started.
 */
package jp.co.weltalin.android.mobileinsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import jp.co.weltalin.android.mobileinsight.model.atg.ServerEnvironment;
import jp.co.weltalin.android.mobileinsight.model.eventLog.EventLogStore;
import jp.co.weltalin.android.mobileinsight.model.preference.YjPreferences;
import jp.co.weltalin.android.mobileinsight.util.AppLifecycleUtil;

/** Init. */
@RunWith(RobolectricTestRunner.class)
public class MobileInsightInitTest extends TrackingSetUp {

    @Test
    public void initMigratesKeepsAUuidLogsTheUpdateTracksActivitiesOnce() throws Exception {
        // An older SDK's file: only its logs that carry "first" move over.
        SharedPreferences old = app.getSharedPreferences("YJ_APPTRACKING_PREFERENCE", 0);
        old.edit().putBoolean("APP_FIRST_START", false).putLong("EVENT_LOG_SEQUENCE", 2)
                .putString("EVENT_LOG", "[{\"id\":1,\"event\":\"update\",\"first\":true},{\"id\":2,\"event\":\"x\"}]")
                .commit();

        // Expected result, traced through the asserts: the log carrying "first" keeps id 1, the
        // other old log is dropped, and the update logged by init takes id 3, continuing from the
        // old sequence value 2.
        MobileInsight.init(app, "1001", APP_KEY, "test");

        assertTrue(old.getAll().isEmpty());
        JSONArray logs = EventLogStore.loadLogArray(app);
        assertEquals(2, logs.length());
        assertEquals(1, logs.getJSONObject(0).getLong("id"));
        assertEquals("update", logs.getJSONObject(1).getString("event"));
        assertEquals(3, logs.getJSONObject(1).getLong("id"));
        // Throws if the stored value is not a UUID string.
        UUID.fromString(YjPreferences.getTemporaryUuid(app));
        assertEquals("test", ServerEnvironment.getEntryPoint());
        // An activity built after init becomes the current one, which shows init registered for
        // activity lifecycle callbacks.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, AppLifecycleUtil.getCurrentActivity());

        MobileInsight.init(app, "1001", APP_KEY, "devuser");
        assertEquals("test", ServerEnvironment.getEntryPoint());
        assertEquals(2, EventLogStore.getLogCount(app));
    }
}
