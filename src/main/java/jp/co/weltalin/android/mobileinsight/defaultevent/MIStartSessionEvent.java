/*
 * Always sendable, and its JSON is an empty object, so it adds no parameters beyond the name and
 * id set through MIDefaultEvent's setters.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

import org.json.JSONObject;

/**
 * Default event "start_session", id 1, with no parameters.
 */
public class MIStartSessionEvent extends MIDefaultEvent {
    private static final String DEFAULT_EVENT_NAME = "start_session";
    private static final int DEFAULT_EVENT_ID = 1;

    public MIStartSessionEvent() {
        setEventName(DEFAULT_EVENT_NAME);
        setEventId(DEFAULT_EVENT_ID);
    }

    @Override
    JSONObject toJSONObject() {
        return new JSONObject();
    }

    @Override
    boolean isSendable() {
        return true;
    }
}
