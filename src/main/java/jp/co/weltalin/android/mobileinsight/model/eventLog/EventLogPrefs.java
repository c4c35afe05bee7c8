/*
 * Maps event log concepts such as session start and end times, the first-event flag and the
 * first-configuration flag onto stored preferences. It also has a time-to-live test against
 * Clock.now() and a helper that reverses a JSON array of previous events.
 */
package jp.co.weltalin.android.mobileinsight.model.eventLog;

import android.content.Context;

import jp.co.weltalin.android.mobileinsight.model.preference.YjPreferences;
import jp.co.weltalin.android.mobileinsight.util.Clock;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Thin wrappers that give event log meaning to values kept in YjPreferences.
 */
public class EventLogPrefs {
    /**
     * Strictly greater: with savedTime 1000 and ttl 300, a now of 1299 is within the TTL and a now
     * of 1300 is not. ttl must be in the same units as Clock.now().
     */
    public static boolean isWithinTtl(long savedTime, int ttl) {
        return (savedTime + ttl) > Clock.now();
    }

    public static long getSessionStartTime(Context context) {
        return YjPreferences.getLastSessionStartLogTimestamp(context);
    }

    public static void setSessionStartTime(Context context, long loggedTime) {
        YjPreferences.setLastSessionStartLogTimestamp(context, loggedTime);
    }

    public static long getSessionEndTime(Context context) {
        return YjPreferences.getLastSessionEndLogTimestamp(context);
    }

    public static void setSessionEndTime(Context context, long time) {
        YjPreferences.setLastSessionEndLogTimestamp(context, time);
    }

    public static boolean isFirstEvent(Context context) {
        return YjPreferences.isAppFirstStart(context);
    }

    public static void setFirstEvent(Context context, boolean firstEvent) {
        YjPreferences.setAppFirstStart(context, firstEvent);
    }

    public static boolean isFirstLoad(Context context) {
        return YjPreferences.isFirstConfigurationLoading(context);
    }

    public static void setFirstLoad(Context context, boolean firstLoad) {
        YjPreferences.setFirstConfigurationLoading(context, firstLoad);
    }

    /**
     * Builds a new array with the last element first, such as [1,2,3] to [3,2,1]; an empty array
     * gives an empty array. A JSONException yields null, which the caller then stores as the
     * value.
     */
    public static JSONArray reversePreviousEvents(JSONArray events) {
        try {
            final JSONArray previousEvents = new JSONArray();
            for (int i = events.length() - 1; i >= 0; i--) {
                previousEvents.put(events.get(i));
            }
            return previousEvents;
        } catch (JSONException e) {
            Logger.error("Failed to create previous_event value");
            return null;
        }
    }

}
