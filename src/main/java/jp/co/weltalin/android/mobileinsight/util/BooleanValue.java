package jp.co.weltalin.android.mobileinsight.util;

/**
 * A flag that can also be unset: -1 while unset, otherwise 1 for true and 0 for false.
 */
public class BooleanValue {

    /**
     * An int, so the unset state (-1) stays distinct from false (0). The value is fixed once
     * constructed.
     */
    private final int value;

    /**
     * Creates an unset flag; getValue() returns -1.
     */
    public BooleanValue() {
        this.value = -1;
    }

    /**
     * Creates a set flag; getValue() returns 1 for true and 0 for false.
     *
     * @param value the flag
     */
    public BooleanValue(boolean value) {
        this.value = value ? 1 : 0;
    }

    /**
     * @return -1 when unset, 1 for true, 0 for false
     */
    public int getValue() {
        return value;
    }
}
