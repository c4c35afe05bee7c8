/*
 * Callback pair telling whether a WebView request succeeded or failed.
 */
package jp.co.weltalin.android.mobileinsight.util.webviewrequest;

/**
 * WebViewRequestの結果を受け取るリスナー
 */
public interface WebViewRequestListener {
    void onSuccess(String message);

    void onFailure(String message);
}
