/*
 * Checked exception that DefaultEventSerializer.serialize declares alongside JSONException.
 */
package jp.co.weltalin.android.mobileinsight;

/**
 * SDK内部の処理失敗を表す例外
 */
public class MobileInsightException extends Exception {

    public MobileInsightException() {
        super();
    }

    public MobileInsightException(String message, Throwable cause) {
        super(message, cause);
    }
}
