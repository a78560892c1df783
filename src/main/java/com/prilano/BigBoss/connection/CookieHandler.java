/*
 * Keeps a single cookie list for all hosts. The list is held in memory and also stored as JSON
 * under the "cookies" key of the default SharedPreferences. Each response's cookies replace the
 * list, and every request gets that list whatever its URL. The stored copy is read only when the
 * in-memory list is null.
 */
package com.prilano.BigBoss.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieHandler implements CookieJar {
    private List<Cookie> cookies;
    private Context context;


    public CookieHandler(Context c) {
        this.context = c;
    }


    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Replaces the list rather than merging, so a response that sets one cookie drops all
        // earlier ones.
        this.cookies = cookies;
        saveSharedPreferencesCookies(cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        if (cookies == null) {
            cookies = loadSharedPreferencesCookie();
        }
        if (cookies != null) {
            return Collections.unmodifiableList(cookies);
        } else return Collections.emptyList();
    }


    private void saveSharedPreferencesCookies(List<Cookie> cookies) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        Gson gson = new Gson();
        String jsonCookies = gson.toJson(cookies);
        prefsEditor.putString("cookies", jsonCookies);
        // commit writes synchronously on the calling thread.
        prefsEditor.commit();
    }

    private List<Cookie> loadSharedPreferencesCookie() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        String jsonCookies = prefs.getString("cookies", "");
        Gson gson = new Gson();
        Type cookieListType = new TypeToken<List<Cookie>>() {
        }.getType();
        return gson.fromJson(jsonCookies, cookieListType);
    }

    public void clear() {
        try {
            // Only the in-memory list is cleared and the stored JSON stays. After a successful
            // clear, requests send no cookies until the next save. If clear throws, as it does on
            // an unmodifiable list, the field becomes null, so the next request reloads the stored
            // cookies.
            if (cookies != null) cookies.clear();
        } catch (Exception e) {
            cookies = null;
            e.printStackTrace();
        }
    }
}
