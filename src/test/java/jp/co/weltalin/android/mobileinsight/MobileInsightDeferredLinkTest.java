/*
 * Checks that a listener registered before init receives the deferred link that the configured
 * server supplies on the first resume, and that the call arrives on the main looper's thread.
 */
package jp.co.weltalin.android.mobileinsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The deferred deep link of the first launch. */
@RunWith(RobolectricTestRunner.class)
public class MobileInsightDeferredLinkTest extends TrackingSetUp {

    @Test
    public void theListenerGetsTheDeferredLinkOnTheMainThread() throws Exception {
        final List<Uri> links = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        // Registered before init so the first launch's link has a receiver; the two lists record
        // the link and the calling thread of each call.
        MobileInsight.setDeeplinkListener(new MobileInsight.DeepLinkListener() {
            @Override
            public void onReceivedMobileInsightDeeplink(Uri data) {
                links.add(data);
                threads.add(Thread.currentThread());
            }
        });
        init();
        MobileInsight.onResume();
        // idleUntil drives the main looper, which is the thread the assertion below expects the
        // listener to be called on.
        idleUntil(() -> !links.isEmpty(), 5000);
        assertEquals(Uri.parse("exampleapp://product/42?from=deferred"), links.get(0));
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
    }
}
