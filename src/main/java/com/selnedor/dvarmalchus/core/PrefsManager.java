package com.selnedor.dvarmalchus.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's settings, kept in the default SharedPreferences that other classes also read and write
 * directly under the same keys.
 */
public class PrefsManager {
    private final SharedPreferences prefs;

    private PrefsManager(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * A manager over the context's default preferences, which Android itself keeps one of.
     */
    public static PrefsManager getInstance(Context context) {
        return new PrefsManager(context);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void saveString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void saveBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void removeKey(String key) {
        prefs.edit().remove(key).apply();
    }

    /**
     * True on the first call after installation, false on every later one.
     */
    public boolean consumeFirstRun() {
        return consume("firstRun");
    }

    /**
     * True the first time a read check box is clicked, false afterwards.
     */
    public boolean consumeFirstClick() {
        return consume("firstClick");
    }

    private boolean consume(String key) {
        boolean first = prefs.getBoolean(key, true);
        if (first) {
            prefs.edit().putBoolean(key, false).apply();
        }
        return first;
    }

    public String getUserCountry() {
        return prefs.getString("userCountry", "ארץ ישראל");
    }

    public void setUserCountry(String country) {
        saveString("userCountry", country);
    }

    /**
     * Keeps the server's current date as it sent it (ISO 8601 in UTC, such as
     * "2026-12-17T09:30:00.000Z").
     */
    public void saveLastServerDate(String serverDate) {
        saveString("lastServerDate", serverDate);
    }

    /**
     * The date last saved by saveLastServerDate, or null when none was saved or it cannot be read.
     */
    public Date getLastServerDate() {
        String serverDate = prefs.getString("lastServerDate", null);
        if (serverDate == null) return null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(serverDate);
        } catch (ParseException e) {
            return null;
        }
    }
}
