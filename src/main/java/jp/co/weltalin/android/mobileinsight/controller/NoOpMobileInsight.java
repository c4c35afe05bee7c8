/*
 * Implements every MobileInsightApi method by logging at debug level and doing nothing else, so no
 * tracking, browser opening or event storage happens. getUserData always returns null, so callers
 * using this implementation must handle a null result. It keeps the full API callable while the
 * SDK does no work.
 */
package jp.co.weltalin.android.mobileinsight.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.weltalin.android.mobileinsight.MIUserData;
import jp.co.weltalin.android.mobileinsight.MobileInsight;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIDefaultEvent;
import jp.co.weltalin.android.mobileinsight.util.Logger;

/**
 * 何も処理せずログのみ出力する MobileInsightApi.
 */
public class NoOpMobileInsight implements MobileInsightApi {
    @Override
    public void init() {
        Logger.debug("init skipped");
    }

    @Override
    public void openBrowser(Context context) {
        Logger.debug("openBrowser skipped");
    }

    @Override
    public void openBrowserAt(Context context, String openUrl) {
        Logger.debug("openBrowser skipped");
    }

    @Override
    public void setOpenUrl(Uri uri) {
        Logger.debug("setOpenURL skipped");
    }

    @Override
    public void onResume() {
        Logger.debug("onResume skipped");
    }

    @Override
    public void onPause() {
        Logger.debug("onPause skipped");
    }

    @Override
    public void addEvent(MIDefaultEvent event) {
        Logger.debug("onPause skipped");
    }

    @Override
    public MIUserData getUserData() {
        Logger.debug("getUserData skipped");
        // Always null, since no user data is ever stored.
        return null;
    }

    @Override
    public void setUserData(MIUserData userData) {
        // The given user data is discarded; a later getUserData still returns null.
        Logger.debug("setUserData skipped");
    }

    @Override
    public void clearUserData() {
        Logger.debug("clearUserData skipped");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("onReceive skipped");
    }

    @Override
    public void setDeepLinkListener(MobileInsight.DeepLinkListener listener) {
        // The listener is not kept, so it is never called.
        Logger.debug("setDeepLinkListener skipped");
    }

    @Override
    public void addEventWithContext(Context context, MIDefaultEvent event) {
        // The deprecated variant drops the event just as addEvent does.
        Logger.debug("addEvent skipped");
    }

    @Override
    public void start(Context context) {
        Logger.debug("start skipped");
    }

    @Override
    public void finish(Context context) {
        Logger.debug("finish skipped");
    }
}
