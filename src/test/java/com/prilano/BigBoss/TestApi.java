package com.prilano.BigBoss;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Test helper: synchronous calls to the running stand-in server (base URL from the system
 * property bigboss.server.url), made as a second user of the app would. Returns the envelope.
 */
public class TestApi {

    static JsonObject post(String token, String path, Object body) {
        return call(token, path, new Gson().toJson(body));
    }

    static JsonObject get(String token, String path) {
        return call(token, path, null);
    }

    /** Registers a user in Malaysia (MY) and returns the access token of their login. */
    static String registerAndLogin(String email, String password, String userName, String phoneNo) {
        int countryId = 0;
        for (JsonElement c : get(null, "country/list").getAsJsonArray("data")) {
            if (c.getAsJsonObject().get("iso").getAsString().equals("MY")) {
                countryId = c.getAsJsonObject().get("id").getAsInt();
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        body.addProperty("userName", userName);
        body.addProperty("phoneNo", phoneNo);
        body.addProperty("countryCode", countryId);
        post(null, "user/register", body);
        body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        JsonObject login = post(null, "user/login", body);
        if (!login.get("success").getAsBoolean()) {
            throw new AssertionError("login failed: " + login);
        }
        return login.getAsJsonObject("data").getAsJsonObject("accessToken").get("accessToken").getAsString();
    }

    private static JsonObject call(String token, String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("bigboss.server.url") + "/" + path).openConnection();
            if (token != null) {
                c.setRequestProperty("Authorization", token);
            }
            if (json != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
