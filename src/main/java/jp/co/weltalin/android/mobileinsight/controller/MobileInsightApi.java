/*
 * Public entry points of the SDK: initialization, activity resume and pause, browser opening,
 * adding events, user data, broadcast intents and deferred deeplinks. NoOpMobileInsight implements
 * every method with logging only. The deprecated variants take a Context in each call.
 */
package jp.co.weltalin.android.mobileinsight.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.weltalin.android.mobileinsight.MIUserData;
import jp.co.weltalin.android.mobileinsight.MobileInsight;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIDefaultEvent;

public interface MobileInsightApi {
    void init();

    void openBrowser(final Context context);

    void openBrowserAt(final Context context, final String openUrl);

    void setOpenUrl(Uri uri);

    void onResume();

    void onPause();

    /**
     * イベントを追加
     */
    void addEvent(MIDefaultEvent eventLog);

    MIUserData getUserData();

    void setUserData(MIUserData userData);

    void clearUserData();

    /**
     * Receives a broadcast Intent together with the Context it arrived in.
     */
    void onReceive(Context context, Intent intent);

    /**
     * Registers a listener for deferred deeplinks.
     * @param listener the listener
     */
    void setDeepLinkListener(MobileInsight.DeepLinkListener listener);

    /**
     * イベントを追加
     */
    @Deprecated
    void addEventWithContext(Context context, MIDefaultEvent eventLog);

    /**
     * The deprecated start and finish take the Context on each call.
     */
    @Deprecated
    void start(Context context);

    @Deprecated
    void finish(Context context);
}
