/*
 * Base for the default events: it holds the numeric event id and name that each subclass fixes in
 * its constructor, and supplies overloaded helpers that copy one parameter into a JSONObject. Each
 * helper follows the same order: return quietly when the value is at its unset marker, then ask
 * EventDataValidator whether it is invalid and throw MobileInsightException if so, and otherwise
 * put it under its key. Subclasses call these helpers from toJSONObject, and the add helpers grow
 * list parameters for the item-bearing events.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.mobileinsight.MICurrency;
import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.model.eventLog.EventDataValidator;
import jp.co.weltalin.android.mobileinsight.util.BooleanValue;
import jp.co.weltalin.android.mobileinsight.util.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is super class for default events.
 */
public abstract class MIDefaultEvent {
    protected int mEventId;
    protected String mEventName;

    {
        // Defaults that apply before a subclass constructor body runs; a subclass that never calls
        // the setters reports id 0 and an empty name.
        mEventId = 0;
        mEventName = "";
    }

    public int getEventId() {
        return mEventId;
    }

    public String getEventName() {
        return mEventName;
    }

    /**
     * Protected so that only subclasses fix the identity; outside callers can only read it through
     * the getters.
     */
    protected void setEventId(int id) {
        mEventId = id;
    }

    protected void setEventName(String name) {
        mEventName = name;
    }

    /**
     * Appends one item to a list parameter, creating the list on first use, and returns the same
     * parameter object. A null param or null item leaves it untouched. Example: a parameter
     * holding null plus item A ends up holding [A], and a second call with B gives [A, B].
     */
    protected EventParameter add(EventParameter<List<MIEventItems>> param, MIEventItems item) {
        if (param != null && item != null) {
            List<MIEventItems> items = param.getValue();

            if (items == null) {
                items = new ArrayList<>();
            }

            items.add(item);

            param.setValue(items);
        }

        return param;
    }

    /**
     * Appends every element of addItems in order, creating the list when the parameter holds null.
     * Every subclass here starts its list parameter as null, so the caller's list is copied rather
     * than stored. An empty addItems still installs an empty list, which serialization later
     * skips.
     */
    protected EventParameter add(EventParameter<List<MIEventItems>> param, List<MIEventItems> addItems) {
        if (param != null && addItems != null) {
            List<MIEventItems> items = param.getValue();

            if (items == null) {
                items = new ArrayList<>();
            }

            items.addAll(addItems);

            param.setValue(items);
        }

        return param;
    }

    /**
     * Writes a string field. Null and Constants.EMPTY mean unset and add nothing; the EMPTY check
     * is by reference, matching the default object the subclasses store.
     */
    protected void setEventDataToJSONObject(JSONObject jsonObject, String key, String value) throws JSONException, MobileInsightException {
        if (value == null || value == Constants.EMPTY) {
            return;
        }

        if (EventDataValidator.isValueInvalid(key, value)) {
            throw new MobileInsightException();
        }
        jsonObject.put(key, value);
    }

    /**
     * For int fields -1 is the unset marker, matching the -1 default that subclasses give such
     * parameters; any other value, including 0, goes to the validator.
     */
    protected void setEventDataToJSONObject(JSONObject jsonObject, String key, int value) throws JSONException, MobileInsightException {
        if (value == -1) {
            return;
        }

        if (EventDataValidator.isIntValueInvalid(key, value)) {
            throw new MobileInsightException();
        }
        jsonObject.put(key, value);
    }

    /**
     * Flags travel as BooleanValue. A null flag, or one whose getValue is -1, is skipped;
     * otherwise the getValue result is written rather than a JSON boolean.
     */
    protected void setEventDataToJSONObject(JSONObject jsonObject, String key, BooleanValue value) throws JSONException, MobileInsightException {
        if (value == null || value.getValue() == -1) {
            return;
        }

        if (EventDataValidator.isFlagValueInvalid(key, value)) {
            throw new MobileInsightException();
        }
        jsonObject.put(key, value.getValue());
    }

    /**
     * Writes two fixed keys from one currency: its name under currency and its soft-currency flag
     * under is_soft_currency, converted through BooleanValue like other flags. A null currency, or
     * one whose name is the Constants.EMPTY object, writes neither key.
     */
    protected void setEventDataToJSONObject(JSONObject jsonObject, MICurrency currency) throws JSONException, MobileInsightException {
        if (currency == null || currency.getName() == Constants.EMPTY) {
            return;
        }

        if (EventDataValidator.isCurrencyInvalid(currency)) {
            throw new MobileInsightException();
        }

        jsonObject.put("currency", currency.getName());
        BooleanValue value = new BooleanValue(currency.isSoftCurrency());
        jsonObject.put("is_soft_currency", value.getValue());
    }

    /**
     * Writes a list as a JSON array of each item's own object. Null or empty lists are skipped,
     * and the whole list is validated before any item is converted.
     */
    protected void setEventDataToJSONObject(JSONObject jsonObject, String key, List<MIEventItems> items) throws JSONException, MobileInsightException {
        if (items == null || items.isEmpty()) {
            return;
        }

        if (EventDataValidator.isItemsInvalid(key, items)) {
            throw new MobileInsightException();
        }

        JSONArray itemArray = new JSONArray();
        for (MIEventItems item : items) {
            JSONObject itemJsonObject = item.toJSONObject();
            // MIEventItems.toJSONObject returns null when it fails to build, so such items are
            // dropped and the array can be shorter than the list.
            if (itemJsonObject != null) {
                itemArray.put(itemJsonObject);
            }
        }

        jsonObject.put(key, itemArray);
    }

    /*package*/ abstract boolean isSendable();
    /*package*/ abstract JSONObject toJSONObject() throws JSONException, MobileInsightException;
}
