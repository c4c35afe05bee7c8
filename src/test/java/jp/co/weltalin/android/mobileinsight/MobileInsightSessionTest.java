/*
 * Checks that onResume sends session_start along with update and that onPause records a session
 * end time. It then checks that the older start and finish calls, resumed a minute after that end,
 * log a session_end and a new session_start and record a new end.
 */
package jp.co.weltalin.android.mobileinsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.weltalin.android.mobileinsight.model.eventLog.EventLogPrefs;

/** Sessions. */
@RunWith(RobolectricTestRunner.class)
public class MobileInsightSessionTest extends TrackingSetUp {

    @Test
    public void resumeAndPauseLogTheSessionAndStartTheSender() throws Exception {
        init();
        MobileInsight.onResume();
        idleUntil(() -> received("session_start") == 1, 5000);
        // update arrives with the first session_start on this fresh install.
        assertEquals(1, received("update"));
        MobileInsight.onPause();
        long end = EventLogPrefs.getSessionEndTime(app);
        assertTrue(end > 0);

        // Back after a minute, through the deprecated calls: the old session ends, a new one starts.
        EventLogPrefs.setSessionEndTime(app, end - 60);
        MobileInsight.start(app);
        idleUntil(() -> received("session_end") == 1 && received("session_start") == 2, 5000);
        MobileInsight.finish(app);
        // finish records a new end time no earlier than the first one.
        assertTrue(EventLogPrefs.getSessionEndTime(app) >= end);
    }
}
