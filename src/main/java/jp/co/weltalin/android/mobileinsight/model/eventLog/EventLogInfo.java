/*
 * Mutable result of parsing an event batch: whether any event is a first launch, and which URL to
 * post to.
 */
package jp.co.weltalin.android.mobileinsight.model.eventLog;

public class EventLogInfo {
    private boolean firstLaunch;
    private String eventUrl;

    public EventLogInfo(){}

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }
    public boolean getFirstLaunch() {
        return firstLaunch;
    }

    public void setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
    }
    public String getEventUrl() { return eventUrl; }
}
