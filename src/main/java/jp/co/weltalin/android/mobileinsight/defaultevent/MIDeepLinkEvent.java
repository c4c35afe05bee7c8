/*
 * Builds the payload for the deep link default event. The event has a fixed name and id, plus one
 * optional deeplink_uri string set by a chained setter. toJSONObject writes the URI through the
 * shared base-class helper, which leaves the key out while it is unset and throws when the
 * validator rejects the value.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MIDeepLinkEvent extends MIDefaultEvent {
    private static final String DEFAULT_EVENT_NAME = "deeplink";
    private static final int DEFAULT_EVENT_ID = 19;

    private static final String DEEP_LINK_URI = "deeplink_uri";

    /**
     * Starts at Constants.EMPTY, the marker the base helper treats as unset, so an event built
     * without setDeepLinkUri serializes to an empty object.
     */
    private EventParameter<String> mDeepLinkUri = new EventParameter<String>(DEEP_LINK_URI, Constants.EMPTY);

    /**
     * Name and id are fixed here; without these calls the base initializer would leave id 0 and an
     * empty name.
     */
    public MIDeepLinkEvent() {
        setEventName(DEFAULT_EVENT_NAME);
        setEventId(DEFAULT_EVENT_ID);
    }

    public MIDeepLinkEvent setDeepLinkUri(String deepLinkUri) {
        mDeepLinkUri.setValue(deepLinkUri);
        return this;
    }

    @Override
    /*package*/ JSONObject toJSONObject() throws JSONException, MobileInsightException {
        JSONObject jsonObject = new JSONObject();

        // Both exception types are logged and rethrown unchanged, so the caller sees the original
        // failure and never gets a half-built object back.
        try {
            setEventDataToJSONObject(jsonObject, mDeepLinkUri.getKey(), mDeepLinkUri.getValue());
        } catch (JSONException e) {
            Logger.error("Failed to add deep link event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add deep link event data because of validation error");
            throw e;
        }

        return jsonObject;
    }

    @Override
    boolean isSendable() {
        return true;
    }
}
