/*
 * Holds four string parameters, key1 to key4, for the event sent under the name "custom1" with id
 * 20. Each setter overwrites the value for its key and returns this, so calls chain.
 * toJSONObject() writes all four into one JSON object in key order, logging and rethrowing any
 * parse or validation error.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MICustomEvent1 extends MIDefaultEvent {
    private static final String KEY1 = "key1";
    private static final String KEY2 = "key2";
    private static final String KEY3 = "key3";
    private static final String KEY4 = "key4";
    private static final String DEFAULT_EVENT_NAME = "custom1";
    private static final int DEFAULT_EVENT_ID = 20;

    /**
     * Each key starts at Constants.EMPTY. Keys left unset are still passed to
     * setEventDataToJSONObject with that value.
     */
    private EventParameter<String> mKey1 = new EventParameter<String>(KEY1, Constants.EMPTY);
    private EventParameter<String> mKey2 = new EventParameter<String>(KEY2, Constants.EMPTY);
    private EventParameter<String> mKey3 = new EventParameter<String>(KEY3, Constants.EMPTY);
    private EventParameter<String> mKey4 = new EventParameter<String>(KEY4, Constants.EMPTY);

    /**
     * Only the name and id are set here; the four keys keep their Constants.EMPTY defaults until
     * their setters are called.
     */
    public MICustomEvent1() {
        setEventName(DEFAULT_EVENT_NAME);
        setEventId(DEFAULT_EVENT_ID);
    }

    /**
     * The setters are independent, so they can be called in any order and any number of times; the
     * last value for a key wins.
     */
    public MICustomEvent1 setKey1(String key) {
        mKey1.setValue(key);

        return this;
    }

    public MICustomEvent1 setKey2(String key) {
        mKey2.setValue(key);

        return this;
    }

    public MICustomEvent1 setKey3(String key) {
        mKey3.setValue(key);

        return this;
    }

    public MICustomEvent1 setKey4(String key) {
        mKey4.setValue(key);

        return this;
    }

    /**
     * Writes key1, key2, key3 and key4 in that order. If one write throws, the later keys are not
     * written, and the exception is logged and rethrown, so the caller never receives a partly
     * filled object.
     */
    @Override
    JSONObject toJSONObject() throws JSONException, MobileInsightException {
        JSONObject jsonObject = new JSONObject();
        try {
            setEventDataToJSONObject(jsonObject, mKey1.getKey(), mKey1.getValue());
            setEventDataToJSONObject(jsonObject, mKey2.getKey(), mKey2.getValue());
            setEventDataToJSONObject(jsonObject, mKey3.getKey(), mKey3.getValue());
            setEventDataToJSONObject(jsonObject, mKey4.getKey(), mKey4.getValue());
        } catch (JSONException e) {
            Logger.error("Failed to add custom event1 data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add custom event1 data because or validation error");
            throw e;
        }

        return jsonObject;
    }

    /**
     * Returns true even when all four keys still hold their defaults.
     */
    @Override
    boolean isSendable() {
        return true;
    }
}
