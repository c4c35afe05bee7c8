// Stand-in for the rewarded-video ad SDK that MaioAdapter wraps (not served by any registry here).
// It only lets MaioAdapter run: init reports onInitialized on the main thread, after which every
// named zone can show, and show plays out one ad to the listener (opened, started, finished
// without skipping, closed).
package jp.obvanex.sdk.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Entry point of the ad SDK.
 */
public final class MaioAds {

    /** Length in seconds of the ad that show plays. */
    private static final int DURATION = 30;

    private static MaioAdsListenerInterface listener;
    private static boolean initialized;

    private MaioAds() {
    }

    /**
     * Starts the SDK for the media; the listener hears onInitialized on the main thread.
     */
    public static void init(Activity activity, String mediaId, MaioAdsListenerInterface listener) {
        MaioAds.listener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            listener.onInitialized();
        });
    }

    /**
     * Whether the zone has an ad to show: true for a named zone once init has run.
     */
    public static boolean canShow(String zoneId) {
        return initialized && zoneId != null && !zoneId.isEmpty();
    }

    /**
     * Plays one ad of the zone on the main thread; does nothing when the zone can't show.
     */
    public static void show(String zoneId) {
        if (!canShow(zoneId)) {
            return;
        }
        MaioAdsListenerInterface target = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            target.onOpenAd(zoneId);
            target.onStartedAd(zoneId);
            target.onFinishedAd(DURATION, false, DURATION, zoneId);
            target.onClosedAd(zoneId);
        });
    }
}
