/*
 * Decides when stored events are sent and keeps a periodic send timer. On each new log, onLogged
 * sends at once for the listed system events, or for others only when the stored count reaches the
 * configured threshold, and then makes sure the timer is scheduled. Each timer tick sends while
 * stored data remains and cancels the timer once it is empty, so the next log restarts it.
 * Deeplinks reported by EventSender are passed on to the registered listener.
 */
package jp.co.weltalin.android.mobileinsight.controller;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.weltalin.android.mobileinsight.model.MobileInsightSettings;
import jp.co.weltalin.android.mobileinsight.model.configurationLoad.ConfigurationSettings;
import jp.co.weltalin.android.mobileinsight.model.eventLog.EventLogStore;
import jp.co.weltalin.android.mobileinsight.model.eventLog.EventSender;
import jp.co.weltalin.android.mobileinsight.util.Clock;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.ThreadUtil;

/**
 * イベントを送信するクラス
 * イベントの送信条件を満たすかどうかの判定も担当します.
 * タイマーの管理を行います.
 */
public class EventSendController implements EventSender.DeepLinkListener, EventLogStore.Listener {

    // 即時送信するシステムのイベント名一覧
    public static final List<String> SYSTEM_EVENT_NAMES = Arrays
            .asList("session_start", "referrer", "deeplink_open");

    // 最後に送信した時刻
    private long lastSendTime = 0;

    private DeepLinkListener listener;
    private ConfigurationSettings configuration;
    private MobileInsightSettings appModel;
    private EventSender eventSender;
    /**
     * Null means no timer is scheduled; it is only set or cleared inside the synchronized
     * scheduleTimer and cancelTimer.
     */
    private Timer timer;

    /**
     * ディープリンクを受け取った時に呼び出すリスナー
     */
    public void setListener(DeepLinkListener listener) {
        this.listener = listener;
    }

    public EventSendController(MobileInsightSettings appModel,
                               ConfigurationSettings configuration) {
        Logger.info("EventSendController initializing");

        this.appModel = appModel;
        this.configuration = configuration;
        eventSender = new EventSender();
        eventSender.setDeepLinkListener(this);
        // A timer starts right away if the configuration enables one.
        scheduleTimer();
    }

    private synchronized void scheduleTimer() {
        if (!configuration.getUseTimer()) {
            Logger.info("Send timer is not used");
        } else {
            // The interval is used as seconds, being multiplied by 1000 for Timer's milliseconds,
            // so the delay arithmetic assumes Clock.now() uses the same unit.
            final int interval = configuration.getSendInterval();

            // タイマーが動作中の場合は何もしない
            if (timer != null || interval <= 0) {
                // A zero or negative interval never starts a timer, and a running timer is not
                // replaced.
                return;
            }

            Logger.info("checkAndStartTimer");
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    sendIfNeeded();
                }
            };
            // The first delay is clamped to [0, interval]. Example with interval 60: if the last
            // send was 20 units ago, the delay is 40; if nothing was ever sent, lastSendTime is 0
            // and the negative result becomes 0, so the first tick fires at once.
            long nextSendInterval = (lastSendTime + interval) - Clock.now();
            nextSendInterval = nextSendInterval < 0 ? 0 : nextSendInterval;
            nextSendInterval = nextSendInterval > interval ? interval : nextSendInterval;
            timer.schedule(task, nextSendInterval * 1000, interval * 1000);
        }
    }

    /**
     * Cancel and purge drop every pending task, and the null lets scheduleTimer create a new timer
     * later.
     */
    private synchronized void cancelTimer() {
        if (timer != null) {
            Logger.info("stopTimer");
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    private void sendIfNeeded() {
        // An empty stored log stops the timer; it comes back on the next onLogged.
        if (TextUtils.isEmpty(EventLogStore.loadLogString(appModel.getContext()))) {
            Logger.info("No data to send, stop timer");
            cancelTimer();
        } else {
            sendEvents();
        }
    }

    private void sendEvents() {
        ThreadUtil.runInBackground(new EventSendTask(appModel, eventSender));
        // The send time is recorded when the send is queued, not when it completes, and it sets
        // the first delay of the next timer.
        lastSendTime = Clock.now();
    }

    @Override
    public void onLogged(String eventName, String type, long timestamp) {
        Logger.debug("onAddEvent:" + eventName + " type:" + type);
        if (shouldSend(eventName, type, timestamp)) {
            sendEvents();
        }

        // Called after every log, so a timer cancelled because the log was empty starts again once
        // data arrives.
        scheduleTimer();
    }

    @Override
    public void onDeepLinkReceived(final Uri uri) {

        if (listener != null) {
            // Inside the main process the listener is called directly; otherwise the call is
            // posted to the main thread.
            if (ThreadUtil.isMainProcess(appModel.getContext())) {
                listener.onDeepLinkOpened(uri);
            } else {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onDeepLinkOpened(uri);
                        } catch (Exception e) {
                            // Exceptions from the listener on the posted path are printed and not
                            // passed on.
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            Logger.info("DeepLinkListener is null");
        }
    }


    /**
     * イベントを送信するかしないかの条件判定
     */
    public boolean shouldSend(String eventName, String type, long timestamp) {
        boolean shouldSend = true;
        // Only system events named in SYSTEM_EVENT_NAMES skip the threshold. For example, a system
        // session_start sends at once, while a default event with a threshold of 10 sends only
        // once 10 or more logs are stored; system session_end and update also wait for the
        // threshold.
        if (!type.equals("system") || !SYSTEM_EVENT_NAMES.contains(eventName)) {
            int eventLimit = configuration.getStoredEventThreshold();
            int eventCount = EventLogStore.getLogCount(appModel.getContext());

            // ユーザの添付イベントが閾値数を超えて来た時に送信する
            if (eventCount < eventLimit) {
                shouldSend = false;
            }
        }
        return shouldSend;
    }

    /**
     * The listener's deeplink callback is invoked on the main thread whenever the current process
     * is not the main process.
     */
    public interface DeepLinkListener {
        void onDeepLinkOpened(Uri uri);
    }
}
