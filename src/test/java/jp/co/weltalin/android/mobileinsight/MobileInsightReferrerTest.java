/*
 * Checks that an install referrer broadcast passed to onReceive is sent as install_referer in a
 * referrer event's identifier, and that the stored referrer is removed from preferences once that
 * post has been answered.
 */
package jp.co.weltalin.android.mobileinsight;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.weltalin.android.mobileinsight.model.preference.YjPreferences;

/** The install referrer, sent as the configuration's use_referer asks. */
@RunWith(RobolectricTestRunner.class)
public class MobileInsightReferrerTest extends TrackingSetUp {

    @Test
    public void theReferrerIsLoggedSentAndThenDropped() throws Exception {
        init();
        MobileInsight.onResume();
        idleUntil(() -> received("session_start") == 1, 5000);

        MobileInsight.onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=mail&utm_medium=banner"));
        idleUntil(() -> received("referrer") == 1, 5000);
        // payloadWith reads the body the SDK logged as sent, so this checks the referrer text
        // exactly as it went out.
        assertEquals("utm_source=mail&utm_medium=banner", payloadWith("referrer").getJSONObject("meta")
                .getJSONObject("identifier").getString("install_referer"));
        // Dropped once the post has been answered.
        idleUntil(() -> YjPreferences.getInstallReferrerParam(app) == null, 5000);
    }
}
