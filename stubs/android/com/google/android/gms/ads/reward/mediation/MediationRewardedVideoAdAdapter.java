// Stand-in for Google Mobile Ads' MediationRewardedVideoAdAdapter (not served by any registry
// here), with the members MaioAdapter implements.
package com.google.android.gms.ads.reward.mediation;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;

/**
 * A rewarded-video adapter that the mediation host loads and drives.
 */
public interface MediationRewardedVideoAdAdapter {

    /** Sets the adapter up; it reports back to the listener. */
    void initialize(Context context, MediationAdRequest mediationAdRequest, String userId,
                    MediationRewardedVideoAdListener listener, Bundle serverParameters,
                    Bundle networkExtras);

    /** Asks for an ad. */
    void loadAd(MediationAdRequest mediationAdRequest, Bundle serverParameters, Bundle networkExtras);

    /** Shows the loaded ad. */
    void showVideo();

    /** Whether initialization has finished. */
    boolean isInitialized();

    /** The host's activity resumed. */
    void onResume();

    /** The host's activity paused. */
    void onPause();

    /** The adapter is no longer used. */
    void onDestroy();
}
