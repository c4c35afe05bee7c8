/*
 * Keeps pending event logs as one JSON array string in preferences, reading and rewriting the
 * whole array on each change. saveLog appends an event under a fresh sequence ID, drops the oldest
 * entry once 150 are stored, then notifies the optional static listener. removeSentLogs deletes
 * every stored entry whose id appears in a sent batch. The saving, removing and loading methods
 * are synchronized on the class, so a save and a removal cannot interleave their read-modify-write
 * cycles.
 */
package jp.co.weltalin.android.mobileinsight.model.eventLog;

import android.content.Context;
import android.text.TextUtils;

import jp.co.weltalin.android.mobileinsight.defaultevent.MIDefaultEvent;
import jp.co.weltalin.android.mobileinsight.entity.EventJsonMapper;
import jp.co.weltalin.android.mobileinsight.entity.SystemEvent;
import jp.co.weltalin.android.mobileinsight.model.preference.YjPreferences;
import jp.co.weltalin.android.mobileinsight.util.JsonUtil;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventLogStore {
    public interface Listener {
        void onLogged(String eventName, String type, long time);
    }
    /**
     * Static and shared by all callers; setting a new listener replaces the previous one, and null
     * disables notification.
     */
    private static Listener listener = null;

    public static void setListener(Listener listener) {
        EventLogStore.listener = listener;
    }

    public static void addLog(Context context, String eventName, String type, long time) {
        saveLog(context, eventName, type, time, null);
    }

    public static synchronized void saveLog(Context context, String eventName, String type, long time, MIDefaultEvent defaultEvent){
        JSONArray logArray = loadLogArray(context);
        // Dropping index 0 before appending keeps the count at 150. For example, with 150 stored,
        // the oldest is removed, the new event becomes number 150, and the array is saved at 150.
        if(isLogArrayFull(logArray)){
            logArray = removeLogAt(logArray, 0);
            Logger.debug("It removed the oldest log because savedLogArray was full.");
        }
        logArray = appendEvent(context, logArray, eventName, type, time, defaultEvent);
        saveLogArray(context, logArray);
        // The listener runs inside the class lock, after the array has been saved, and is notified
        // even when the event type produced no entry.
        if (listener != null) {
            listener.onLogged(eventName, type, time);
        }
    }

    public static synchronized void removeSentLogs(Context context, JSONArray sentLogArray) {
        if (sentLogArray == null || sentLogArray.length() == 0) {
            return;
        }
        // Matching is by the numeric "id" field only. A stored entry that cannot be read as an
        // object with an id is logged and left out of the rewritten array.
        JSONArray logArrayNew = new JSONArray();
        JSONArray logArray = loadLogArray(context);
        for (int i = 0; i < logArray.length(); i++) {
            try {
                boolean match = false;
                JSONObject log = (JSONObject)logArray.get(i);
                long logId = log.getLong("id");
                for (int j = 0; j < sentLogArray.length(); j++) {
                    try {
                        JSONObject jObject = sentLogArray.getJSONObject(j);
                        long id = jObject.getLong("id");
                        if (logId == id) {
                            match = true;
                            break;
                        }
                    } catch (JSONException e) {
                        Logger.error("Failed to parse JSON. JSON to be deleted.");
                        // the stored log is dropped as well
                        match = true;
                        break;
                    }
                }
                if (!match) {
                    logArrayNew.put(log);
                }
            } catch (JSONException e) {
                Logger.error("Failed to parse JSON");
            }
        }
        // When nothing remains, the stored string is set to "" rather than "[]", so
        // isLogStoreEmpty reports true after every pending log has been sent.
        if (logArrayNew.length() > 0) {
            saveLogArray(context, logArrayNew);
        } else {
            YjPreferences.setEventLog(context, "");
        }
    }

    public static boolean isLogArrayFull(JSONArray savedLogArray) {
        int length = savedLogArray.length();
        if(length >= 150) {
            return true;
        } else {
            return false;
        }
    }

    public static int getLogCount(Context context) {
        JSONArray savedLogArray = loadLogArray(context);
        return savedLogArray.length();
    }

    public static synchronized JSONArray loadLogArray(Context context) {
        JSONArray arr = null;
        String arrString = loadLogString(context);
        // A missing, empty or unparseable stored string yields a new empty array, so callers never
        // receive null.
        if(TextUtils.isEmpty(arrString)) {
            arr = new JSONArray();
        } else {
            try {
                arr = new JSONArray(arrString);
            } catch (JSONException e) {
                Logger.error("Failed to parse JSON");
                arr = new JSONArray();
            }
        }
        return arr;
    }

    public static synchronized String loadLogString(Context context) {
        return YjPreferences.getEventLog(context);
    }

    public static boolean isLogStoreEmpty(Context context) {
        return TextUtils.isEmpty(loadLogString(context));
    }

    private static JSONArray removeLogAt(JSONArray savedLogArray, int index) {
        JSONArray arr = new JSONArray();
        // Copies every entry except the one at index. Entries that are not JSON objects are logged
        // and lost in the copy.
        for (int i = 0; i < savedLogArray.length(); i++) {
            if (i == index) {
                continue;
            }
            try {
                arr.put(savedLogArray.getJSONObject(i));
            } catch (JSONException e) {
                Logger.error("Failed to parse JSON");
            }
        }
        return arr;
    }

    private static JSONArray appendEvent(Context context, JSONArray logArray,
                                         String eventName, String eventType, long eventTime, MIDefaultEvent defaultEvent){
        // An ID is taken from the sequence before the type is checked, so a type other than
        // "system" or "default" consumes an ID without adding an entry. eventType must be
        // non-null.
        long eventId = nextEventId(context);
        JSONObject json = null;
        if (eventType.equals("system")) {
            SystemEvent event = new SystemEvent(context, eventId, eventTime, eventName);
            json = EventJsonMapper.toJson(event);
        } else if (eventType.equals("default")) {
            json = EventLogBuilder.buildEventLog(context, eventId, eventTime, eventType, eventName, defaultEvent);
        }
        if (json != null) {
            Logger.debug("Add EventLog: " + JsonUtil.format(json));
            logArray.put(json);
        }
        return logArray;
    }

    private static JSONArray saveLogArray(Context context, JSONArray array) {
        String str = array.toString();
        YjPreferences.setEventLog(context, str);
        Logger.info(buildSavedMessage(str, array.length()));
        return array;
    }

    private static String buildSavedMessage(String beacon, int count) {
        return new StringBuilder()
                .append("Saved ").append(count).append(" EventLog").append((count > 1 ? "s" : "")).append(": ")
                .append(beacon).toString();
    }

    private static long nextEventId(Context context) {
        // The stored sequence is incremented and saved before the ID is used. If the stored value
        // is 41, this event gets 42 and the next one gets 43.
        long id = YjPreferences.getEventLogSequence(context);
        ++id;
        YjPreferences.setEventLogSequence(context, id);
        return id;
    }

}
