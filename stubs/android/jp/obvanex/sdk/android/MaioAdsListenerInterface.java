// Stand-in for the rewarded-video ad SDK that MaioAdapter wraps (not served by any registry here):
// its listener, with the eight callbacks MaioAdapter overrides.
package jp.obvanex.sdk.android;

/**
 * Receives the ad SDK's callbacks.
 */
public interface MaioAdsListenerInterface {

    /** The SDK is initialized. */
    void onInitialized();

    /** Whether the zone can show changed. */
    void onChangedCanShow(String zoneId, boolean newValue);

    /** The ad opened. */
    void onOpenAd(String zoneId);

    /** The video started. */
    void onStartedAd(String zoneId);

    /** The video ended after playtime of duration seconds, skipped or watched to the end. */
    void onFinishedAd(int playtime, boolean skipped, int duration, String zoneId);

    /** The ad closed. */
    void onClosedAd(String zoneId);

    /** The user clicked the ad. */
    void onClickedAd(String zoneId);

    /** Something failed. */
    void onFailed(FailNotificationReason reason, String zoneId);
}
