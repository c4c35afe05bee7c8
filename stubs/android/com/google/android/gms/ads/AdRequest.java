// Stand-in for Google Mobile Ads' AdRequest (not served by any registry here). Only the error code
// that MaioAdapter reports is here.
package com.google.android.gms.ads;

/**
 * Ad request of the mediation host; here only its error codes.
 */
public final class AdRequest {

    /** The ad network had no ad to give. */
    public static final int ERROR_CODE_NO_FILL = 1;

    private AdRequest() {
    }
}
