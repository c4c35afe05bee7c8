/*
 * Bridges the MaioAds rewarded-video SDK into the Google Mobile Ads mediation adapter interface.
 * initialize stores the mediation listener, reads the media and zone IDs from the server
 * parameters and starts the SDK. The SDK's onInitialized callback then marks the adapter ready.
 * After that, loadAd only asks the SDK whether the zone can show and answers loaded or no fill,
 * and showVideo plays the zone. The SDK's ad callbacks are forwarded to the mediation listener,
 * and a reward of amount 1 is granted when a video finishes without being skipped.
 */
package jp.obvanex.sdk.android.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import jp.obvanex.sdk.android.FailNotificationReason;
import jp.obvanex.sdk.android.MaioAds;
import jp.obvanex.sdk.android.MaioAdsListenerInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class MaioAdapter implements MediationRewardedVideoAdAdapter, MaioAdsListenerInterface {

    private MediationRewardedVideoAdListener mediationRewardedVideoAdListener;
    private String mediaId;
    private String zoneId;

    /**
     * Set only by the onInitialized callback and never reset. Until it is set, loadAd does
     * nothing.
     */
    private boolean initialized;

    @Override
    public void initialize(Context context,
                           MediationAdRequest mediationAdRequest,
                           String userId,
                           MediationRewardedVideoAdListener mediationRewardedVideoAdListener,
                           Bundle serverParameters,
                           Bundle networkExtras) {
        this.mediationRewardedVideoAdListener = mediationRewardedVideoAdListener;
        this.loadServerParameters(serverParameters);
        if(!isInitialized()) {
            // context must be an Activity because it is cast. initialized turns true only in the
            // later callback, so another initialize() before that callback calls init again.
            MaioAds.init((Activity) context, mediaId, this);
        }
    }

    @Override
    public void loadAd(MediationAdRequest mediationAdRequest, Bundle serverParameters, Bundle networkExtras) {
        // Before initialization no callback at all is sent, so mediation hears neither loaded nor
        // failed.
        if(isInitialized()) {
            // The parameters are re-read on every load, so zoneId follows the latest request.
            this.loadServerParameters(serverParameters);
            // No request is started here. The answer depends only on what canShow returns at this
            // moment.
            if(MaioAds.canShow(zoneId)) {
                if(this.mediationRewardedVideoAdListener != null) {
                    this.mediationRewardedVideoAdListener.onAdLoaded(this);
                }
            } else {
                // cantShow
                if(this.mediationRewardedVideoAdListener != null) {
                    this.mediationRewardedVideoAdListener.onAdFailedToLoad(this, AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        }
    }

    private void loadServerParameters(Bundle bundle) {
        // Expects a JSON string such as {"mediaId":"m1","zoneId":"z1"}. optString gives "" for a
        // missing key.
        String param = bundle.getString("parameter");
        try {
            JSONObject jsonObject = new JSONObject(param);
            this.mediaId = jsonObject.optString("mediaId");
            this.zoneId = jsonObject.optString("zoneId");
        } catch(JSONException e) {
            Log.w("MaioAdapter Error", "jsonからmediaid/zoneId 取得できなかった");
            // A value that is not JSON, such as the plain string "m1", is used as the media ID.
            // zoneId then keeps its earlier value, which is null on first use.
            this.mediaId = param;
        }
    }

    @Override
    public void showVideo() {
        // Uses the zone from the most recent loadServerParameters call.
        MaioAds.show(this.zoneId);
    }

    @Override
    public void onInitialized() {
        this.initialized = true;
        // The mediation listener learns of success only here, after the SDK calls back.
        if(this.mediationRewardedVideoAdListener != null) {
            this.mediationRewardedVideoAdListener.onInitializationSucceeded(this);
        }
    }

    @Override
    public void onChangedCanShow(String zoneId, boolean newValue) {
    }

    @Override
    public void onOpenAd(String zoneId) {
        if(mediationRewardedVideoAdListener != null) {
            mediationRewardedVideoAdListener.onAdOpened(this);
        }
    }

    @Override
    public void onStartedAd(String zoneId) {
        if(this.mediationRewardedVideoAdListener != null) {
            this.mediationRewardedVideoAdListener.onVideoStarted(this);
        }
    }

    @Override
    public void onFinishedAd(int playtime, boolean skipped, int duration, String zoneId) {
        // Rewards only when the video was not skipped. playtime and duration are not used.
        if(!skipped) {
            if(this.mediationRewardedVideoAdListener != null) {
                // The reward is fixed, with an empty type and amount 1, whatever the zone.
                this.mediationRewardedVideoAdListener.onRewarded(this, new MaioReward("", 1));
            }
        }
    }

    @Override
    public void onClosedAd(String zoneId) {
        if(mediationRewardedVideoAdListener != null) {
            mediationRewardedVideoAdListener.onAdClosed(this);
        }
    }

    @Override
    public void onClickedAd(String zoneId) {
        if(this.mediationRewardedVideoAdListener != null) {
            // A click is reported both as a click and as leaving the application.
            this.mediationRewardedVideoAdListener.onAdClicked(this);
            this.mediationRewardedVideoAdListener.onAdLeftApplication(this);
        }
    }

    @Override
    public void onFailed(FailNotificationReason reason, String zoneId) {}

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Immutable reward value passed to onRewarded.
     */
    private class MaioReward implements RewardItem {
        private final String type;
        private final int amount;

        public MaioReward(String type, int amount) {
            this.type = type;
            this.amount = amount;
        }

        @Override
        public String getType() {
            return type;
        }

        @Override
        public int getAmount() {
            return amount;
        }
    }

}
