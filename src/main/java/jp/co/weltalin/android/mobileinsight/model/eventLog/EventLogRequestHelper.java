package jp.co.weltalin.android.mobileinsight.model.eventLog;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.model.atg.EndpointUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventLogRequestHelper {

    private static final List<String> specialEventNames = Arrays.asList("referrer","deeplink_open");

    /**
     * The referrer defaults to the event URL. Any event marked first, or named "referrer" or
     * "deeplink_open", switches it to the default event URL. If any event has first set,
     * firstLaunch becomes true.
     */
    public static EventLogInfo parseEventFlags(JSONObject payload) throws MobileInsightException {
        try {
            JSONArray eventArray = payload.getJSONArray("event");
            EventLogInfo eventLogInfo = new EventLogInfo();
            eventLogInfo.setReferrer(EndpointUrls.getEventUrl());
            eventLogInfo.setFirstLaunch(false);
            for (int i = 0; i < eventArray.length(); i++) {
                JSONObject event = eventArray.getJSONObject(i);

                // getBoolean and getString throw when an event lacks "first" or "event", and that
                // fails the whole parse.
                if(event.getBoolean("first") || specialEventNames.contains(event.getString("event"))) {
                    eventLogInfo.setReferrer(EndpointUrls.getDefaultEventUrl());
                }
                if(event.getBoolean("first")){
                    eventLogInfo.setFirstLaunch(true);
                }
            }
            return eventLogInfo;
        } catch (final JSONException e) {
            throw new MobileInsightException("Failed to parse JSON", e);
        }
    }

    /**
     * Header names are filled from RequestParams getters exactly as written here. Every header
     * except the first-launch flag is left out when its value is empty.
     */
    public static HashMap<String, String> buildHeaders(RequestParams entity) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Encoding", "gzip");
        headers.put("X-TRACKER-APPID", entity.getEventName());
        if (entity.isFlag()) {
            headers.put("X-TRACKER-FIRST-LAUNCH", "1");
        } else {
            headers.put("X-TRACKER-FIRST-LAUNCH", "0");
        }
        String deviceId = entity.getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            headers.put("X-TRACKER-OSVERSION", deviceId);
        }
        String serverTime = entity.getTime();
        if (!TextUtils.isEmpty(serverTime)) {
            headers.put("X-TRACKER-UNIXTIME", serverTime);
        }
        String appId = entity.getAppId();
        if (!TextUtils.isEmpty(appId)) {
            headers.put("X-TRACKER-OS-TYPE", appId);
        }
        String version = entity.getVersion();
        if (!TextUtils.isEmpty(version)) {
            headers.put("X-TRACKER-SDK-VERSION", version);
        }
        return headers;
    }
}
