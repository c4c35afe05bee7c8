/*
 * Builds the JSON record for one default event, or returns null when no event is given or
 * serialization fails. It stamps the id, time and type, and marks whether this is the first event
 * ever, clearing that stored flag the first time. It attaches the stored recent event ids in
 * reversed order and the serialized default event parameters.
 */
package jp.co.weltalin.android.mobileinsight.model.eventLog;

import android.content.Context;
import android.text.TextUtils;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.defaultevent.DefaultEventSerializer;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIDefaultEvent;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class EventLogBuilder {
    public static JSONObject buildEventLog(Context context, long eventId, long eventTime, String eventType,
                                           String eventName, MIDefaultEvent defaultEvent) {
        if (defaultEvent == null) {
            return null;
        }
        JSONObject log = new JSONObject();
        try {
            log.put("id", eventId);
            log.put("time", eventTime);
            // start_time and p_session_end are always written as 0 for these records.
            log.put("start_time", 0);
            log.put("p_session_end", 0);
            log.put("type", eventType);
            // The stored flag is cleared as soon as it is read as true, so only one record gets
            // first=true. This holds even if a later step throws and the method returns null.
            boolean isFirstEvent = EventLogPrefs.isFirstEvent(context);
            log.put("first", isFirstEvent);
            if (isFirstEvent) {
                Logger.debug("is first from default event");
                EventLogPrefs.setFirstEvent(context, false);
            }
            // A null or empty name is written as an empty string, so the "event" key is always
            // present.
            log.put("event", TextUtils.isEmpty(eventName) ? "" : eventName);
            log.put("previous_event", EventLogPrefs.reversePreviousEvents(RecentEventLog.getRecentEvents(context)));
            log.put("default_event_id", defaultEvent.getEventId());
            JSONObject eventParams = DefaultEventSerializer.serialize(defaultEvent);
            log.put("default_event_params", eventParams);
            return log;
        } catch (JSONException je) {
            return null;
        } catch (MobileInsightException me) {
            return null;
        }
    }
}
