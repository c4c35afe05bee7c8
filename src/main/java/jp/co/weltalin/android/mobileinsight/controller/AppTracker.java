/*
 * Records the app's session lifecycle and events into the event log. start() lets only one caller
 * through, using a static lock and a running flag, then reads the stored session end time to
 * choose one of three paths: a first session, a session continuing within the TTL, or a new
 * session that closes the old one. finish() stores the end time that the next start() reads, and
 * flips the running and finished flags. Referrer and deeplink entries are logged only while
 * tracking is running, update entries always; addEvent validates user events and stores them with
 * type "default".
 */
package jp.co.weltalin.android.mobileinsight.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.defaultevent.DefaultEventSerializer;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIDefaultEvent;
import jp.co.weltalin.android.mobileinsight.model.eventLog.EventDataValidator;
import jp.co.weltalin.android.mobileinsight.model.eventLog.EventLogPrefs;
import jp.co.weltalin.android.mobileinsight.model.eventLog.EventLogStore;
import jp.co.weltalin.android.mobileinsight.model.eventLog.RecentEventLog;
import jp.co.weltalin.android.mobileinsight.model.installreferrer.InstallReferrerHandler;
import jp.co.weltalin.android.mobileinsight.model.preference.YjPreferences;
import jp.co.weltalin.android.mobileinsight.util.AppTrackingState;
import jp.co.weltalin.android.mobileinsight.util.Clock;
import jp.co.weltalin.android.mobileinsight.util.Logger;

/**
 * イベントログを管理するクラス
 */
public class AppTracker {

    /**
     * Static, so the check-and-set of the running flag is serialized across every AppTracker
     * instance, not just this one.
     */
    private static final Object LOCK = new Object();

    private Context context;

    public AppTracker(Context context) {
        this.context = context;
    }

    /**
     * The size cap lives in RecentEventLog statically, so it applies to all trackers and to the
     * entries addEvent records.
     */
    public void setMaxEventLogSize(int newSize) {
        RecentEventLog.setMaxSize(newSize);
    }

    /**
     * 計測を開始します.
     */
    public void start() throws MobileInsightException {

        Logger.warn("[APPTRACKING START]");

        // 重複してstartが呼ばれるのを阻止する
        synchronized (LOCK) {
            // Checking and setting the flag inside one synchronized block means only one
            // concurrent caller gets past; the session logic after the block is not under the
            // lock.
            if (AppTrackingState.isRunning()) {
                Logger.warn("TrackingStart is canceled. Already executed.");
                return;
            }
            AppTrackingState.setRunning(true);
        }

        // A value of 0 is read as "no session has ended yet", which selects the first-session
        // path.
        long lastSessionEndLogTimestamp = EventLogPrefs.getSessionEndTime(context);

        if (lastSessionEndLogTimestamp == 0) {
            Logger.info("This is first session");
            addSessionStartLog();
            Logger.info("Add start log");
        } else if (EventLogPrefs.isWithinTtl(lastSessionEndLogTimestamp, 5)) {
            Logger.info("Session is continuing");
            // A continuing session logs nothing; the stored end timestamp is cleared through
            // YjPreferences.
            YjPreferences.clearLastSessionEndLogTimestamp(context);
        } else {
            Logger.info("This is new session.");
            // The old session is closed with its stored end time rather than the current time, and
            // it is logged before the new session_start so the two entries stay in order.
            addSessionEndLog(lastSessionEndLogTimestamp);
            addSessionStartLog();
        }

        // Clearing the finished flag is what lets the next finish() record an end time instead of
        // being rejected.
        AppTrackingState.setFinished(false);
    }

    /**
     * 計測を終了します.
     */
    public void finish() throws MobileInsightException {
        Logger.warn("[APPTRACKING FINISH]");

        // A second finish() without a start() in between only logs an error, so the first end time
        // is kept.
        if (AppTrackingState.isFinished()) {
            Logger.error("YJAppTrackingFinish is canceled. Already executed.");
        } else {
            // This timestamp is what the next start() compares against the TTL.
            EventLogPrefs.setSessionEndTime(context, Clock.now());

            AppTrackingState.setRunning(false);
            AppTrackingState.setFinished(true);
        }
    }

