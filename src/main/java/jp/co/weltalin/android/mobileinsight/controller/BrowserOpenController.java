/*
 * Decides whether to open the configured browser URL, and only at most once per app as tracked by
 * a persisted open count. A count of -2, which BrowserOpenTask writes after opening, is turned
 * into -1 first. A call arriving after an orientation change is dropped. After that come several
 * checks in turn: already opened, open flag off, conditions not met (which raises the count), and
 * empty URL. Only when all pass is the built URL handed to BrowserOpener.sendInBackground.
 */
package jp.co.weltalin.android.mobileinsight.controller;

import android.content.Context;
import android.text.TextUtils;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.model.browserOpen.BrowserOpener;
import jp.co.weltalin.android.mobileinsight.model.browserOpen.BrowserUrlBuilder;
import jp.co.weltalin.android.mobileinsight.model.configurationLoad.ConfigurationSettings;
import jp.co.weltalin.android.mobileinsight.util.BrowserOpenGuard;
import jp.co.weltalin.android.mobileinsight.util.Logger;

/**
 * ブラウザを開く処理を行うクラス
 */
public class BrowserOpenController {

    private Context context;

    private ConfigurationSettings config;

    private String appToken = null;

    /**
     * Keeps callers from creating a controller without the context, configuration and token that
     * open() reads.
     */
    private BrowserOpenController() {

    }

    public BrowserOpenController(Context context, ConfigurationSettings config, String appToken) throws MobileInsightException {
        this.context = context;
        this.config = config;
        this.appToken = appToken;
    }

    /**
     * ブラウザ起動
     */
    public void open(String openUrl) throws MobileInsightException {

        // 既にブラウザ起動が試行されている場合、カウントをリセット
        if (BrowserOpener.getOpenCount(context) == -2) {
            // Once replaced by -1 here, the later checks see -1 rather than the -2 written after a
            // successful open.
            BrowserOpener.setOpenCount(context, -1);
        }

        Logger.warn("open browser status:" + BrowserOpener.getOpenCount(context));

        // An active guard is reset and the open goes on; without an active guard, an orientation
        // change resets it and cancels this call.
        if (BrowserOpenGuard.isActive()) {
            BrowserOpenGuard.reset(context);
        } else if (BrowserOpenGuard.isOrientationChanged(context)) {
            Logger.info("BrowserOpen is canceled. Orientation changed.");
            BrowserOpenGuard.reset(context);
            return;
        }

        if (BrowserOpener.hasBrowserOpened(context)) {
            Logger.warn("BrowserOpen is canceled. This app has already opened.");
        } else if (!BrowserOpener.isOpenBrowserFlg(config)) {
            Logger.info("BrowserOpen is canceled. Open flag is false.");
        } else if (!BrowserOpener.shouldOpenBrowser(context, config)) {
            Logger.info("BrowserOpen is canceled. Does not qualify open.");
            // Each call that does not qualify raises the stored open count.
            BrowserOpener.incrementOpenCount(context);

        } else {
            String url = config.getOpenBrowserUrl();
            if (TextUtils.isEmpty(url)) {
                Logger.info("BrowserOpen is canceled. Url is empty.");
            } else {
                // The final URL combines the configured base URL, the app token and the caller's
                // openUrl.
                url = BrowserUrlBuilder.buildUrl(context, url, appToken, openUrl);
                BrowserOpener.sendInBackground(context, url);
            }
        }
    }
}
