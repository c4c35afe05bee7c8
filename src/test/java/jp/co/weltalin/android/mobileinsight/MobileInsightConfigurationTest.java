/*
 * Checks that a resume loads the configuration once and stores its cookies, browser and referrer
 * settings, and that a pause and resume reuse the stored data instead of loading again.
 */
package jp.co.weltalin.android.mobileinsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import jp.co.weltalin.android.mobileinsight.model.preference.MiConfigPreferences;
import jp.co.weltalin.android.mobileinsight.model.preference.YjPreferences;
import jp.co.weltalin.android.mobileinsight.util.AdvertisingIdProvider;
import jp.co.weltalin.android.mobileinsight.util.HashUtil;

/** The configuration load. */
@RunWith(RobolectricTestRunner.class)
public class MobileInsightConfigurationTest extends TrackingSetUp {

    @Test
    public void loadIsSignedStoredAndCachedForTheNextResume() throws Exception {
        init();
        MobileInsight.onResume();
        // The stored event threshold reaching 3 marks the load as finished.
        idleUntil(() -> MiConfigPreferences.EventSettings.ThresholdSettings.getEventStoredThreshold(app) == 3, 5000);

        // The stand-in answers only a right digest, with identifiers made from the device headers.
        String device = AdvertisingIdProvider.getAdvertisingId(app) + "/" + YjPreferences.getTemporaryUuid(app);
        // Each cookie is the first 32 characters of a hash over a fixed prefix and the device
        // string.
        assertEquals(HashUtil.hash("1001/b/" + device).substring(0, 32), YjPreferences.getWebBcookie(app));
        assertEquals(HashUtil.hash("1001/u/" + device).substring(0, 32), YjPreferences.getUserCookie(app));
        assertEquals(1, MiConfigPreferences.BrowserSettings.BrowserStartSettings.getOpenBrowserStart(app));
        assertEquals("https://landing.example/open?ha=",
                MiConfigPreferences.BrowserSettings.BrowserUrlSettings.getOpenBrowserUrl(app));
        assertTrue(MiConfigPreferences.ReferrerSettings.ReferrerUsageSettings.isUseReferrer(app));

        MobileInsight.onPause();
        // Counted before the second resume, so only that resume's reuse lines are measured.
        int reused = count("asyncCheckAndReloadData cancel: reuse data");
        MobileInsight.onResume();
        // One resume logs the reuse line twice.
        assertEquals(reused + 2, count("asyncCheckAndReloadData cancel: reuse data"));
        // Counts over the whole test, so the earlier load was the only one.
        assertEquals(1, count("Loading config"));
    }

    /**
     * Counts exact message matches under the MobileInsight tag, the one Logger writes under.
     */
    private static int count(String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobileInsight")) {
            count += item.msg.equals(message) ? 1 : 0;
        }
        return count;
    }
}
