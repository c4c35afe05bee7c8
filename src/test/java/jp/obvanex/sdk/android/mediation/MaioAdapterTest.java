/*
 * Tests of MaioAdapter against the MaioAds and mediation interfaces in this build, with Recorder
 * writing each listener callback into calls as a short string. MaioAds posts onInitialized to the
 * main looper, so the tests idle it before loadAd whenever initialization must have finished. The
 * server parameter arrives under the "parameter" key, either as JSON with mediaId and zoneId or as
 * a bare media ID.
 */
package jp.obvanex.sdk.android.mediation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaioAdapterTest {

    /**
     * Names media m1 and zone z1; MaioAds lets any named zone show once init has run.
     */
    private static final String JSON = "{\"mediaId\":\"m1\",\"zoneId\":\"z1\"}";

    /**
     * JUnit makes a new instance for each test, so the activity, adapter and calls are fresh every
     * time.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final MaioAdapter adapter = new MaioAdapter();
    private final List<String> calls = new ArrayList<>();

    /** Initialize, loadAd and showVideo forward the ad SDK's callbacks in order. */
    @Test
    public void forwardsAdFromInitializeToClose() {
        initialize(JSON);
        adapter.loadAd(null, parameter(JSON), new Bundle());
        adapter.showVideo();
        // MaioAds posts the whole ad run (open, start, finish unskipped, close) to the main
        // looper, so it happens here.
        idle();
        // The reward shows an empty type and an amount of 1.
        assertCalls("initialized", "loaded", "opened", "started", "rewarded :1", "closed");
    }

    @Test
    public void loadAdBeforeInitializationDoesNothing() {
        // No idle after initialize, so the posted onInitialized has not run: loadAd does nothing
        // and not even "initialized" is recorded.
        adapter.initialize(activity, null, "u", new Recorder(), parameter(JSON), new Bundle());
        adapter.loadAd(null, parameter(JSON), new Bundle());
        assertCalls();
    }

    @Test
    public void bareMediaIdBeforeAnyZoneGivesNoFill() {
        initialize("m1");
        // A bare media ID names no zone, and with none known from before, the load fails with
        // NO_FILL.
        adapter.loadAd(null, parameter("m1"), new Bundle());
        assertCalls("initialized", "failed " + AdRequest.ERROR_CODE_NO_FILL);
    }

    @Test
    public void bareMediaIdKeepsTheZoneTheJsonNamed() {
        initialize(JSON);
        // The bare ID m2 names no zone, so the zone z1 named by the earlier JSON is used and the
        // load succeeds.
        adapter.loadAd(null, parameter("m2"), new Bundle());
        assertCalls("initialized", "loaded");
    }

    @Test
    public void skippedFinishGivesNoReward() {
        initialize(JSON);
        // Called directly with skipped set to true: no reward is reported.
        adapter.onFinishedAd(5, true, 30, "z1");
        assertCalls("initialized");
    }

    @Test
    public void clickAlsoReportsLeavingTheApp() {
        initialize(JSON);
        adapter.onClickedAd("z1");
        assertCalls("initialized", "clicked", "left");
    }

    private void initialize(String parameter) {
        adapter.initialize(activity, null, "u", new Recorder(), parameter(parameter), new Bundle());
        // Runs the onInitialized that MaioAds posted, so the adapter is initialized afterwards.
        idle();
    }

    private static Bundle parameter(String value) {
        Bundle bundle = new Bundle();
        bundle.putString("parameter", value);
        return bundle;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertCalls(String... expected) {
        assertEquals(Arrays.asList(expected), calls);
    }

    private class Recorder implements MediationRewardedVideoAdListener {
        @Override
        public void onInitializationSucceeded(MediationRewardedVideoAdAdapter a) {
            calls.add("initialized");
        }

        @Override
        public void onAdLoaded(MediationRewardedVideoAdAdapter a) {
            calls.add("loaded");
        }

        @Override
        public void onAdFailedToLoad(MediationRewardedVideoAdAdapter a, int errorCode) {
            calls.add("failed " + errorCode);
        }

        @Override
        public void onAdOpened(MediationRewardedVideoAdAdapter a) {
            calls.add("opened");
        }

        @Override
        public void onVideoStarted(MediationRewardedVideoAdAdapter a) {
            calls.add("started");
        }

        @Override
        public void onRewarded(MediationRewardedVideoAdAdapter a, RewardItem item) {
            calls.add("rewarded " + item.getType() + ":" + item.getAmount());
        }

        @Override
        public void onAdClosed(MediationRewardedVideoAdAdapter a) {
            calls.add("closed");
        }

        @Override
        public void onAdClicked(MediationRewardedVideoAdAdapter a) {
            calls.add("clicked");
        }

        @Override
        public void onAdLeftApplication(MediationRewardedVideoAdAdapter a) {
            calls.add("left");
        }
    }
}
