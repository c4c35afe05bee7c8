package jp.co.weltalin.android.mobileinsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.weltalin.android.mobileinsight.defaultevent.MIEventItems;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIPurchaseEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MISearchEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIViewProductEvent;
import jp.co.weltalin.android.mobileinsight.model.eventLog.EventLogStore;

/** Job 4: events, sent at the stored-event threshold (3 in the stand-in's configuration). */
@RunWith(RobolectricTestRunner.class)
public class MobileInsightEventTest extends TrackingSetUp {

    @Test
    public void validEventsAreStoredAndSentAtTheThreshold() throws Exception {
        init();
        MobileInsight.onResume();
        idleUntil(() -> received("session_start") == 1, 5000);

        MobileInsight.addEvent(new MIViewProductEvent().setCurrency(MICurrency.hard("JPY"))
                .addItem(new MIEventItems("sku-1", 1200, 1)));
        // Refused (a query is 255 characters at most), so only two are stored: under the threshold.
        MobileInsight.addEvent(app, new MISearchEvent().setQuery(new String(new char[256]).replace('\0', 'q')));
        MobileInsightBinding.addSearchEvent(app, "shoes");
        idleUntil(() -> EventLogStore.getLogCount(app) == 2, 5000);
        idleFor(500);
        assertEquals(0, received("view_product"));

        MobileInsight.addEvent(new MIPurchaseEvent(MICurrency.hard("JPY"), new MIEventItems("sku-1", 1200, 2)));
        idleUntil(() -> received("purchase") == 1, 5000);
        assertEquals(1, received("view_product"));
        assertEquals(1, received("search"));
        assertFalse(server.events().toString().contains("qqq"));
        for (String event : server.events()) {
            if (event.contains("\"event\":\"purchase\"")) {
                // The ids of the search (10) and the view_product (3) event kinds, newest first.
                JSONArray previous = new JSONObject(event).getJSONArray("previous_event");
                assertEquals(10, previous.getInt(0));
                assertEquals(3, previous.getInt(previous.length() - 1));
            }
        }
    }
}
