/*
 * Stand-in for MicroKV (com.smailnet.microkv, not served by a registry): a key/value store per name over
 * SharedPreferences. The app calls it by the short names kept here: h initialises, d and c open a store,
 * b tells whether a key is there, g, f and e read a string, an int and a boolean, k puts a value, i saves
 * what was put, and a clears the store.
 */
package com.smailnet.microkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MicroKV {

    private static Context context;
    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private MicroKV(String name) {
        if (context == null) {
            throw new IllegalStateException("MicroKV.h was not called");
        }
        preferences = context.getSharedPreferences("microkv_" + name, Context.MODE_PRIVATE);
    }

    /** Initialises MicroKV with the application's context. */
    public static void h(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    /** The store of that name; the flag asks for an encrypted store, which a private preference file stands for. */
    public static MicroKV d(String name, boolean encrypt) {
        return new MicroKV(name);
    }

    /** The store of that name. */
    public static MicroKV c(String name) {
        return new MicroKV(name);
    }

    /** Whether the key holds a value. */
    public boolean b(String key) {
        return preferences.contains(key);
    }

    /** The string under the key, or "". */
    public String g(String key) {
        Object v = preferences.getAll().get(key);
        return v == null ? "" : v.toString();
    }

    /** The int under the key, or 0. */
    public int f(String key) {
        Object v = preferences.getAll().get(key);
        if (v instanceof Integer) return (Integer) v;
        try {
            return v == null ? 0 : Integer.parseInt(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The boolean under the key, or false. */
    public boolean e(String key) {
        Object v = preferences.getAll().get(key);
        return v instanceof Boolean ? (Boolean) v : v != null && Boolean.parseBoolean(v.toString());
    }

    /** Puts a string; i() saves it. */
    public MicroKV k(String key, String value) {
        edit().putString(key, value);
        return this;
    }

    /** Puts an int; i() saves it. */
    public MicroKV k(String key, int value) {
        edit().putInt(key, value);
        return this;
    }

    /** Puts a boolean; i() saves it. */
    public MicroKV k(String key, boolean value) {
        edit().putBoolean(key, value);
        return this;
    }

    /** Saves what was put. */
    public void i() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }

    /** Removes every key of this store. */
    public void a() {
        preferences.edit().clear().commit();
    }

    private SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }
}
