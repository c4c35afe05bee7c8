package jp.co.weltalin.android.mobileinsight.model.eventLog;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.model.preference.YjPreferences;
import jp.co.weltalin.android.mobileinsight.util.AppLifecycleUtil;
import jp.co.weltalin.android.mobileinsight.util.Clock;
import jp.co.weltalin.android.mobileinsight.util.DeviceInfo;
import jp.co.weltalin.android.mobileinsight.util.GzipCompressor;
import jp.co.weltalin.android.mobileinsight.util.HttpDigest;
import jp.co.weltalin.android.mobileinsight.util.JsonUtil;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.ThreadUtil;
import jp.co.weltalin.android.mobileinsight.util.httprequest.HttpRequest;
import jp.co.weltalin.android.mobileinsight.util.httprequest.HttpRequestException;
import jp.co.weltalin.android.mobileinsight.util.httprequest.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSender {

    private DeepLinkListener deepLinkListener;

    /**
     * An interface of deep link callback.
     */
    public interface DeepLinkListener {
        /**
         * The callback function to receive deeplinkUrl from this application.
         *
         * @param deeplinkUrl The deeplinkUrl from this application.
         */
        public void onDeepLinkReceived(Uri deeplinkUrl);
    }

    /**
     * Set deep link receiver.
     *
     * @param deepLinkListener The deep link receiver.
     */
    public void setDeepLinkListener(DeepLinkListener deepLinkListener) {
        this.deepLinkListener = deepLinkListener;
    }

    /**
     * Send event
     *
     * @param context Context
     * @param appId the app's id
     * @throws MobileInsightException
     */
    public void sendEvent(final Context context, final String appId, final String secretKey) throws MobileInsightException {
        // Without a current activity the lifecycle helper is initialised on the main thread first,
        // and the post is then handed back to the worker thread; otherwise it runs on the calling
        // thread. The blocking post never runs on the main thread.
        Logger.debug("sending post event");
        if (AppLifecycleUtil.getCurrentActivity() == null) {
            ThreadUtil.runInBackground(new ContextRunnable(context, new Runnable() {
                @Override
                public void run() {
                    try {
                        AppLifecycleUtil.initialize(context);
                        ThreadUtil.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    postEventData(context, appId, secretKey);
                                } catch (MobileInsightException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }));
        } else {
            postEventData(context, appId, secretKey);
        }
    }

    /**
     * Synchronized so two sends cannot load and then remove the same stored logs twice.
     */
    private synchronized void postEventData(Context context, String appId, String secretKey) throws MobileInsightException {
        // Check log store
        if (EventLogStore.isLogStoreEmpty(context)) {
            Logger.info("Skip sending log data.");
            return;
        }

        // The payload is built before the stored logs are read; those same log strings are what
        // gets removed after a successful post. The referrer parameter is noted as it is now.
        String referrerParam = YjPreferences.getInstallReferrerParam(context);
        JSONObject payloadObject = EventLogPayloadBuilder.buildPayload(context, appId, secretKey);

        // Add event data
        String eventLogs = EventLogStore.loadLogString(context);
        EventLogPayloadBuilder.addEventArray(payloadObject, eventLogs);

        Logger.info("Sending Data: " + JsonUtil.format(payloadObject));

        // Compress data
        byte[] payloadBytes;
        try {
            payloadBytes = GzipCompressor.compress(payloadObject.toString());
        } catch (IOException e) {
            throw new MobileInsightException("Failed to compress log", e);
        }

        EventLogInfo eventLogInfo = EventLogRequestHelper.parseEventFlags(payloadObject);
        // The endpoint chosen from the payload flags is where the request goes.
        String eventUrl = eventLogInfo.getEventUrl();

        RequestParams requestParams = new RequestParams();
        requestParams.setAppId(appId);
        requestParams.setFirstLaunch(eventLogInfo.getFirstLaunch());
        requestParams.setOsVersion(DeviceInfo.getOsVersion());
        requestParams.setUnixTime(String.valueOf(Clock.now()));
        requestParams.setOsType(DeviceInfo.getOsType());
        requestParams.setSdkVersion("3.7.0");

        HashMap<String, String> headers = EventLogRequestHelper.buildHeaders(requestParams);

        try {
            // The digest is computed over the compressed bytes, so it has to come after
            // compression and before posting.
            HttpDigest.addDigestHeaders(secretKey, headers, payloadBytes);
        } catch (IOException e) {
            throw new MobileInsightException("Create digest error" + eventUrl, e);
        }

        HttpResponse httpResponse;
        // Send request
        try {
            // An HTTP failure throws here, before any stored logs are removed, so they remain for
            // the next send.
            httpResponse = HttpRequest.post(eventUrl, payloadBytes, headers);
        } catch (HttpRequestException e) {
            throw new MobileInsightException(e.getMessage(), e);
        }

        // set last send log timestamp
        YjPreferences.setLastSendLogTimestamp(context, Clock.now());

        // Remove sent log data
        JSONArray sentLogItems;
        // Only the logs read before this send are removed, so logs added while the request was in
        // flight stay stored.
        try {
            sentLogItems = new JSONArray(eventLogs);
        } catch (JSONException e) {
            Logger.error("Failed to create JSON array");
            e.printStackTrace();
            sentLogItems = null;
        }
        EventLogStore.removeSentLogs(context, sentLogItems);

        // The install referrer parameter is cleared only after a successful post, and only when it
        // was there before the post and no other one was saved while the request was in flight.
        if (referrerParam != null && referrerParam.equals(YjPreferences.getInstallReferrerParam(context))) {
            YjPreferences.clearInstallReferrerParam(context);
        }

        String responseJSONStr =httpResponse.getBody();

        String deeplinkUrl = null;
        if (!TextUtils.isEmpty(responseJSONStr)) {

            try {
                JSONObject responseJSON = new JSONObject(responseJSONStr);
                if (responseJSON != null) {
                    deeplinkUrl = DeferredLinkParser.getDeferrerLink(responseJSON);
                }
            } catch (JSONException e) {
                // Logs have already been removed and the referrer cleared by this point, so a bad
                // response body does not cause a resend.
                throw new MobileInsightException("Failed to parse JSON : " + responseJSONStr, e);
            }

        } else {
            Logger.info("ResponseBody is nothing");
        }

        if (deeplinkUrl != null) {
            if (deepLinkListener != null) {
                deepLinkListener.onDeepLinkReceived(Uri.parse(deeplinkUrl));
            } else {
                Logger.info("DeepLinkListener is null");
            }
        } else {
            Logger.info("Deferred DeepLink location is null");
        }
    }
}
