package jp.co.weltalin.android.mobileinsight.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads optional values from JSON. A key that is absent or null gives the "absent" value of each
 * getter; a value of the wrong type throws JSONException.
 */
public class JsonUtil {

    /**
     * @return the object under the key, or null when absent
     * @throws JSONException when the value is not an object
     */
    public static JSONObject getJsonObject(JSONObject json, String key) throws JSONException {
        // isNull is true both for a missing key and for an explicit JSON null, so either one reads
        // as absent.
        if (json.isNull(key)) {
            return null;
        }
        return json.getJSONObject(key);
    }

    /**
     * @return the string under the key, or null when absent
     * @throws JSONException when the value cannot be read as a string
     */
    public static String getString(JSONObject json, String key) throws JSONException {
        if (json.isNull(key)) {
            return null;
        }
        return json.getString(key);
    }

    /**
     * @return the int under the key, or -1 when absent
     * @throws JSONException when the value is not a number
     */
    public static int getInt(JSONObject json, String key) throws JSONException {
        // -1 doubles as the absent value, so callers cannot tell a stored -1 from a missing key.
        if (json.isNull(key)) {
            return -1;
        }
        return json.getInt(key);
    }

    /**
     * @return the boolean under the key, or false when absent
     * @throws JSONException when the value is not a boolean
     */
    public static boolean getBoolean(JSONObject json, String key) throws JSONException {
        if (json.isNull(key)) {
            return false;
        }
        return json.getBoolean(key);
    }

    /**
     * @return the JSON as indented text for the logs
     */
    public static String format(JSONObject json) {
        try {
            // Indents by four spaces. If that throws, the one-line form is the fallback, so this
            // method never throws JSONException.
            return json.toString(4);
        } catch (JSONException e) {
            return json.toString();
        }
    }
}
