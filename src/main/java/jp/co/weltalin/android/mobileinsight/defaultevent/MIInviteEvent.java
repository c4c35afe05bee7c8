/*
 * Builds the invite default event, whose only payload is an optional method string. Unlike the
 * other events here, its toJSONObject and isSendable are public, so code outside the package can
 * serialize it and ask whether it may be sent.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MIInviteEvent extends MIDefaultEvent {
    private static final String DEFAULT_EVENT_NAME = "invite";
    private static final int DEFAULT_EVENT_ID = 15;

    private static final String METHOD = "method";

    /**
     * Left at Constants.EMPTY, the method key is omitted and the payload is an empty object.
     */
    private EventParameter<String> mMethod = new EventParameter<String>(METHOD, Constants.EMPTY);

    public MIInviteEvent() {
        setEventName(DEFAULT_EVENT_NAME);
        setEventId(DEFAULT_EVENT_ID);
    }

    public MIInviteEvent setMethod(String method) {
        mMethod.setValue(method);
        return this;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException, MobileInsightException {
        JSONObject jsonObject = new JSONObject();

        // Failures are logged with the event name and rethrown unchanged.
        try {
            setEventDataToJSONObject(jsonObject, mMethod.getKey(), mMethod.getValue());
        } catch (JSONException e) {
            Logger.error("Failed to add Invite event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add Invite event data because of validation error");
            throw e;
        }

        return jsonObject;
    }

    /**
     * There is no required field, so this always returns true.
     */
    @Override
    public boolean isSendable() {
        return true;
    }
}
