/*
 * Keeps a bounded, oldest-first list of recent default event ids as a JSON string in preferences.
 * addRecentEvent loads the list and drops the oldest entries to make room for one more. It then
 * appends the id and saves the list back. getRecentEvents turns unreadable or empty storage into
 * an empty array, and maxSize sets the bound for every call.
 */
package jp.co.weltalin.android.mobileinsight.model.eventLog;

import android.content.Context;
import android.text.TextUtils;

import jp.co.weltalin.android.mobileinsight.model.preference.YjPreferences;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public class RecentEventLog {
    /**
     * The default bound is 5 ids; setMaxSize keeps it within 0 to 10.
     */
    public static int maxSize = 5;

    /**
     * Out-of-range input is clamped rather than rejected, so -3 becomes 0 and 25 becomes 10.
     */
    public static synchronized void setMaxSize(int maxSize) {
        if (maxSize < 0) {
            RecentEventLog.maxSize = 0;
        } else if (maxSize > 10) {
            RecentEventLog.maxSize = 10;
        } else {
            RecentEventLog.maxSize = maxSize;
        }
    }

    public static void addRecentEvent(Context context, int defaultEventId) {
        // With a bound of 0, any stored history is overwritten with an empty array and the new id
        // is not recorded.
        if (maxSize == 0) {
            saveRecentEvents(context, new JSONArray());
        } else {
            JSONArray eventIdArray = getRecentEvents(context);
            if (eventIdArray == null) {
                return;
            }
            // When the list is full, it is first cut down to maxSize - 1 entries so that exactly
            // one new id fits afterward.
            if (isFull(eventIdArray)) {
                eventIdArray = trimToRecent(eventIdArray);
                if (eventIdArray == null) {
                    return;
                }
            }
            if (hasRoom(eventIdArray)) {
                eventIdArray.put(defaultEventId);
                Logger.info("Add RecentEventLog: " + Integer.toString(defaultEventId));
            }
            saveRecentEvents(context, eventIdArray);
            Logger.info(buildSavedLogMessage(eventIdArray.toString(), eventIdArray.length()));
        }
    }

    /**
     * Missing, empty or malformed stored JSON each give a new empty array, and the error case is
     * logged.
     */
    public static JSONArray getRecentEvents(Context context) {
        String recentEventLogJson = loadRecentEventsJson(context);
        JSONArray eventIdArray;
        if (TextUtils.isEmpty(recentEventLogJson)) {
            eventIdArray = new JSONArray();
        } else {
            try {
                eventIdArray= new JSONArray(recentEventLogJson);
            } catch (JSONException e) {
                Logger.error("Failed to create JSONArray from: " + recentEventLogJson);
                eventIdArray = new JSONArray();
            }
        }
        return eventIdArray;
    }

    private static String loadRecentEventsJson(Context context) {
        return YjPreferences.getRecentEventLog(context);
    }

    private static void saveRecentEvents(Context context, JSONArray eventIdArray) {
        YjPreferences.setRecentEventLog(context, eventIdArray.toString());
    }

    private static boolean isFull(JSONArray eventIdArray) {
        return eventIdArray.length() >= maxSize;
    }

    private static boolean hasRoom(JSONArray eventIdArray) {
        return maxSize > eventIdArray.length();
    }

    private static JSONArray trimToRecent(JSONArray eventIdArray) {
        // count is the index of the first entry kept. With 5 stored ids and maxSize 5, count is 1,
        // so indices 1 to 4 are kept. If maxSize is lowered to 3, count is 3, so only the last two
        // ids are kept.
        int count = eventIdArray.length() - maxSize + 1;
        JSONArray newEventIdArray = new JSONArray();

        for (int i = count; i < eventIdArray.length(); i++) {
            int eventId = -1;
            try {
                eventId = eventIdArray.getInt(i);
            } catch (JSONException e) {
                Logger.info("Failed to get int from JSONArray: " + eventIdArray.toString());
                continue;
            }
            newEventIdArray.put(eventId);
        }

        return newEventIdArray;
    }

    /**
     * A plural "s" is added only when more than one id is saved, so 0 and 1 both read
     * "RecentEventLog".
     */
    private static String buildSavedLogMessage(String eventIdArrayJson, int sizeOfArray) {
        return new StringBuilder()
                .append("Saved ")
                .append(sizeOfArray)
                .append(" RecentEventLog")
                .append(sizeOfArray > 1 ? "s" : "")
                .append(": ")
                .append(eventIdArrayJson)
                .toString();
    }
}
