/*
 * Static helpers over the app's default SharedPreferences, always taken from the application
 * context unless getStringFor is given one. The typed getters return the given default for a null
 * key, and the typed put methods ignore null keys. Every write uses apply. Lists are stored as one
 * string joined with "~~~", and JSON objects as strings under the key prefixed with "json". The
 * list helpers read through getList and write back through putList.
 */
package app.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import de.renritia.activity.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Prefs {



    /**
     * Returns false for a null key or element, or when the element is already present; returns
     * true only after adding it and saving the list.
     */
    public static boolean addToList(String key, String elem, List<String> def) {
        if (key == null) return false;
        if (elem == null) return false;

        // When the key is absent, getList returns def itself, so elem is added to the caller's
        // list before it is saved.
        List<String> list = getList(key, def);
        if (list.contains(elem)) return false;
        list.add(elem);
        putList(key, list);

        return true;
    }

    public static boolean getBoolean(String key, boolean val) {
        if (key == null) return val;
        return getPrefs().getBoolean(key, val);
    }

    private static Context getContext() {
        return Application.getAppContext();
    }

    public static float getFloat(String key, float val) {
        if (key == null) return val;
        return getPrefs().getFloat(key, val);
    }

    public static int getInt(String key, int val) {
        if (key == null) return val;
        return getPrefs().getInt(key, val);
    }

    public static String getString(String key, String val) {
        return getStringFor(key, val, getContext());
    }

    public static String getStringFor(String key, String val, Context context) {
        if (key == null) return val;
        return getPrefsFor(context).getString(key, val);
    }

    public static List<String> getList(String key, List<String> def) {

        if (key == null) return def;
        // A missing key returns def unchanged, not a copy.
        if (!getPrefs().contains(key)) return def;

        String serialized = getPrefs().getString(key, null);
        if (serialized == null) return def;
        // An empty string is what putList stores for an empty list.
        if (serialized.isEmpty()) return new ArrayList<>();

        // Elements must not contain "~~~" or they come back split, e.g. stored "a~~~b" gives ["a",
        // "b"]. The result is a new ArrayList, so callers may modify it.
        String[] entries = serialized.split("~~~");
        return new ArrayList<>(Arrays.asList(entries));
    }

    public static boolean containsKey(String key) {
        return getPrefs().contains(key);
    }

    /**
     * A missing key parses "{}" and stored text that is not valid JSON yields an empty object, so
     * callers never get null.
     */
    public static JSONObject getJson(String key)  {
        try {
            return new JSONObject(getString("json" + key, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static SharedPreferences getPrefs() {
        return getPrefsFor(getContext());
    }

    private static SharedPreferences getPrefsFor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void putBoolean(String key, boolean val) {
        if (key == null) return;
        getPrefs().edit().putBoolean(key, val).apply();
    }

    public static void putFloat(String key, float val) {
        if (key == null) return;
        getPrefs().edit().putFloat(key, val).apply();
    }

    public static void putInt(String key, int val) {
        if (key == null) return;
        getPrefs().edit().putInt(key, val).apply();
    }

    public static void putString(String key, String val) {
        if (key == null) return;
        getPrefs().edit().putString(key, val).apply();
    }

    public static void putList(String key, List<String> list) {

        if (key == null) return;
        if (list == null) return;

        // ["a", "b"] is stored as "a~~~b"; an empty list is stored as "".
        String[] values = new String[list.size()];
        list.toArray(values);
        getPrefs().edit().putString(key, TextUtils.join("~~~", values)).apply();
    }

    public static void removeKey(String key) {

        SharedPreferences preferences = getPrefs();
        // An absent key causes no edit at all.
        if (!preferences.contains(key)) return;
        preferences.edit().remove(key).apply();
    }

    public static void removeFromList(String key, String elem, List<String> def) {

        if (key == null) return;
        if (elem == null) return;

        List<String> list = getList(key, def);
        // Only the first matching entry is removed. The list is written back even when elem was
        // absent, so a missing key is then saved with def's contents.
        if (list.contains(elem)) list.remove(elem);
        putList(key, list);
    }

    public static void putJson(String key, JSONObject stat) {
        // stat must be non-null, since its toString is called. The text is saved under "json" +
        // key, where getJson reads it back.
        putString("json" + key, stat.toString());
    }
}
