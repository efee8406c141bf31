/*
 * One SharedPreferences instance is fetched in the constructor and used by every typed getter and
 * setter. A missing key reads as null for strings, 0 for ints, or the caller's default for longs.
 */
package com.minobex.android.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value store over SharedPreferences; the file is named after the subclass and every write is
 * committed at once.
 */
public class BaseStore {

    private SharedPreferences prefs;

    public BaseStore(Context context) {
        // getClass() is the runtime subclass, so all instances of one subclass share its file.
        prefs = context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    public final String getString(String key) {
        return prefs.getString(key, null);
    }

    public final int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public final long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public final void putString(String key, String value) {
        // commit blocks until the value is written, and its boolean result is dropped.
        prefs.edit().putString(key, value).commit();
    }

    public final void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public final void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public final void remove(String key) {
        prefs.edit().remove(key).commit();
    }

    /**
     * Unlike the other methods this one is not final, so a subclass may override it.
     */
    public void clear() {
        prefs.edit().clear().commit();
    }
}
