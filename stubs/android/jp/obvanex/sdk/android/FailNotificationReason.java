// Stand-in for the rewarded-video ad SDK that MaioAdapter wraps (not served by any registry here):
// the reason type of its failure callback. MaioAdapter only names the type.
package jp.obvanex.sdk.android;

/**
 * Why the ad SDK reports a failure.
 */
public enum FailNotificationReason {
}
