/*
 * Wraps three private SharedPreferences files keyed by caller-given names: "save" holds ints,
 * "save_string" holds strings and "save_boolean" holds booleans. Each method opens its file again
 * from the static application context. initialize must run before any save or load: without it the
 * loaders catch the failure and return fallbacks, while the savers throw. The singleton carries no
 * state of its own, since the context is static.
 */
package com.prilano.BigBoss.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Map;

public class SaveGame {
    static private Context context;

    /**
     * Keeps the application context rather than the given one, so an Activity passed here is not
     * held.
     */
    public static void initialize(Context context1) {
        context = context1.getApplicationContext();
    }

    private static SaveGame mInstance;

    public static synchronized SaveGame getInstance() {
        if (mInstance == null) {
            mInstance = new SaveGame();
        }
        return mInstance;
    }

    private static final String LAST_GPS_LAT = "LAST_GPS_LAT";
    private static final String LAST_GPS_LNG = "LAST_GPS_LNG";

    public void saveLastGPSLocation(
            Location location) {
        SharedPreferences prefs = context.getSharedPreferences("save", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.commit();
    }

    /**
     * Writes with commit, so the value is on disk when the method returns.
     */
    public void saveScore(String saveObject, int point) {
        SharedPreferences prefs;
        prefs = context.getSharedPreferences("save", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(saveObject, point);
        editor.commit();

        editor.commit();
    }

    /**
     * Returns 99 when the key is absent and 0 when the lookup throws, for example before
     * initialize has run.
     */
    public int loadScore(String saveObject) {
        int point = 0;
        SharedPreferences prefs;
        try {
            prefs = context.getSharedPreferences("save", Context.MODE_PRIVATE);
            point = prefs.getInt(saveObject, 99);
        } catch (Exception e) {

        }

        return point;
    }

    public int loadScore(String saveObject, int defaultValue) {
        int point = 0;
        SharedPreferences prefs;
        try {
            prefs = context.getSharedPreferences("save", Context.MODE_PRIVATE);
            point = prefs.getInt(saveObject, defaultValue);
        } catch (Exception e) {

        }

        return point;
    }

    public void saveString(String saveObject, String preference) {
        SharedPreferences prefs;
        prefs = context.getSharedPreferences("save_string", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(saveObject, preference);
        editor.commit();
        editor.commit();
    }

    /**
     * Returns "" for an absent key and null when the lookup throws. Callers such as
     * CustomHttpConnection.enqueue check both.
     */
    public String loadString(String saveObject) {
        String response = "";
        SharedPreferences prefs;
        try {
            prefs = context.getSharedPreferences("save_string", Context.MODE_PRIVATE);
            response = prefs.getString(saveObject, "");
        } catch (Exception e) {
            response = null;
        }
        return response;
    }

    public void saveBoolean(String saveObject, Boolean isSave) {
        SharedPreferences prefs;
        prefs = context.getSharedPreferences("save_boolean", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(saveObject, isSave);
        editor.commit();
        editor.commit();
    }

    /**
     * Returns false both for an absent key and on failure, so those cases cannot be told apart.
     */
    public boolean loadBoolean(String saveObject) {
        boolean response = false;
        SharedPreferences prefs;
        try {
            prefs = context.getSharedPreferences("save_boolean", Context.MODE_PRIVATE);
            response = prefs.getBoolean(saveObject, false);
        } catch (Exception e) {
            response = false;
        }
        return response;
    }

    /**
     * Empties the string and boolean files but leaves the int file "save". apply writes to disk in
     * the background, but the second log reads the already-updated in-memory values.
     */
    public void clearAll() {
        Log.d("X1", "" + loadString(Extra.PREF_FCM_TOKEN));
        SharedPreferences prefs;
        prefs = context.getSharedPreferences("save_string", Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
        Log.d("X2", "" + loadString(Extra.PREF_FCM_TOKEN));

        prefs = context.getSharedPreferences("save_boolean", Context.MODE_PRIVATE);
        prefs.edit().clear().apply();

    }

    /**
     * Removes every key in the boolean, string and int files that contains loginName as a
     * substring. For example, "bob" removes "bob_score" and also "bobby_score", but not
     * "alice_score". Each removal commits on its own, and the entries of the boolean and int files
     * are printed to standard output as they are scanned.
     */
    public void deleteAllUserRecord(String loginName) {
        SharedPreferences defaultPref;
        defaultPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences prefs;
        prefs = context.getSharedPreferences("save_boolean", Context.MODE_PRIVATE);
        Map<String, ?> ps = prefs.getAll();
        for (Map.Entry<String, ?> entry : ps.entrySet()) {
            System.out.println("[SG]" + entry.getKey() + ": " + entry.getValue().toString());
            if (entry.getKey().toString().contains(loginName)) {
                prefs.edit().remove(entry.getKey()).commit();
            }

        }
        prefs = context.getSharedPreferences("save_string", Context.MODE_PRIVATE);
        ps = prefs.getAll();
        for (Map.Entry<String, ?> entry : ps.entrySet()) {
            if (entry.getKey().toString().contains(loginName)) {
                prefs.edit().remove(entry.getKey()).commit();
            }

        }
        prefs = context.getSharedPreferences("save", Context.MODE_PRIVATE);
        ps = prefs.getAll();
        for (Map.Entry<String, ?> entry : ps.entrySet()) {
            System.out.println("[SG]" + entry.getKey() + ": " + entry.getValue().toString());
            if (entry.getKey().toString().contains(loginName)) {
                prefs.edit().remove(entry.getKey()).commit();
            }
        }
    }

}
