/*
 * Checks event data before it is added, each public method returning true when the input must be
 * rejected and false when it may be kept. Each check runs its conditions in a fixed order and
 * stops at the first one that fails. Most failures write an error log before returning; the null
 * or unset cases for item lists and currencies return true without a log. All checks share the
 * private length, sign and 0/1 helpers at the bottom, so changing a helper changes every check
 * that uses it.
 */
package jp.co.weltalin.android.mobileinsight.model.eventLog;

import java.util.List;

import jp.co.weltalin.android.mobileinsight.MICurrency;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIEventItems;
import jp.co.weltalin.android.mobileinsight.util.BooleanValue;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

public class EventDataValidator {
    /**
     * Limits are compared with String.length(), so a 255-character name or value passes and a
     * 256-character one is rejected.
     */
    private static final int NAME_SIZE_LIMIT = 255;
    private static final int VALUE_SIZE_LIMIT = 255;
    /**
     * Keys allow at most 63 characters, so a 64-character key fails in isKeyInvalid.
     */
    private static final int KEY_SIZE_LIMIT = 63;

    /**
     * A list of 10 items passes, while 11 items fail before any single item is inspected.
     */
    private static final int ITEM_LIST_SIZE_LIMIT = 10;

    public static boolean isNameTooLong(String name) {
        if (isLengthExceeded(name, NAME_SIZE_LIMIT)) {
            // Name too long
            Logger.error("Failed to add EventData. Name [" + name + "] is too long.");
            return true;
        } else {
            return false;
        }
    }

