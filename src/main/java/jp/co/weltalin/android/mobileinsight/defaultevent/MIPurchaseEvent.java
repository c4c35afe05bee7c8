/*
 * Builds the purchase default event, which takes a currency and line items at construction, plus
 * an optional new-customer flag, purchase id, and in and out strings. Both constructors route
 * items through the same addItem path, and later addItem calls append to that list. toJSONObject
 * writes in, out, nc, the currency keys, items and id in that order, skipping unset values and
 * throwing on rejected ones. isSendable checks the currency and then the items with
 * EventDataValidator, and logs the first check that fails.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

import java.util.List;

import jp.co.weltalin.android.mobileinsight.MICurrency;
import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.model.eventLog.EventDataValidator;
import jp.co.weltalin.android.mobileinsight.util.BooleanValue;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MIPurchaseEvent extends MIDefaultEvent {
    private static final String DEFAULT_EVENT_NAME = "purchase";
    private static final int DEFAULT_EVENT_ID = 7;

    private static final String NC = "nc";
    private static final String CURRENCY = "currency";
    private static final String ID = "id";
    private static final String IN = "in";
    private static final String OUT = "out";
    private static final String ITEMS = "items";

    private EventParameter<BooleanValue> mNc = new EventParameter<>(NC, new BooleanValue());
    /**
     * Null until the constructor calls setCurrency. A null argument keeps it null, and the
     * currency keys are then left out of the JSON.
     */
    private EventParameter<MICurrency> mCurrency = new EventParameter<MICurrency>(CURRENCY, null);
    private EventParameter<String> mId = new EventParameter<>(ID, Constants.EMPTY);
    private EventParameter<String> mIn = new EventParameter<>(IN, Constants.EMPTY);
    private EventParameter<String> mOut = new EventParameter<>(OUT, Constants.EMPTY);
    private EventParameter<List<MIEventItems>> mItems = new EventParameter<List<MIEventItems>>(ITEMS, null);

    /**
     * A null list leaves the items parameter null, because add ignores null input.
     */
    public MIPurchaseEvent(MICurrency currency, List<MIEventItems> items) {
        setEventName(DEFAULT_EVENT_NAME);
        setEventId(DEFAULT_EVENT_ID);
        setCurrency(currency);
        addItem(items);
    }

    /**
     * Single-item form: the item starts a new list through the base add helper.
     */
    public MIPurchaseEvent(MICurrency currency, MIEventItems item) {
        setEventName(DEFAULT_EVENT_NAME);
        setEventId(DEFAULT_EVENT_ID);
        setCurrency(currency);
        addItem(item);
    }

    public MIPurchaseEvent setNewCustomer(boolean newCustomer) {
        mNc.setValue(new BooleanValue(newCustomer));
        return this;
    }

    public MIPurchaseEvent setCurrency(MICurrency currency) {
        mCurrency.setValue(currency);
        return this;
    }

    /**
     * Written last under the top-level id key, separate from any id inside an item of the array.
     */
    public MIPurchaseEvent setId(String id) {
        mId.setValue(id);
        return this;
    }

    public MIPurchaseEvent setIn(String in) {
        mIn.setValue(in);
        return this;
    }

    public MIPurchaseEvent setOut(String out) {
        mOut.setValue(out);
        return this;
    }

    public MIPurchaseEvent addItem(MIEventItems item) {
        mItems = add(mItems, item);
        return this;
    }

    /**
     * Appends to whatever the constructor added rather than replacing it.
     */
    public MIPurchaseEvent addItem(List<MIEventItems> items) {
        mItems = add(mItems, items);
        return this;
    }

    @Override
    /*package*/ JSONObject toJSONObject() throws JSONException, MobileInsightException {
        JSONObject jsonObject = new JSONObject();

        try {
            setEventDataToJSONObject(jsonObject, mIn.getKey(), mIn.getValue());
            setEventDataToJSONObject(jsonObject, mOut.getKey(), mOut.getValue());
            setEventDataToJSONObject(jsonObject, mNc.getKey(), mNc.getValue());
            setEventDataToJSONObject(jsonObject, mCurrency.getValue());
            setEventDataToJSONObject(jsonObject, mItems.getKey(), mItems.getValue());
            // id is written after items, so a rejected id surfaces only once the items have passed
            // validation.
            setEventDataToJSONObject(jsonObject, mId.getKey(), mId.getValue());
        } catch (JSONException e) {
            Logger.error("Failed to add purchase event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add purchase event data because of validation error");
            throw e;
        }

        return jsonObject;
    }

    @Override
    boolean isSendable() {
        // Currency is checked first, so when both checks would fail, only the currency message is
        // logged.
        if (EventDataValidator.isNullableCurrencyInvalid(mCurrency.getValue())) {
            Logger.error("Currency is required in Purchase.");
            return false;
        } else if (EventDataValidator.isItemListInvalid(mItems.getKey(), mItems.getValue())) {
            Logger.error("Items[price, quantity] are required in Purchase.");
            return false;
        }

        return true;
    }
}
