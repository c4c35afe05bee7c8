// Stand-in for Google Mobile Ads' MediationAdRequest (not served by any registry here). MaioAdapter
// only passes it along, so it has no members.
package com.google.android.gms.ads.mediation;

/**
 * The request the mediation host hands to an adapter.
 */
public interface MediationAdRequest {
}
