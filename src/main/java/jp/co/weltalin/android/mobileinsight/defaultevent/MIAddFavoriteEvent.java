/*
 * Holds the parameters of the event sent under the name "add_favorite" with id 9. Setters return
 * this so calls chain, and toJSONObject() copies the in, out, new-customer, currency and item
 * values into one JSON object. Errors from the writes are logged and rethrown.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

import java.util.List;

import jp.co.weltalin.android.mobileinsight.MICurrency;
import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.util.BooleanValue;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MIAddFavoriteEvent extends MIDefaultEvent {
    private static final String NC = "nc";
    private static final String CURRENCY = "currency";
    private static final String IN = "in";
    private static final String OUT = "out";
    private static final String ITEMS = "items";
    private static final String DEFAULT_EVENT_NAME = "add_favorite";
    private static final int DEFAULT_EVENT_ID = 9;

    /**
     * Starts as a no-argument BooleanValue, and that default is written for nc unless
     * setNewCustomer() replaces it.
     */
    private EventParameter<BooleanValue> mNc = new EventParameter<BooleanValue>(NC, new BooleanValue());
    /**
     * With no setter call, currency and items stay null and are passed on as null.
     */
    private EventParameter<MICurrency> mCurrency = new EventParameter<MICurrency>(CURRENCY, null);
    private EventParameter<String> mIn = new EventParameter<String>(IN, Constants.EMPTY);
    private EventParameter<String> mOut = new EventParameter<String>(OUT, Constants.EMPTY);
    private EventParameter<List<MIEventItems>> mItems = new EventParameter<List<MIEventItems>>(ITEMS, null);

    public MIAddFavoriteEvent() {
        setEventName(DEFAULT_EVENT_NAME);
        setEventId(DEFAULT_EVENT_ID);
    }

    public MIAddFavoriteEvent setNewCustomer(boolean nc) {
        mNc.setValue(new BooleanValue(nc));

        return this;
    }


    public MIAddFavoriteEvent setCurrency(MICurrency currency) {
        mCurrency.setValue(currency);

        return this;
    }


    public MIAddFavoriteEvent setIn(String in) {
        mIn.setValue(in);

        return this;
    }

    public MIAddFavoriteEvent setOut(String out) {
        mOut.setValue(out);

        return this;
    }

    public MIAddFavoriteEvent addItem(MIEventItems item) {
        // The base class's add() gives back the parameter to keep, so both addItem overloads
        // reassign mItems.
        mItems = add(mItems, item);

        return this;
    }

    public MIAddFavoriteEvent addItem(List<MIEventItems> items) {
        mItems = add(mItems, items);

        return this;
    }

    /**
     * The write order is in, out, nc, currency, items. Currency uses the keyless overload, so the
     * base class chooses how it appears in the JSON. A JSONException or MobileInsightException
     * stops the rest, is logged, and is rethrown.
     */
    @Override
    JSONObject toJSONObject() throws JSONException, MobileInsightException {
        JSONObject jsonObject = new JSONObject();
        try {
            setEventDataToJSONObject(jsonObject, mIn.getKey(), mIn.getValue());
            setEventDataToJSONObject(jsonObject, mOut.getKey(), mOut.getValue());
            setEventDataToJSONObject(jsonObject, mNc.getKey(), mNc.getValue());
            setEventDataToJSONObject(jsonObject, mCurrency.getValue());
            setEventDataToJSONObject(jsonObject, mItems.getKey(), mItems.getValue());
        } catch (JSONException e) {
            Logger.error("Failed to add Add Favorite event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add Add Favorite event data because of validation error");
            throw e;
        }

        return jsonObject;
    }

    /**
     * Returns true with no check on the parameters.
     */
    @Override
    boolean isSendable() {
        return true;
    }
}
