// Stand-in for Google Mobile Ads' MediationRewardedVideoAdListener (not served by any registry
// here), with the callbacks MaioAdapter calls.
package com.google.android.gms.ads.reward.mediation;

import com.google.android.gms.ads.reward.RewardItem;

/**
 * The mediation host's side of a rewarded-video adapter: the adapter reports here.
 */
public interface MediationRewardedVideoAdListener {

    /** The adapter is initialized. */
    void onInitializationSucceeded(MediationRewardedVideoAdAdapter adapter);

    /** An ad is ready to show. */
    void onAdLoaded(MediationRewardedVideoAdAdapter adapter);

    /** No ad could be loaded; errorCode is one of AdRequest's error codes. */
    void onAdFailedToLoad(MediationRewardedVideoAdAdapter adapter, int errorCode);

    /** The ad opened. */
    void onAdOpened(MediationRewardedVideoAdAdapter adapter);

    /** The video started playing. */
    void onVideoStarted(MediationRewardedVideoAdAdapter adapter);

    /** The user earned the reward. */
    void onRewarded(MediationRewardedVideoAdAdapter adapter, RewardItem rewardItem);

    /** The ad closed. */
    void onAdClosed(MediationRewardedVideoAdAdapter adapter);

    /** The user clicked the ad. */
    void onAdClicked(MediationRewardedVideoAdAdapter adapter);

    /** The ad took the user out of the app. */
    void onAdLeftApplication(MediationRewardedVideoAdAdapter adapter);
}
