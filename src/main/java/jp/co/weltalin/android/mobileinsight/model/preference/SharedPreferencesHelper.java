/*
 * Wraps SharedPreferences so that callers can pass null. getPreferences opens a private file by
 * name, and the typed getters and putters return a fixed fallback or do nothing when the
 * preferences are null. Each put or remove commits synchronously on its own editor. copyAll
 * replaces the whole contents of one file with another's.
 */
package jp.co.weltalin.android.mobileinsight.model.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import jp.co.weltalin.android.mobileinsight.util.Logger;

public class SharedPreferencesHelper {

    public static SharedPreferences getPreferences(final Context context, final String name) {
        // A null Context gives null instead of an exception, and the helpers below absorb that
        // null.
        if (context == null) {
            Logger.warn("Failed to get SharedPreferences");
            return null;
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(final SharedPreferences prefs, final String key) {
        if (prefs != null) {
            // Returns null when the key is missing.
            return prefs.getString(key, null);
        } else {
            return null;
        }
    }

    public static void remove(final SharedPreferences prefs, final String key) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            // commit() writes at once and blocks the caller; its success flag is discarded, as in
            // every putter here.
            editor.commit();
        }
    }

    public static void putString(final SharedPreferences prefs, final String key, final String value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public static long getLong(final SharedPreferences prefs, final String key) {
        if (prefs != null) {
            return prefs.getLong(key, 0);
        } else {
            return 0;
        }
    }

    public static void putLong(final SharedPreferences prefs, final String key, final long value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    public static int getInt(final SharedPreferences prefs, final String key) {
        if (prefs != null) {
            return prefs.getInt(key, 0);
        } else {
            return 0;
        }
    }

    public static void putInt(final SharedPreferences prefs, final String key, final int value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public static boolean getBoolean(final SharedPreferences prefs, final String key) {
        if (prefs != null) {
            // A missing key reads as true but null preferences read as false, so the two "no data"
            // cases give different answers.
            return prefs.getBoolean(key, true);
        } else {
            return false;
        }
    }

    public static void putBoolean(final SharedPreferences prefs, final String key, final boolean value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    public static void copyAll(SharedPreferences from_prefs, SharedPreferences to_prefs) {
        // Unlike the other helpers this one has no null checks, so null preferences throw here.
        SharedPreferences.Editor editor = to_prefs.edit();
        // Android applies clear() before the puts at commit time regardless of call order, so the
        // target keeps only the copied entries.
        editor.clear();
        for(Map.Entry pref:  from_prefs.getAll().entrySet()) {
            Logger.verbose("copying value:" + pref);
            Object obj = pref.getValue();
            String key = (String) pref.getKey(); // Keys have to be string datatypes
            // Values of any other type, such as string sets, match none of the branches and are
            // left out of the copy.
            if (obj instanceof Boolean) {
                editor.putBoolean(key, (Boolean) obj);
            } else if (obj instanceof Float) {
                editor.putFloat(key, (Float) obj);
            } else if (obj instanceof Integer) {
                editor.putInt(key, (Integer) obj);
            } else if (obj instanceof Long) {
                editor.putLong(key, (Long) obj);
            } else if (obj instanceof String) {
                editor.putString(key, (String) obj);
            }
        }
        // One commit applies the clear and every put together.
        editor.commit();
    }
}