    /**
     * The key is checked before the value, so a bad key returns true and logs only the key error.
     */
    public static boolean isValueInvalid(String key, String value) {
        if (isKeyInvalid(key)) {
            return true;
        } else if (isLengthExceeded(value, VALUE_SIZE_LIMIT)) {
            //Validate Value size;
            Logger.error("Key [" + key + "]'s Value [" + value + "] is too long.");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Zero is accepted; only values below zero, such as -1, are rejected.
     */
    public static boolean isIntValueInvalid(String key, int value) {
        if (isKeyInvalid(key)) {
            return true;
        } else if (isNegativeInt(value)) {
            Logger.error("Key [" + key + "]'s Value [" + Integer.toString(value) + "] is a negative number.");
            return true;
        } else {
            return false;
        }
    }

    /**
     * The wrapped int must be exactly 0 or 1; a value of 2 is logged and rejected.
     */
    public static boolean isFlagValueInvalid(String key, BooleanValue value) {
        if (isKeyInvalid(key)) {
            return true;
        } else if (!isBinaryFlag(value.getValue())) {
            Logger.error("Key [" + key + "]'s Value [" + Integer.toString(value.getValue()) + "] is not 0 or 1.");
            return true;
        } else {
            return false;
        }
    }

    public static boolean isCurrencyInvalid(MICurrency currency) {
        if (!isBinaryFlag(new BooleanValue(currency.isHardCurrency()).getValue())) {
            return true;
        } else if (isLengthExceeded(currency.getName(), 255)) {
            Logger.error("Currency [" + currency.getName() + "] is too long.");
            return true;
        } else {
            return false;
        }
    }

    /**
     * This is the lenient list check: an empty list passes, and items may leave price, quantity or
     * id unset.
     */
    public static boolean isItemsInvalid(String key, List<MIEventItems> items) {
        if (isKeyInvalid(key)) {
            return true;
        } else if (items.size() > ITEM_LIST_SIZE_LIMIT) {
            Logger.error("item size [" + Integer.toString(items.size()) + "] exceeded.");
            return true;
        } else {
            for (MIEventItems item : items) {
                if (isItemInvalid(item)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * This is the strict list check: a null or empty list is rejected without a log, and each item
     * must carry both a price and a quantity.
     */
    public static boolean isItemListInvalid(String key, List<MIEventItems> items) {
        if (isKeyInvalid(key)) {
            return true;
        } else if (items == null) {
            return true;
        } else if (items.isEmpty()) {
            return true;
        } else if (items.size() > ITEM_LIST_SIZE_LIMIT) {
            Logger.error("item size [" + Integer.toString(items.size()) + "] exceeded.");
            return true;
        } else {
            for (MIEventItems item : items) {
                if (isItemInvalidStrict(item)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A null currency or one whose name is Constants.UNSET is rejected silently before the flag
     * and length checks run.
     */
    public static boolean isNullableCurrencyInvalid(MICurrency currency) {
        if (currency == null) {
            return true;
        } else if (currency.getName() == Constants.UNSET) {
            return true;
        } else if (!isBinaryFlag(new BooleanValue(currency.isHardCurrency()).getValue())) {
            return true;
        } else if (isLengthExceeded(currency.getName(), 255)) {
            Logger.error("Currency [" + currency.getName() + "] is too long.");
            return true;
        } else {
            return false;
        }
    }

    /**
     * A price of -1.0 or a quantity of -1 is taken as not set and passes, so -1.0 is accepted
     * while -0.5 is rejected. An id of Constants.UNSET skips the length check.
     */
    private static boolean isItemInvalid(MIEventItems item) {
        if (item == null) {
            Logger.error("item is null.");
            return true;
        }
        if (item.getId() != Constants.UNSET && isLengthExceeded(item.getId(), 255)) {
            Logger.error("item id [" + item.getId() + "] is too long.");
            return true;
        } else if (Double.compare(item.getPrice(), -1.0) != 0 && isNegativeDouble(item.getPrice())) {
            Logger.error("item price [" + Double.toString(item.getPrice()) + "] is a negative number.");
            return true;
        } else if (item.getQuantity() != -1 && isNegativeInt(item.getQuantity())) {
            Logger.error("item quantity [" + Integer.toString(item.getQuantity()) + "] is a negative number.");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike isItemInvalid, a price of -1.0 or a quantity of -1 is rejected as missing, and a
     * stricter rule applies for each field in turn: id length, price set, price sign, quantity
     * set, quantity sign.
     */
    private static boolean isItemInvalidStrict(MIEventItems item) {
        if (item == null) {
            Logger.error("item is null.");
            return true;
        }
        if (item.getId() != Constants.UNSET && isLengthExceeded(item.getId(), 255)) {
            Logger.error("item id [" + item.getId() + "] is too long.");
            return true;
        } else if (Double.compare(item.getPrice(), -1.0) == 0) {
            Logger.error("item price is nothing.");
            return true;
        } else if (isNegativeDouble(item.getPrice())) {
            Logger.error("item price [" + Double.toString(item.getPrice()) + "] is a negative number.");
            return true;
        } else if (item.getQuantity() == -1) {
            Logger.error("item quantity is nothing.");
            return true;
        } else if (isNegativeInt(item.getQuantity())) {
            Logger.error("item quantity [" + Integer.toString(item.getQuantity()) + "] is a negative number.");
            return true;
        } else {
            return false;
        }
    }

    /**
     * An unset key is reported with an "is null" message before the length limit is checked.
     */
    private static boolean isKeyInvalid(String key) {
        if (key == Constants.UNSET) {
            Logger.error("Failed to add eventData to EventData. Key [" + key + "] is null.");
            return true;
        } else if (isLengthExceeded(key, KEY_SIZE_LIMIT)) {
            Logger.error("Failed to add eventData to EventData. Key [" + key + "] is too long.");
            return true;
        } else {
            return false;
        }
    }

    private static boolean isLengthExceeded(String value, int maxLength) {
        return value.length() > maxLength;
    }

    private static boolean isNegativeInt(int value) {
        return value < 0;
    }

    /**
     * Double.compare treats -0.0 as below 0.0, so a price of -0.0 counts as negative, while NaN
     * compares above zero and is not flagged here.
     */
    private static boolean isNegativeDouble(double value) {
        return Double.compare(value, 0d) < 0;
    }

    private static boolean isBinaryFlag(int value) {
        return (value == 0 || value == 1);
    }
}
