/*
 * Acts as the mediation host for MaioAdapter under Robolectric and prints every callback the
 * adapter forwards through PrintingListener. The first run passes a JSON parameter naming a media
 * and a zone. It calls initialize, idles the main looper, prints isInitialized, then calls loadAd
 * and showVideo. The second run uses a fresh adapter and listener with a bare media id string that
 * names no zone; it only initializes and loads. Each idle() runs the main-looper tasks queued so
 * far, so callbacks posted to the main thread print between steps.
 */
package jp.obvanex.sdk.android.mediation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the mediation host's part for MaioAdapter, against the ad-SDK stand-in, and prints each
 * callback the adapter forwards.
 */
@RunWith(RobolectricTestRunner.class)
public class MaioAdapterExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One empty request object is passed to every initialize and loadAd call in both runs.
        MediationAdRequest request = new MediationAdRequest() {
        };

        System.out.println("== JSON parameter {\"mediaId\":\"example-media\",\"zoneId\":\"example-zone\"}");
        MaioAdapter adapter = new MaioAdapter();
        // The same Bundle goes to initialize and loadAd, so both calls read the same "parameter"
        // value.
        Bundle serverParameters = parameter("{\"mediaId\":\"example-media\",\"zoneId\":\"example-zone\"}");
        adapter.initialize(activity, request, "example-user", new PrintingListener(), serverParameters, new Bundle());
        idle();
        System.out.println("isInitialized: " + adapter.isInitialized());
        adapter.loadAd(request, serverParameters, new Bundle());
        // showVideo follows loadAd with no idle in between; the idle after it runs whatever both
        // calls queued.
        adapter.showVideo();
        idle();

        System.out.println("== bare media id parameter \"example-media\" (names no zone)");
        MaioAdapter bare = new MaioAdapter();
        Bundle bareParameters = parameter("example-media");
        // A new listener per adapter keeps each run's callbacks separate from those of the first
        // adapter.
        bare.initialize(activity, request, "example-user", new PrintingListener(), bareParameters, new Bundle());
        idle();
        bare.loadAd(request, bareParameters, new Bundle());
        idle();
    }

    /**
     * Stores the value under the "parameter" key, used here for both forms: a JSON object and a
     * bare media id.
     */
    private static Bundle parameter(String value) {
        Bundle bundle = new Bundle();
        bundle.putString("parameter", value);
        return bundle;
    }

    private static void idle() {
        // Runs the tasks due now on the main looper; tasks delayed into the future stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's listener: prints what the adapter forwards. */
    private static class PrintingListener implements MediationRewardedVideoAdListener {
        @Override
        public void onInitializationSucceeded(MediationRewardedVideoAdAdapter adapter) {
            System.out.println("onInitializationSucceeded");
        }

        @Override
        public void onAdLoaded(MediationRewardedVideoAdAdapter adapter) {
            System.out.println("onAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(MediationRewardedVideoAdAdapter adapter, int errorCode) {
            System.out.println("onAdFailedToLoad errorCode=" + errorCode);
        }

        @Override
        public void onAdOpened(MediationRewardedVideoAdAdapter adapter) {
            System.out.println("onAdOpened");
        }

        @Override
        public void onVideoStarted(MediationRewardedVideoAdAdapter adapter) {
            System.out.println("onVideoStarted");
        }

        @Override
        public void onRewarded(MediationRewardedVideoAdAdapter adapter, RewardItem rewardItem) {
            // The quotes make an empty reward type visible in the output.
            System.out.println("onRewarded type=\"" + rewardItem.getType() + "\" amount=" + rewardItem.getAmount());
        }

        @Override
        public void onAdClosed(MediationRewardedVideoAdAdapter adapter) {
            System.out.println("onAdClosed");
        }

        @Override
        public void onAdClicked(MediationRewardedVideoAdAdapter adapter) {
            System.out.println("onAdClicked");
        }

        @Override
        public void onAdLeftApplication(MediationRewardedVideoAdAdapter adapter) {
            System.out.println("onAdLeftApplication");
        }
    }
}
