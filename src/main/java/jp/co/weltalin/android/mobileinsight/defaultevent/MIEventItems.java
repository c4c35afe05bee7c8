/*
 * Holds one line item (id, price, quantity) for the purchase-style events and turns it into the
 * JSON object placed in their items array. Every field starts at an unset marker, and toJSONObject
 * writes only the fields that differ from it.
 */
package jp.co.weltalin.android.mobileinsight.defaultevent;

import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MIEventItems {
    private static final String ID = "id";
    private static final String PRICE = "price";
    private static final String QUANTITY = "quantity";

    private String mId;
    private double mPrice;
    private int mQuantity;

    {
        // These markers are exactly what toJSONObject compares against: the Constants.EMPTY object
        // for id and -1 for price and quantity.
        mId = Constants.EMPTY;
        mPrice = -1;
        mQuantity = -1;
    }

    public MIEventItems() {
    }

    /**
     * Without an id, the serialized item carries only price and quantity.
     */
    public MIEventItems(double price, int quantity) {
        setPrice(price);
        setQuantity(quantity);
    }

    public MIEventItems(String id, double price, int quantity) {
        setId(id);
        setPrice(price);
        setQuantity(quantity);
    }

    public String getId() {
        return mId;
    }

    public double getPrice() {
        return mPrice;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public MIEventItems setId(String id) {
        mId = id;
        return this;
    }

    public MIEventItems setPrice(double price) {
        mPrice = price;
        return this;
    }

    public MIEventItems setQuantity(int quantity) {
        mQuantity = quantity;
        return this;
    }

    /*package*/ JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            // This is a reference comparison, so only the default Constants.EMPTY object is
            // treated as a missing id.
            if (getId() != Constants.EMPTY) {
                jsonObject.put(ID, getId());
            }

            // Double.compare is exact, so a price of -1.0 is omitted while 0 or -0.99 is written.
            // Example: price 100.0, quantity 2 and no id give {"price":100.0,"quantity":2}.
            if (Double.compare(getPrice(), -1) != 0) {
                jsonObject.put(PRICE, getPrice());
            }

            if (getQuantity() != -1) {
                jsonObject.put(QUANTITY, getQuantity());
            }
        } catch (JSONException e) {
            // org.json rejects NaN or infinite doubles. The item then returns null, and the base
            // list helper drops it instead of failing the whole event.
            Logger.error("Failed to parse item data.");
            jsonObject = null;
        }

        return jsonObject;
    }
}
