// Stand-in for Google Mobile Ads' RewardItem (not served by any registry here), with the members
// MaioAdapter implements.
package com.google.android.gms.ads.reward;

/**
 * The reward a user earned by watching a rewarded video.
 */
public interface RewardItem {

    /** The reward's type. */
    String getType();

    /** The reward's amount. */
    int getAmount();
}
