/*
 * Derives request details from an assembled payload and from request parameters. parseEventFlags
 * reads the "event" array that EventLogPayloadBuilder.addEventArray attaches to the payload.
 * buildHeaders turns a RequestParams into HTTP header values.
 */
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
     * The URL defaults to the event URL. Any event marked first, or named "referrer" or
     * "deeplink_open", switches it to the default event URL. If any event has first set,
     * firstLaunch becomes true.
     */
    public static EventLogInfo parseEventFlags(JSONObject payload) throws MobileInsightException {
        try {
            // A payload without an "event" array throws MobileInsightException. So does any event
            // missing "first" or "event", because getBoolean and getString throw instead of
            // returning a default.
            JSONArray eventArray = payload.getJSONArray("event");
            EventLogInfo eventLogInfo = new EventLogInfo();
            eventLogInfo.setEventUrl(EndpointUrls.getEventUrl());
            eventLogInfo.setFirstLaunch(false);
            for (int i = 0; i < eventArray.length(); i++) {
                JSONObject event = eventArray.getJSONObject(i);

                // Once switched to the default URL, later events cannot switch it back. For
                // example, a normal event followed by a referrer event posts to the default URL
                // with firstLaunch false.
                if(event.getBoolean("first") || specialEventNames.contains(event.getString("event"))) {
                    eventLogInfo.setEventUrl(EndpointUrls.getDefaultEventUrl());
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

    public static HashMap<String, String> buildHeaders(RequestParams params) {
        HashMap<String, String> headers = new HashMap<>();
        // Content-Encoding, the app ID and first launch ("1" or "0") are always set. The OS
        // version, Unix time, OS type and SDK version headers are added only when their values are
        // non-empty.
        headers.put("Content-Encoding", "gzip");
        headers.put("X-TRACKER-APPID", params.getAppId());
        if (params.isFirstLaunch()) {
            headers.put("X-TRACKER-FIRST-LAUNCH", "1");
        } else {
            headers.put("X-TRACKER-FIRST-LAUNCH", "0");
        }
        String osVersion = params.getOsVersion();
        if (!TextUtils.isEmpty(osVersion)) {
            headers.put("X-TRACKER-OSVERSION", osVersion);
        }
        String unixTime = params.getUnixTime();
        if (!TextUtils.isEmpty(unixTime)) {
            headers.put("X-TRACKER-UNIXTIME", unixTime);
        }
        String osType = params.getOsType();
        if (!TextUtils.isEmpty(osType)) {
            headers.put("X-TRACKER-OS-TYPE", osType);
        }
        String sdkVersion = params.getSdkVersion();
        if (!TextUtils.isEmpty(sdkVersion)) {
            headers.put("X-TRACKER-SDK-VERSION", sdkVersion);
        }
        return headers;
    }
}
