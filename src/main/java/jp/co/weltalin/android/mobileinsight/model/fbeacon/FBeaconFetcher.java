/*
 * Fetches an fBeacon value by loading a given URL through a WebViewRequest and reports the result
 * to an FBeaconCallback. requestFBeacon checks the URL on a background thread, starts the load on
 * the main thread and arms a 10-second timeout on a Handler bound to the main looper. The response
 * listener cancels that timeout, and the timeout detaches the listener. Each path ends in
 * notifySuccess or notifyFailure, which destroy the request before calling back.
 */
package jp.co.weltalin.android.mobileinsight.model.fbeacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.ThreadUtil;
import jp.co.weltalin.android.mobileinsight.util.webviewrequest.WebViewRequest;
import jp.co.weltalin.android.mobileinsight.util.webviewrequest.WebViewRequestListener;

/**
 * Fbeaconの取得を行う
 */
public class FBeaconFetcher {
    /**
     * The synchronized lock covers only handing the work to ThreadUtil; the body of the Runnable
     * runs later, outside the lock.
     */
    public static synchronized void requestFBeacon(final Context context, final String fpUrl, final FBeaconCallback callback) {

        // バックグランドで実行
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                Logger.debug("[FBEACON REQUEST]");

                // nullチェック
                if (fpUrl == null) {
                    // No request exists yet, so null is passed and nothing is destroyed; this
                    // failure callback runs on the background thread rather than the main thread.
                    notifyFailure(null, callback, "Failed to get fBeacon. fp_url is null");
                    return;
                }
                if (fpUrl.equals("")) {
                    notifyFailure(null, callback, "Failed to get fBeacon. fp_url is null string");
                    return;
                }

                // webviewの生成
                final WebViewRequest webViewRequest = new WebViewRequest(
                        context, fpUrl, "yjmobileinsight", "yjmobileinsight", "error");

                // メインスレッドで操作
                final Handler handler = new Handler(Looper.getMainLooper());

                // レスポンスのコールバック登録
                webViewRequest.setListener(createResponseCallback(handler, webViewRequest, callback));

                // リクエストを実行する
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            webViewRequest.load();
                        } catch (Exception e) {
                            // A load exception is only printed; the timeout below is still armed,
                            // so the caller gets a failure after 10 seconds unless the listener
                            // fires first.
                            e.printStackTrace();
                        }
                    }
                });

                // タイムアウトをセットする
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.warn("Failed to get fBeacon. Request timeout.");
                        // レスポンスリスナーを解除する
                        webViewRequest.setListener(null);
                        // タイムアウトは失敗扱いで終了
                        notifyFailure(webViewRequest, callback, "Request timeout");
                    }
                }, 10000 /*ms*/);
            }
        });
    }

    private static WebViewRequestListener createResponseCallback(final Handler handler,
                                                                 final WebViewRequest webViewRequest,
                                                                 final FBeaconCallback callback) {
        return new WebViewRequestListener() {
            @Override
            public void onSuccess(String message) {
                Logger.debug("SUCCESS : " + message);
                // タイムアウトタイマーを解除する
                handler.removeCallbacksAndMessages(null);
                // 成功終了
                notifySuccess(webViewRequest, callback, message);
            }

            @Override
            public void onFailure(String message) {
                Logger.debug("FAILED : " + message);
                // タイムアウトタイマーを解除する
                handler.removeCallbacksAndMessages(null);
                // 失敗終了
                notifyFailure(webViewRequest, callback, message);
            }
        };
    }

    /**
     * The request is destroyed before the callback runs; a null request or a null callback is
     * skipped, which the early validation failures rely on.
     */
    private static void notifySuccess(final WebViewRequest webViewRequest, final FBeaconCallback callback, final String json) {
        if (webViewRequest != null) {
            webViewRequest.destroy();
        }
        if (callback != null) {
            callback.onSuccess(json);
        }
    }

    private static void notifyFailure(final WebViewRequest webViewRequest, final FBeaconCallback callback, final String message) {
        if (webViewRequest != null) {
            webViewRequest.destroy();
        }
        if (callback != null) {
            callback.onFailure(message);
        }
    }
}
