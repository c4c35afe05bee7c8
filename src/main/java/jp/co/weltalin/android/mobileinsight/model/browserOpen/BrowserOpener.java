/*
 * Static helpers behind the open-in-browser flow. They keep an open count and the time of the
 * latest open in preferences, and decide from the configured start threshold whether to open now.
 * They launch a VIEW intent on the main thread. Network work goes through a BrowserOpenTask run on
 * a background thread.
 */
package jp.co.weltalin.android.mobileinsight.model.browserOpen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.weltalin.android.mobileinsight.controller.BrowserOpenTask;
import jp.co.weltalin.android.mobileinsight.model.configurationLoad.ConfigurationSettings;
import jp.co.weltalin.android.mobileinsight.model.preference.YjPreferences;
import jp.co.weltalin.android.mobileinsight.util.Clock;
import jp.co.weltalin.android.mobileinsight.util.ThreadUtil;

public class BrowserOpener {

    /**
     * 既にブラウザを開いたことがあるかを返却する
     *
     * @param context Context
     * @return true: 一度でもブラウザを開いたことがある場合
     *         false: 開いたことがない場合
     */
    public static boolean hasBrowserOpened(final Context context) {
        // Any stored timestamp above 0 counts as opened, so this turns true once saveOpenTime has
        // stored a positive time.
        return YjPreferences.getBrowserOpenLatestTimestamp(context) > 0;
    }

    /**
     * ネットワークへのリクエストはバックグラウンドで送信する
     *
     * @param context Context
     * @param url ブラウザ遷移に必要なURL
     */
    public static void sendInBackground(final Context context, final String url) {
        final BrowserOpenTask task = new BrowserOpenTask(context, url);
        ThreadUtil.runInBackground(task);
    }

    /**
     * ブラウザを開くフラグの状態を返却する
     *
     * @param settings SDK内の設定情報
     * @return true: ブラウザを開くフラグが立っている
     *         false: ブラウザを開くフラグが立っていない
     */
    public static boolean isOpenBrowserFlg(final ConfigurationSettings settings) {
        return settings.getOpenBrowserFlg();
    }

    /**
     * ブラウザを開くべきか判定する
     *
     * @param context Context
     * @param settings SDK内の設定情報
     * @return true: 現時点でブラウザを開くべき
     *         false: 現時点ではブラウザを開くべきでない
     */
    public static boolean shouldOpenBrowser(final Context context, final ConfigurationSettings settings) {
        // Adds one for the open being considered. With the default start of 2, a count of 0 gives
        // 1 >= 2 (false) and a count of 1 gives 2 >= 2 (true), so opening begins once one earlier
        // attempt has been counted.
        return YjPreferences.getBrowserOpenCount(context) + 1 >= settings.getOpenBrowserStart();
    }

    /**
     * 現時点のブラウザ遷移回数をカウントアップする
     *
     * @param context Context
     */
    public static void incrementOpenCount(final Context context) {
        // Adds one to the stored count that shouldOpenBrowser and getOpenCount read back.
        YjPreferences.setBrowserOpenCount(context,
                YjPreferences.getBrowserOpenCount(context) + 1);
    }

    /**
     * 指定したURLに遷移する
     *
     * @param url 遷移先のURL
     */
    public static void openUrl(final Context context, final String url) {
        final Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The new-task flag is needed because the context may not be an Activity, and Android
        // rejects starting an activity from such a context without it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure to start the activity, such as no app handling the URI, is
                    // printed and swallowed, so the caller gets no signal that nothing opened.
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * ブラウザ遷移を行った時刻を保存する
     *
     * @param context Context
     */
    public static void saveOpenTime(final Context context) {
        YjPreferences.setBrowserOpenLatestTimestamp(context, Clock.now());
    }

    /**
     * 保持しているブラウザ遷移回数を返却する
     *
     * @param context Context
     * @return 保持しているブラウザ遷移回数
     */
    public static int getOpenCount(final Context context) {
        return YjPreferences.getBrowserOpenCount(context);
    }

    /**
     * 保持しているブラウザ遷移回数を設定する
     *
     * @param context Context
     * @param count ブラウザ遷移回数
     */
    public static void setOpenCount(final Context context, final int count) {
        YjPreferences.setBrowserOpenCount(context, count);
    }
}
