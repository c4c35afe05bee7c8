/*
 * Stores user profile fields in the "YJ_APPTRACKING_USER_PREFERENCE" file: a customer ID, a
 * gender, a birth value, one attribute string, and an attribute map kept as JSON. String setters
 * turn null into "" and string getters default to "", so reads through this class give "" rather
 * than null. Each write commits synchronously.
 */
package jp.co.weltalin.android.mobileinsight.model.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import jp.co.weltalin.android.mobileinsight.MIUserData;

import org.json.JSONObject;

public class UserPreferences {

    /**
     * Only static members are used; an instance holds no state.
     */
    public UserPreferences() {
    }

    public static String getCustomerId(final Context context) {
        return getUserPreferences(context).getString("CUSTOMER_ID", "");
    }

    public static void setCustomerId(final Context context, String customerId) {
        if (customerId == null) {
            // Turning null into "" means a cleared value and a value that was never set read the
            // same.
            customerId = "";
        }
        getUserPreferences(context).edit().putString("CUSTOMER_ID", customerId).commit();
    }

    public static int getGender(final Context context) {
        // Defaults to GENDER_UNKNOWN when no gender is stored.
        return getUserPreferences(context).getInt("GENDER", MIUserData.GENDER_UNKNOWN);
    }

    public static void setGender(final Context context, final int gender) {
        // Any int is stored; there is no check against the MIUserData constants.
        getUserPreferences(context).edit().putInt("GENDER", gender).commit();
    }

    public static String getBirth(final Context context) {
        return getUserPreferences(context).getString("BIRTH", "");
    }

    public static void setBirth(final Context context, String birth) {
        if (birth == null) {
            birth = "";
        }
        getUserPreferences(context).edit().putString("BIRTH", birth).commit();
    }

    public static String getAttribute(final Context context) {
        return getUserPreferences(context).getString("ATTRIBUTE", "");
    }

    public static void setAttribute(final Context context, String attr) {
        if (attr == null) {
            attr = "";
        }
        getUserPreferences(context).edit().putString("ATTRIBUTE", attr).commit();
    }

    public static String getAttributes(final Context context) {
        return getUserPreferences(context).getString("ATTRIBUTES", "");
    }

    public static void setAttributes(final Context context, final Map<String, String> attributes){
        // Stored as JSON text, which UserDataManager parses back; a null map throws.
        final String attributeList = new JSONObject(attributes).toString();
        getUserPreferences(context).edit().putString("ATTRIBUTES", attributeList).commit();
    }

    private static SharedPreferences getUserPreferences(final Context context) {
        // A null Context makes this return null, so every accessor then throws.
        return SharedPreferencesHelper.getPreferences(context, "YJ_APPTRACKING_USER_PREFERENCE");
    }

}