    /**
     * 記録開始してすぐにlistに追加する
     */
    public void addSessionStartLog() {
        // Failures are only logged at debug level, so a logging error never aborts start().
        try {
            Logger.warn("[START] session");
            // The same timestamp is used for the log and the stored session start time, so both
            // agree exactly.
            long logTime = Clock.now();
            EventLogStore.addLog(context, "session_start", "system", logTime);
            EventLogPrefs.setSessionStartTime(context, logTime);
        } catch (Exception e) {
            Logger.debug("YJAppTracking.addLogToArray error.", e);
        }
    }

    /**
     * 記録終了してすぐにlistに追加する
     */
    public void addSessionEndLog(Long logTime) {
        try {
            Logger.warn("[END] session");
            // The timestamp comes from the caller; start() passes the stored end time of the
            // previous session.
            EventLogStore.addLog(context, "session_end", "system", logTime);
        } catch (Exception e) {
            Logger.debug("YJAppTracking.addLogToArray error.", e);
        }
    }

    /**
     * reffererを保存する
     */
    public void onReferrerReceived(Intent intent) {
        Logger.warn("Received referrer");
        // The referrer is saved first and then read back from preferences, so the log below
        // depends on saveReferrer having stored a parameter.
        InstallReferrerHandler.saveReferrer(context, intent);

        // get URL Parameter
        String referrerParam = YjPreferences.getInstallReferrerParam(context);

        // A null or empty parameter logs nothing. With a parameter present, a "referrer" entry is
        // added only while tracking is running; otherwise the referrer stays saved but unlogged.
        if (referrerParam != null && !referrerParam.isEmpty()) {

            if (AppTrackingState.isRunning()) {
                long logTime = Clock.now();
                EventLogStore.addLog(context, "referrer", "system", logTime);
            }
        } else {
            Logger.info("referrer is null, skip");
        }
    }


    /**
     * ディープリンクで開かれた
     * (deeplink_open)
     */
    public void onDeepLinkOpened(Uri data) {
        Logger.warn("Opened by deeplink");
        // Before start() has set the running flag, a deeplink open leaves no log entry.
        if (AppTrackingState.isRunning()) {
            long logTime = Clock.now();
            EventLogStore.addLog(context, "deeplink_open", "system", logTime);
        } else {
            Logger.warn("still not initialized, do nothing");
        }
    }

    /**
     * アップデートイベントを追加する
     */
    public void addAppUpdateLog() {
        Logger.warn("setting send app update event");
        // Unlike referrer and deeplink, the update entry is logged whether or not tracking is
        // running.
        long logTime = Clock.now();
        EventLogStore.addLog(context, "update", "system", logTime);
        Logger.warn("add log update event");
    }

    /**
     * イベントを保存する
     */
    public synchronized void addEvent(MIDefaultEvent event) {
        // The method is synchronized on this instance, so only concurrent calls on the same
        // tracker are serialized.
        try {
            String eventName = event.getEventName();

            // A name that is too long is rejected with an error. Otherwise the serializer must
            // also validate the event; if it doesn't, the event is dropped without a log.
            if (EventDataValidator.isNameTooLong(eventName)) {
                Logger.error("Failed to add Event Log. EventName is invalid");
            } else if (DefaultEventSerializer.validate(event)) {
                long logTime = Clock.now();
                EventLogStore.saveLog(context, eventName, "default", logTime, event);
                // The event id is added to the recent-event list whose size setMaxEventLogSize
                // caps.
                RecentEventLog.addRecentEvent(context, event.getEventId());
                Logger.debug("Add EventLog: " + event.getEventName());
            }
        } catch (Exception e) {
            Logger.warn("YJAppTracking.addLogToArray error.", e);
        }
    }
}
