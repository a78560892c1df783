package com.prilano.BigBoss;

import com.google.gson.JsonObject;

import static com.prilano.BigBoss.TestApi.PASSWORD;

/**
 * Test helper of the settings and profile screens (#10): users made on the stand-in server with
 * unique phone numbers, contacts added as those users (the rest is in {@link TestApi}).
 */
public class SettingsTestSupport {
    private static long phone = 12000000L + System.nanoTime() % 1000000L;

    /** Registers a user with a unique email and phone number and returns their access token. */
    public static String user(String name) {
        return TestApi.registerAndLogin(TestApi.newEmail(name), PASSWORD, name, "1" + (++phone));
    }

    /** Adds a FAMILY or GROUP contact by phone number for the user behind the token. */
    public static JsonObject addContact(String token, String phoneNo, String type) {
        JsonObject body = new JsonObject();
        body.addProperty("phoneNo", phoneNo);
        body.addProperty("type", type);
        return TestApi.post(token, "emergency/create", body);
    }
}
