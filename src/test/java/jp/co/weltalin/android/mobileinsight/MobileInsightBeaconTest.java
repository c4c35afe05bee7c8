/*
 * Runs the first-session beacon end to end: resuming loads fp_url in a WebView, event sending
 * stays blocked until the page answers, and the answer URL is stored and sent as the fp identifier
 * of session_start.
 */
package jp.co.weltalin.android.mobileinsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import jp.co.weltalin.android.mobileinsight.model.preference.YjPreferences;

/** The first-session beacon; the test plays the page, which redirects to the success URL. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MobileInsightBeaconTest.PageWebView.class)
public class MobileInsightBeaconTest extends TrackingSetUp {

    /**
     * The answer URL the page redirects to; the whole URL, query included, is what gets stored and
     * sent.
     */
    private static final String SUCCESS = "yjmobileinsight://yjmobileinsight?fp=abc";

    /** Remembers the WebView that was asked to load a page. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        /**
         * Static and volatile so the test thread can poll for the WebView that the SDK loaded.
         */
        static volatile PageWebView loaded;
        @RealObject
        WebView view;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // super keeps the shadow's record of the URL for getLastLoadedUrl.
            super.loadUrl(url);
            loaded = this;
        }
    }

    @Test
    public void theBeaconAnswerIsKeptAndSentAsFp() throws Exception {
        init("\"fp_url\":\"\"", "\"fp_url\":\"http://127.0.0.1/fp\"");
        MobileInsight.onResume();
        idleUntil(() -> PageWebView.loaded != null, 5000);
        assertEquals("http://127.0.0.1/fp", PageWebView.loaded.getLastLoadedUrl());
        // Sending waits for the beacon's answer.
        assertTrue(server.events().isEmpty());

        // Plays the page's redirect by handing the answer URL straight to the SDK's WebViewClient.
        PageWebView.loaded.getWebViewClient().shouldOverrideUrlLoading(PageWebView.loaded.view, SUCCESS);
        assertEquals(SUCCESS, YjPreferences.getFbeacon(app));
        idleUntil(() -> received("session_start") == 1, 5000);
        assertEquals(SUCCESS, payloadWith("session_start").getJSONObject("meta")
                .getJSONObject("identifier").getString("fp"));
    }
}
