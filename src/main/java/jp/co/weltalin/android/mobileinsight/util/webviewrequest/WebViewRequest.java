/*
 * Loads a URL in a hidden, JavaScript-enabled WebView and reports the result by watching where the
 * page navigates. load builds a WebViewClient that compares each navigation with a scheme plus
 * either a success host or a failure host. It then replaces any earlier WebView and starts
 * loading. A navigation matching the success pair calls the listener's onSuccess with that URL,
 * and one matching the failure pair calls onFailure. Any other navigation is cancelled. destroy
 * tears down the current WebView and clears the field.
 */
package jp.co.weltalin.android.mobileinsight.util.webviewrequest;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.UrlUtil;

public class WebViewRequest {

    private Context context;
    private String url;
    private WebView webView;
    private WebViewRequestListener listener;

    private String scheme;
    private String successHost;
    private String failureHost;

    public WebViewRequest(Context context, String url, String scheme, String successHost,
                          String failureHost) {
        this.context = context;
        this.url = url;
        this.scheme = scheme;
        this.successHost = successHost;
        this.failureHost = failureHost;
    }

    public void setListener(WebViewRequestListener listener) {
        this.listener = listener;
    }

    public void load() {
        // The client captures the listener and hosts at this point, so a setListener call made
        // after load() only affects the next load().
        WebViewClient client = createClient(scheme, successHost, failureHost, listener);

        // A repeated load() discards the previous WebView, and with it the previous page and
        // client, before creating a new one.
        if (this.webView != null) destroy();

        this.webView = createWebView(context, client);

        // createWebView returns null when the context is null or construction throws. In that case
        // nothing is loaded and the listener is never called.
        if (webView == null) {
            Logger.error("Failed to create WebView");
            return;
        }

        this.webView.loadUrl(url);
        Logger.debug("Load url for fBeacon: " + url);
    }

    public void destroy() {
        // Loading is stopped and both clients are detached before destroy(), so the discarded page
        // triggers no listener calls.
        this.webView.stopLoading();
        this.webView.clearCache(true);
        this.webView.setWebChromeClient(null);
        this.webView.setWebViewClient(null);
        this.webView.destroy();
        this.webView = null;
    }

    private WebViewClient createClient(final String scheme, final String success,
                                       final String failure, final WebViewRequestListener listener) {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Success is checked first, so a URL matching both pairs counts as success.
                // Returning false lets the WebView go on to load the matched URL.
                if (matchesUrl(url, scheme, success)) {
                    notifySuccess(listener, url);
                    return false;
                }
                if(matchesUrl(url, scheme, failure)) {
                    notifyFailure(listener, "Invalid url scheme");
                    return false;
                }
                // Returning true cancels the navigation without any listener call.
                return true;
            }
        };
    }

    private boolean matchesUrl(String url, String scheme, String host) {
        // Both parts must match. A URL with the right host under a different scheme does not
        // count.
        return UrlUtil.hasScheme(url, scheme) && UrlUtil.hasHost(url, host);
    }

    private WebView createWebView(Context context, WebViewClient client) {
        WebView webView;

        if(context == null || client == null) {
            Logger.error("Context or webViewClient are nothing.");
            webView = null;
        } else {
            try {
                webView = new WebView(context);
                webView.setVisibility(View.GONE);
                webView.getSettings().setJavaScriptEnabled(true);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                        && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    // Removes the interface registered under this name on API levels 11 through 16
                    // (HONEYCOMB to JELLY_BEAN), before any page is loaded.
                    webView.removeJavascriptInterface("searchBoxJavaBridge_");
                }

                // LOAD_NO_CACHE sends every load to the network instead of the cache.
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.setWebViewClient(client);
            } catch (Exception e) {
                // Any exception from creating or configuring the view is swallowed and reported as
                // null, which load() logs.
                webView = null;
            }
        }
        return webView;
    }

    private void notifySuccess(WebViewRequestListener listener, String url) {
        Logger.debug("fBeacon request: SUCCESS: " + url);
        // A null listener is allowed. The result is then only logged, and notifyFailure treats it
        // the same way.
        if (listener != null) listener.onSuccess(url);
    }

    private void notifyFailure(WebViewRequestListener listener, String message) {
        Logger.debug("fBeacon request: FAILED: " + message);
        if (listener != null) listener.onFailure(message);
    }
}
