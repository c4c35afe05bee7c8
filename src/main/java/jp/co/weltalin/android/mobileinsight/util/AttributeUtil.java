package jp.co.weltalin.android.mobileinsight.util;

/**
 * Limits of the user attributes: how many there may be and how long keys and values may be.
 */
public class AttributeUtil {

    private static final int MAX_COUNT = 20;
    private static final int KEY_SIZE_LIMIT = 63;
    private static final int VALUE_SIZE_LIMIT = 255;

    /**
     * @param size the number of attributes held
     * @return true when no more attributes may be added (20 at most)
     */
    public static boolean isFull(int size) {
        // A size of 20 is full; 19 still allows one more.
        return size >= MAX_COUNT;
    }

    /**
     * @param key the attribute key, not null
     * @return the key cut to 63 characters
     */
    public static String normalizeKey(String key) {
        return cut(key, KEY_SIZE_LIMIT);
    }

    /**
     * @param value the attribute value, not null
     * @return the value cut to 255 characters
     */
    public static String normalizeValue(String value) {
        return cut(value, VALUE_SIZE_LIMIT);
    }

    private static String cut(String text, int maxLength) {
        // Counts UTF-16 chars. For example, a 300-char value keeps its first 255.
        return text.length() > maxLength ? text.substring(0, maxLength) : text;
    }
}
