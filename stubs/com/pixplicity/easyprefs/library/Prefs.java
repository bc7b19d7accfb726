// Stand-in for EasyPrefs (com.pixplicity.easyprefs.library), which no registry here serves:
// the static calls the app makes, kept in the app's default SharedPreferences.
package com.pixplicity.easyprefs.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class Prefs {

    /**
     * Null until initPrefs runs, so an earlier getter or setter throws NullPointerException, where
     * EasyPrefs throws its own RuntimeException.
     */
    private static SharedPreferences preferences;

    private Prefs() {
    }

    public static void initPrefs(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    public static SharedPreferences.Editor clear() {
        return preferences.edit().clear();
    }
}
