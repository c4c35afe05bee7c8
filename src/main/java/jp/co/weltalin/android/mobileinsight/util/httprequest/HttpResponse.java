/*
 * Immutable holder for the status code, status message, body and error message of one response.
 * Only the body can be read from outside.
 */
package jp.co.weltalin.android.mobileinsight.util.httprequest;

public final class HttpResponse {
    private final int statusCode;
    private final String statusMessage;
    private final String body;
    private final String errorMessage;

    public HttpResponse(int statusCode, String statusMessage, String body, String errorMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.body = body;
        this.errorMessage = errorMessage;
    }

    public String getBody() {
        return this.body;
    }
}
