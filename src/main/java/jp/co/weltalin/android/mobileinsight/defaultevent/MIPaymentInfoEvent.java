/*
 * Builds the payment_info default event from optional values: a new-customer flag, a currency, in
 * and out strings, and a list of items. Setters and addItem return the event for chaining, and
 * addItem grows the item list through the base add helpers. toJSONObject writes in, out, nc, then
 * the two currency keys, then the items array. Each value is skipped while unset and validated
 * otherwise. isSendable imposes no requirement, unlike the purchase event, whose isSendable checks
 * the currency and the items.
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

public class MIPaymentInfoEvent extends MIDefaultEvent {
    private static final String DEFAULT_EVENT_NAME = "payment_info";
    private static final int DEFAULT_EVENT_ID = 8;

    private static final String NC = "nc";
    private static final String CURRENCY = "currency";
    private static final String IN = "in";
    private static final String OUT = "out";
    private static final String ITEMS = "items";

    private EventParameter<BooleanValue> mNc = new EventParameter<>(NC, new BooleanValue());
    /**
     * Null is the unset state, and the currency helper then writes neither currency nor
     * is_soft_currency.
     */
    private EventParameter<MICurrency> mCurrency = new EventParameter<>(CURRENCY, null);
    private EventParameter<String> mIn = new EventParameter<>(IN, Constants.EMPTY);
    private EventParameter<String> mOut = new EventParameter<>(OUT, Constants.EMPTY);
    /**
     * Stays null until the first addItem, which creates the list.
     */
    private EventParameter<List<MIEventItems>> mItems = new EventParameter<>(ITEMS, null);

    public MIPaymentInfoEvent() {
        setEventName(DEFAULT_EVENT_NAME);
        setEventId(DEFAULT_EVENT_ID);
    }

    /**
     * Stored under the nc key.
     */
    public MIPaymentInfoEvent setNewCustomer(boolean newCustomer) {
        mNc.setValue(new BooleanValue(newCustomer));
        return this;
    }

    public MIPaymentInfoEvent setCurrency(MICurrency currency) {
        mCurrency.setValue(currency);
        return this;
    }

    public MIPaymentInfoEvent setIn(String in) {
        mIn.setValue(in);
        return this;
    }

    public MIPaymentInfoEvent setOut(String out) {
        mOut.setValue(out);
        return this;
    }

    public MIPaymentInfoEvent addItem(MIEventItems item) {
        // add returns the very parameter it is given, so this reassignment keeps the same object;
        // a null item is ignored.
        mItems = add(mItems, item);
        return this;
    }

    public MIPaymentInfoEvent addItem(List<MIEventItems> items) {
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
            // No key is passed because this helper writes its own fixed keys, currency and
            // is_soft_currency; the key stored in mCurrency plays no part in the output.
            setEventDataToJSONObject(jsonObject, mCurrency.getValue());
            setEventDataToJSONObject(jsonObject, mItems.getKey(), mItems.getValue());
        } catch (JSONException e) {
            Logger.error("Failed to add PaymentInfo event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add PaymentInfo event data because of validation error");
            throw e;
        }

        return jsonObject;
    }

    /**
     * None of the fields is required, so this always returns true.
     */
    @Override
    boolean isSendable() {
        return true;
    }
}
