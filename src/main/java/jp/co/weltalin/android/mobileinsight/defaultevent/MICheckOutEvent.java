/*
 * Holds the parameters of the event sent under the name "check_out" with id 6. Setters fill in,
 * out, new-customer, currency and item values and return this for chaining. toJSONObject() writes
 * them into one JSON object and logs and rethrows any parse or validation error.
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

public class MICheckOutEvent extends MIDefaultEvent {
    private static final String NC = "nc";
    private static final String CURRENCY = "currency";
    private static final String IN = "in";
    private static final String OUT = "out";
    private static final String ITEMS = "items";
    private static final String DEFAULT_EVENT_NAME = "check_out";
    private static final int DEFAULT_EVENT_ID = 6;

    /**
     * nc starts as a BooleanValue made with no argument; only setNewCustomer() replaces it.
     */
    private EventParameter<BooleanValue> mNc = new EventParameter<BooleanValue>(NC, new BooleanValue());
    /**
     * Currency and items start null and reach setEventDataToJSONObject as null unless they are
     * set.
     */
    private EventParameter<MICurrency> mCurrency = new EventParameter<MICurrency>(CURRENCY, null);
    private EventParameter<String> mIn = new EventParameter<String>(IN, Constants.EMPTY);
    private EventParameter<String> mOut = new EventParameter<String>(OUT, Constants.EMPTY);
    private EventParameter<List<MIEventItems>> mItems = new EventParameter<List<MIEventItems>>(ITEMS, null);

    public MICheckOutEvent() {
        setEventName(DEFAULT_EVENT_NAME);
        setEventId(DEFAULT_EVENT_ID);
    }

    public MICheckOutEvent setNewCustomer(boolean nc) {
        mNc.setValue(new BooleanValue(nc));

        return this;
    }

    public MICheckOutEvent setCurrency(MICurrency currency) {
        mCurrency.setValue(currency);

        return this;
    }

    public MICheckOutEvent setIn(String in) {
        mIn.setValue(in);

        return this;
    }

    public MICheckOutEvent setOut(String out) {
        mOut.setValue(out);

        return this;
    }

    public MICheckOutEvent addItem(MIEventItems item) {
        // mItems is replaced by what add() returns, for both the single-item and the list
        // overload.
        mItems = add(mItems, item);

        return this;
    }

    public MICheckOutEvent addItem(List<MIEventItems> items) {
        mItems = add(mItems, items);

        return this;
    }

    /**
     * Values are written in the order in, out, nc, currency, items. Currency has no key argument,
     * so its placement is decided by that overload. The first exception ends the writes and is
     * rethrown after logging.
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
            Logger.error("Failed to add CheckOut event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add CheckOut event data because of validation error");
            throw e;
        }

        return jsonObject;
    }

    /**
     * Returns true no matter which values were filled in.
     */
    @Override
    boolean isSendable() {
        return true;
    }
}
