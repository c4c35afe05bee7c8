/*
 * Checks event storing and sending against the tracking server, whose configuration holds stored
 * events until there are three, and checks the HTTP helper's timeout. Valid events are logged and
 * kept until the store reaches the threshold, then sent together, and the purchase carries the
 * recent event kind ids. An event that fails validation is neither stored nor sent. The timeout
 * test posts to a socket that accepts connections but never replies.
 */
package jp.co.weltalin.android.mobileinsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.CookieHandler;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import jp.co.weltalin.android.mobileinsight.defaultevent.MIEventItems;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIPurchaseEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MISearchEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIViewProductEvent;
import jp.co.weltalin.android.mobileinsight.model.eventLog.EventLogStore;
import jp.co.weltalin.android.mobileinsight.util.httprequest.HttpRequest;
import jp.co.weltalin.android.mobileinsight.util.httprequest.HttpRequestException;
import jp.co.weltalin.android.mobileinsight.util.httprequest.HttpResponse;

/** Events, sent at the stored-event threshold (3 in the stand-in's configuration). */
@RunWith(RobolectricTestRunner.class)
public class MobileInsightEventTest extends TrackingSetUp {

    @Test
    public void validEventsAreStoredAndSentAtTheThreshold() throws Exception {
        // No activity is current here; still, no request may go from the main thread. The cookie
        // handler notes the thread each request goes from.
        final List<Thread> requesting = new CopyOnWriteArrayList<>();
        // Each thread recorded here has asked for cookies for a request; returning an empty map
        // adds no Cookie header.
        CookieHandler.setDefault(new CookieHandler() {
            @Override
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
                requesting.add(Thread.currentThread());
                return Collections.emptyMap();
            }

            @Override
            public void put(URI uri, Map<String, List<String>> headers) {
            }
        });
        init();
        MobileInsight.onResume();
        // session_start is sent at once, so waiting for it lets the counts that follow measure
        // only the events added below.
        idleUntil(() -> received("session_start") == 1, 5000);

        MobileInsight.addEvent(new MIViewProductEvent().setCurrency(MICurrency.hard("JPY"))
                .addItem(new MIEventItems("sku-1", 1200, 1)));
        // Refused (a query is 255 characters at most), so only two are stored: under the threshold.
        MobileInsight.addEvent(app, new MISearchEvent().setQuery(new String(new char[256]).replace('\0', 'q')));
        // A second route in, through the binding, stores the search event that brings the count to
        // two.
        MobileInsightBinding.addSearchEvent(app, "shoes");
        idleUntil(() -> EventLogStore.getLogCount(app) == 2, 5000);
        // The extra half second gives a send time to arrive, so the zero below means nothing was
        // sent under the threshold, not only that nothing had arrived yet.
        idleFor(500);
        assertEquals(0, received("view_product"));

        // The third stored event reaches the threshold of three, so all three are sent together.
        MobileInsight.addEvent(new MIPurchaseEvent(MICurrency.hard("JPY"), new MIEventItems("sku-1", 1200, 2)));
        idleUntil(() -> received("purchase") == 1, 5000);
        assertEquals(1, received("view_product"));
        assertEquals(1, received("search"));
        // No part of the refused 256-character query reached the server.
        assertFalse(server.events().toString().contains("qqq"));
        for (String event : server.events()) {
            if (event.contains("\"event\":\"purchase\"")) {
                // The ids of the search (10) and the view_product (3) event kinds, newest first.
                JSONArray previous = new JSONObject(event).getJSONArray("previous_event");
                assertEquals(10, previous.getInt(0));
                assertEquals(3, previous.getInt(previous.length() - 1));
            }
        }
        // Both checks are needed: with no request recorded, the list would pass the main-thread
        // check trivially.
        assertFalse(requesting.isEmpty());
        assertFalse(requesting.contains(Looper.getMainLooper().getThread()));
    }

    @Test
    public void aPostToAServerThatNeverAnswersFailsAfterItsTimeout() throws Exception {
        // The server socket is never accepted from: the backlog completes the connection but
        // nothing ever replies, so the post can end only through its own timeout.
        try (ServerSocket silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            FutureTask<HttpResponse> post = new FutureTask<>(() -> HttpRequest.post(
                    "http://127.0.0.1:" + silent.getLocalPort() + "/event", new byte[] {1}, null));
            Thread thread = new Thread(post);
            // Daemon, so a post still hanging after the wait cannot keep the JVM alive.
            thread.setDaemon(true);
            thread.start();
            try {
                // Fifteen seconds bounds the wait; the post is expected to fail before then, and
                // its HttpRequestException arrives wrapped in an ExecutionException.
                post.get(15, TimeUnit.SECONDS);
                fail("answered");
            } catch (ExecutionException e) {
                assertTrue(e.getCause() instanceof HttpRequestException);
            }
        }
    }
}
