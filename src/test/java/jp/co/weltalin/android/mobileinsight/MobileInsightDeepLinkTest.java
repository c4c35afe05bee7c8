/*
 * Checks, against the tracking server that init starts, how setOpenURL treats an opening link: one
 * without ymi_trackid leaves the stored track id unset and logs nothing, while one with it stores
 * the id and sends a deeplink_open event whose identifier carries that id.
 */
package jp.co.weltalin.android.mobileinsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.weltalin.android.mobileinsight.model.eventLog.EventLogStore;
import jp.co.weltalin.android.mobileinsight.model.preference.YjPreferences;

/** Opening by a deep link. */
@RunWith(RobolectricTestRunner.class)
public class MobileInsightDeepLinkTest extends TrackingSetUp {

    @Test
    public void aTrackedLinkKeepsItsTrackIdAndIsSentAtOnce() throws Exception {
        init();
        MobileInsight.onResume();
        // Waits for session_start to arrive and for the store to be empty again, so the log count
        // of zero checked after the first link can only mean that link logged nothing.
        idleUntil(() -> received("session_start") == 1 && EventLogStore.getLogCount(app) == 0, 5000);

        MobileInsight.setOpenURL(Uri.parse("exampleapp://open?from=mail"));
        assertNull(YjPreferences.getTrackId(app));
        assertEquals(0, EventLogStore.getLogCount(app));

        MobileInsight.setOpenURL(Uri.parse("exampleapp://open?ymi_trackid=track-7"));
        assertEquals("track-7", YjPreferences.getTrackId(app));
        idleUntil(() -> received("deeplink_open") == 1, 5000);
        // payloadWith reads the body the SDK logged as sent, so this checks the track id in what
        // went out, not only what is stored.
        assertEquals("track-7", payloadWith("deeplink_open").getJSONObject("meta")
                .getJSONObject("identifier").getString("ymi_trackid"));
    }
}
