package jp.co.weltalin.android.mobileinsight.util;

/**
 * Sentinel values shared by the events and the validator.
 */
public class Constants {

    /**
     * The "not set" string of event parameters. Callers compare it by reference, so only this
     * instance (the interned "") counts as not set.
     */
    public static final String EMPTY = "";

    /**
     * A key, item id or currency name that was not given. A null item id passes the validator and
     * then drops its key.
     */
    public static final String UNSET = null;
}
