/*
 * Runnable that opens the browser URL and records it. It requires an advertising ID and a
 * non-empty URL. After opening it saves the open time and sets the open count to -2, the value
 * BrowserOpenController.open looks for on its next call.
 */
package jp.co.weltalin.android.mobileinsight.controller;

import android.content.Context;
import android.text.TextUtils;

import jp.co.weltalin.android.mobileinsight.model.browserOpen.BrowserOpener;
import jp.co.weltalin.android.mobileinsight.util.AdvertisingIdProvider;
import jp.co.weltalin.android.mobileinsight.util.Logger;

/**
 * ブラウザ起動を担うランナブルクラス
 */
public class BrowserOpenTask implements Runnable {

    private Context context;
    private String url;

    public BrowserOpenTask(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void run() {
        // Every exception is caught and logged at debug level, so a failure here never escapes
        // run().
        try {
            openBrowser();
        } catch (Exception e) {
            Logger.debug("Failed to BrowserOpen.", e);
        }
    }

    private void openBrowser() {
        // Without an advertising ID nothing opens, and the count and open time stay unchanged.
        if (AdvertisingIdProvider.getAdvertisingId(context) == null) {
            Logger.error("Advertising ID is not available.");
        } else if (TextUtils.isEmpty(url)) {
            Logger.info("BrowserOpen is canceled. Url is empty.");

        } else {
            Logger.info("BrowserOpen url: " + url);
            BrowserOpener.openUrl(context, url);
            BrowserOpener.saveOpenTime(context);

            // ブラウザを起動したら、カウントを-2にして起動済みにする
            BrowserOpener.setOpenCount(context, -2);
        }
    }
}
