/*
 * Process-wide holder of the user data used in event payloads, backed by UserPreferences. Each
 * read reloads one shared MIUserData from preferences, and each write goes straight to
 * preferences, so the held object is only a buffer for what is stored. Public instance methods are
 * synchronized on the single instance.
 */
package jp.co.weltalin.android.mobileinsight.model.eventLog;

import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;

import jp.co.weltalin.android.mobileinsight.MIUserData;
import jp.co.weltalin.android.mobileinsight.model.preference.UserPreferences;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataManager {

    private static UserDataManager instance = null;
    private Context appContext;
    private MIUserData userData;

    private UserDataManager(Context context) {
        userData = new MIUserData();
        appContext = context;
    }
    
    public static synchronized UserDataManager getInstance(Context context) {

        // The first caller's context is kept for all later preference access; contexts passed on
        // later calls are ignored.
        if (instance == null) {

            instance = new UserDataManager(context);

        }

        return instance;
    }

    public synchronized MIUserData getUserData() {

        // Every call returns the same object, refilled from preferences, so a reference a caller
        // keeps changes on the next getUserData or clearUserData.
        loadFromPreferences();
        return userData;
    }

    public synchronized void setUserData(MIUserData userData) {

        if (userData != null) {
            // The given object is written to preferences but not kept; the held object picks up
            // its values on the next getUserData. Passing null clears the user data instead.
            saveToPreferences(userData);
            Logger.info("Set UserData");
        } else {
            clearUserData();
        }
    }

    public synchronized void clearUserData() {

        // Resets the held object and writes that empty state, replacing each stored field.
        userData.init();
        saveToPreferences(userData);
        Logger.info("Clear UserData");
    }

    private void loadFromPreferences() {
        // Starts from the empty state, so values and attribute keys no longer stored are not kept.
        userData.init();
        userData.setGender(UserPreferences.getGender(appContext));
        userData.setId(UserPreferences.getCustomerId(appContext));
        try {
            String birth = UserPreferences.getBirth(appContext);
            if (!TextUtils.isEmpty(birth)) {
                // A non-numeric birth is logged and skipped, so the birth stays unset.
                int dateInt = Integer.parseInt(birth);
                userData.setBirth(dateInt);
            }
        } catch (NumberFormatException e) {
            Logger.debug("Invalid format.", e);
        }
        userData.setAttribute(UserPreferences.getAttribute(appContext));
        try {
            // Attributes are added key by key to the emptied object.
            if (!UserPreferences.getAttributes(appContext).isEmpty()) {
                // A malformed attributes string is printed and skipped, which leaves the
                // attributes empty or only partly filled.
                JSONObject obj = new JSONObject(UserPreferences.getAttributes(appContext));
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = obj.getString(key);
                    userData.setAttributes(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveToPreferences(MIUserData userData) {

        // Every field is written on each save, so the stored state follows the given object field
        // by field.
        UserPreferences.setGender(appContext, userData.getGender());
        UserPreferences.setCustomerId(appContext, userData.getId());
        UserPreferences.setBirth(appContext, userData.getBirth());
        UserPreferences.setAttribute(appContext, userData.getAttribute());
        UserPreferences.setAttributes(appContext, userData.getAttributes());

    }
}
