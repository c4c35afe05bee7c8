/*
 * Collects the data of the end_level default event: an optional event label, an optional
 * ui_achievement number and an optional success flag, each set through a chained setter.
 * toJSONObject passes the three values to the base helpers in the order event, ui_achievement,
 * success. Each helper omits its key while the value still holds its unset default. Any validation
 * or JSON failure is logged and rethrown, so the caller never receives a partly filled object.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.util.BooleanValue;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MIEndLevelEvent extends MIDefaultEvent {
    private static final String DEFAULT_EVENT_NAME = "end_level";
    private static final int DEFAULT_EVENT_ID = 17;

    private static final String UI_ACHIEVEMENT = "ui_achievement";
    private static final String SUCCESS = "success";
    private static final String EVENT = "event";

    /**
     * -1 is the unset marker that the int helper skips, so an achievement of -1 is never written.
     */
    private EventParameter<Integer> mUiAchievement =
                    new EventParameter<Integer>(UI_ACHIEVEMENT, -1);
    /**
     * The no-argument BooleanValue is the starting value; setSuccess replaces it with one built
     * from the given boolean.
     */
    private EventParameter<BooleanValue> mSuccess =
                    new EventParameter<BooleanValue>(SUCCESS, new BooleanValue());
    private EventParameter<String> mEvent =
                    new EventParameter<String>(EVENT, Constants.EMPTY);

    public MIEndLevelEvent() {
        setEventName(DEFAULT_EVENT_NAME);
        setEventId(DEFAULT_EVENT_ID);
    }

    public MIEndLevelEvent setEvent(String event) {
        mEvent.setValue(event);
        return this;
    }

    public MIEndLevelEvent setUiAchievement(int uiAchievement) {
        mUiAchievement.setValue(uiAchievement);
        return this;
    }

    public MIEndLevelEvent setSuccess(boolean success) {
        mSuccess.setValue(new BooleanValue(success));
        return this;
    }

    @Override
    /*package*/ JSONObject toJSONObject() throws JSONException, MobileInsightException {
        JSONObject jsonObject = new JSONObject();

        try {
            setEventDataToJSONObject(jsonObject, mEvent.getKey(), mEvent.getValue());
            // The Integer unboxes for the int overload of the helper; the -1 default means it is
            // never null here.
            setEventDataToJSONObject(jsonObject, mUiAchievement.getKey(), mUiAchievement.getValue());
            setEventDataToJSONObject(jsonObject, mSuccess.getKey(), mSuccess.getValue());
        } catch (JSONException e) {
            Logger.error("Failed to add endLevel event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add endLevel event data because of validation error");
            throw e;
        }

        return jsonObject;
    }

    /**
     * No field is required, so this event always reports itself sendable.
     */
    @Override
    boolean isSendable() {
        return true;
    }
}
