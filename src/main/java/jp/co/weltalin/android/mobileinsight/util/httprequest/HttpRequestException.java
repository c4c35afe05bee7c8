/*
 * Checked exception for a failed HTTP request, keeping message and cause.
 */
package jp.co.weltalin.android.mobileinsight.util.httprequest;

/**
 * HTTPリクエストの失敗を表す例外
 */
public class HttpRequestException extends Exception {

    public HttpRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
