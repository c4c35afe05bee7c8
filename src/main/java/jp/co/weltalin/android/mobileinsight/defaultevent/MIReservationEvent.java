/*
 * Builds the reservation default event, whose fields and checks match those of the purchase event.
 * The constructor takes a currency and items, and the optional values are an nc flag, an id, and
 * in and out strings. Items accumulate through the base add helpers, so constructor items and
 * later addItem calls share one list. toJSONObject serializes in, out, nc, the currency keys,
 * items and id in that order, and any failure is logged and rethrown. isSendable returns false,
 * after logging, when EventDataValidator rejects the currency or the item list.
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

public class MIReservationEvent extends MIDefaultEvent {
    private static final String DEFAULT_EVENT_NAME = "reservation";
    private static final int DEFAULT_EVENT_ID = 23;

    private static final String NC = "nc";
    private static final String CURRENCY = "currency";
    private static final String ID = "id";
    private static final String IN = "in";
    private static final String OUT = "out";
    private static final String ITEMS = "items";

    private EventParameter<BooleanValue> mNc = new EventParameter<>(NC, new BooleanValue());
    /**
     * Null means no currency, and the currency helper then writes nothing for it.
     */
    private EventParameter<MICurrency> mCurrency = new EventParameter<MICurrency>(CURRENCY, null);
    private EventParameter<String> mId = new EventParameter<>(ID, Constants.EMPTY);
    private EventParameter<String> mIn = new EventParameter<>(IN, Constants.EMPTY);
    private EventParameter<String> mOut = new EventParameter<>(OUT, Constants.EMPTY);
    /**
     * Starts null; the constructor's addItem call creates the list unless it is given null.
     */
    private EventParameter<List<MIEventItems>> mItems = new EventParameter<List<MIEventItems>>(ITEMS, null);

    /**
     * Currency and items are set before any chained setter can run.
     */
    public MIReservationEvent(MICurrency currency, List<MIEventItems> items) {
        setEventName(DEFAULT_EVENT_NAME);
        setEventId(DEFAULT_EVENT_ID);
        setCurrency(currency);
        addItem(items);
    }

    /**
     * Single-item form: the item becomes the first element of a new list.
     */
    public MIReservationEvent(MICurrency currency, MIEventItems item) {
        setEventName(DEFAULT_EVENT_NAME);
        setEventId(DEFAULT_EVENT_ID);
        setCurrency(currency);
        addItem(item);
    }

    public MIReservationEvent setNewCustomer(boolean newCustomer) {
        mNc.setValue(new BooleanValue(newCustomer));
        return this;
    }

    public MIReservationEvent setCurrency(MICurrency currency) {
        mCurrency.setValue(currency);
        return this;
    }

    /**
     * Top-level id, written after items and separate from any id inside an item.
     */
    public MIReservationEvent setId(String id) {
        mId.setValue(id);
        return this;
    }

    public MIReservationEvent setIn(String in) {
        mIn.setValue(in);
        return this;
    }

    public MIReservationEvent setOut(String out) {
        mOut.setValue(out);
        return this;
    }

    public MIReservationEvent addItem(MIEventItems item) {
        mItems = add(mItems, item);
        return this;
    }

    /**
     * Appends to the constructor's items instead of replacing them.
     */
    public MIReservationEvent addItem(List<MIEventItems> items) {
        mItems = add(mItems, items);
        return this;
    }

    @Override
    /*package*/ JSONObject toJSONObject() throws JSONException, MobileInsightException {
        JSONObject jsonObject = new JSONObject();

        // The serialization order is fixed, and the first helper that throws stops the remaining
        // ones.
        try {
            setEventDataToJSONObject(jsonObject, mIn.getKey(), mIn.getValue());
            setEventDataToJSONObject(jsonObject, mOut.getKey(), mOut.getValue());
            setEventDataToJSONObject(jsonObject, mNc.getKey(), mNc.getValue());
            setEventDataToJSONObject(jsonObject, mCurrency.getValue());
            setEventDataToJSONObject(jsonObject, mItems.getKey(), mItems.getValue());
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
        // The currency check comes first, and the item list is checked only when the currency
        // passes, so each call logs at most one reason.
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
