/*
 * Runnable that sends the stored events through EventSender, using the app ID and key from the
 * settings. EventSendController creates a new task for every send and runs it in the background.
 */
package jp.co.weltalin.android.mobileinsight.controller;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.model.MobileInsightSettings;
import jp.co.weltalin.android.mobileinsight.model.eventLog.EventSender;
import jp.co.weltalin.android.mobileinsight.util.Logger;

/**
 * 送信処理を担うランナブルクラス
 */
public class EventSendTask implements Runnable {
    private MobileInsightSettings appModel;
    private EventSender eventSender;

    public EventSendTask(MobileInsightSettings appModel, EventSender eventSender) {
        this.appModel = appModel;
        this.eventSender = eventSender;
    }

    @Override
    public synchronized void run() {
        try {
            // send events.
            eventSender.sendEvent(appModel.getContext(), appModel.getAppId(), appModel.getAppKey());
        } catch (MobileInsightException e) {
            Logger.error("Failed to send EventLog.");
            Logger.error(e.toString());
        }
    }

}
