/*
 * Builds the login default event from three optional values: a method string, a status string and
 * a success flag. Each is set by a chained setter that returns the event. toJSONObject writes them
 * in the order method, status, success through the base helpers, which skip unset values and throw
 * when EventDataValidator rejects one. The first failure stops serialization and is logged and
 * rethrown.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.util.BooleanValue;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MILoginEvent extends MIDefaultEvent {
    private static final String DEFAULT_EVENT_NAME = "login";
    private static final int DEFAULT_EVENT_ID = 14;

    private static final String METHOD = "method";
    private static final String STATUS = "status";
    private static final String SUCCESS = "success";

    /**
     * Both strings start as Constants.EMPTY, so the helper treats them as unset until a setter
     * replaces them.
     */
    private EventParameter<String> mMethod = new EventParameter<>(METHOD, Constants.EMPTY);
    private EventParameter<String> mStatus = new EventParameter<>(STATUS, Constants.EMPTY);
    /**
     * The no-argument BooleanValue marks success as not given; setSuccess wraps the caller's
     * boolean in a new BooleanValue.
     */
    private EventParameter<BooleanValue> mSuccess = new EventParameter<>(SUCCESS, new BooleanValue());

    public MILoginEvent() {
        setEventName(DEFAULT_EVENT_NAME);
        setEventId(DEFAULT_EVENT_ID);
    }

    public MILoginEvent setMethod(String method) {
        mMethod.setValue(method);
        return this;
    }

    public MILoginEvent setStatus(String status) {
        mStatus.setValue(status);
        return this;
    }

    public MILoginEvent setSuccess(boolean success) {
        mSuccess.setValue(new BooleanValue(success));
        return this;
    }

    @Override
    /*package*/ JSONObject toJSONObject() throws JSONException, MobileInsightException {
        JSONObject jsonObject = new JSONObject();

        // The order decides which error surfaces: a rejected method is reported before status or
        // success are checked.
        try {
            setEventDataToJSONObject(jsonObject, mMethod.getKey(), mMethod.getValue());
            setEventDataToJSONObject(jsonObject, mStatus.getKey(), mStatus.getValue());
            setEventDataToJSONObject(jsonObject, mSuccess.getKey(), mSuccess.getValue());
        } catch (JSONException e) {
            Logger.error("Failed to add Login event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add Login event data because of validation error");
            throw e;
        }

        return jsonObject;
    }

    /**
     * Nothing is required, so this always returns true.
     */
    @Override
    boolean isSendable() {
        return true;
    }
}
