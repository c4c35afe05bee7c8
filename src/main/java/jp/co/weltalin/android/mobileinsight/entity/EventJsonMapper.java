/*
 * Converts an event into a JSONObject, writing each base field under a snake_case key. The history
 * and default-event fields are added only when the event's type is "default".
 */
package jp.co.weltalin.android.mobileinsight.entity;

import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventJsonMapper {
    /**
     * Returns null instead of throwing when JSONObject rejects a value, so callers must check the
     * result. A "system" event yields only id, time, type, event, first, start_time and
     * p_session_end.
     */
    public static JSONObject toJson(final BaseEvent event) {
        final JSONObject parameters = new JSONObject();
        try {
            parameters.put("id", event.getId());
            parameters.put("time", event.getTime());

            final String type = event.getType();
            parameters.put("type", type);
            parameters.put("event", event.getEvent());

            if (type.equals("default")) {
                parameters.put("previous_event", new JSONArray(event.getPreviousEvent()));
            }

            parameters.put("first", event.getFirst());
            parameters.put("start_time", event.getStartTime());
            parameters.put("p_session_end", event.getPSessionEnd());

            if (type.equals("default")) {
                parameters.put("default_event_id", event.getDefaultEventId());
                parameters.put("default_event_params", new JSONObject(event.getDefaultEventParams()));
            }
        } catch (final JSONException e) {
            Logger.warn("failure mapping SystemEvent to JSONObject");
            return null;
        }
        return parameters;
    }
}
