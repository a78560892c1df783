/*
 * Registers users on the server at bigboss.server.url and adds emergency contacts as those users.
 * Results come back as raw envelopes for the tests to check.
 */
package com.prilano.BigBoss;

import com.google.gson.JsonObject;

/**
 * Test helper of the settings and profile screens: users made on the stand-in server with
 * unique phone numbers, contacts added as those users (the rest is in {@link TestApi}).
 */
public class SettingsTestSupport {
    /** Registers a user with a unique email and returns their access token. */
    public static String user(String name) {
        return TestApi.registerAndLogin(TestApi.newEmail(name), name);
    }

    /** Adds a FAMILY or GROUP contact by phone number for the user behind the token. */
    public static JsonObject addContact(String token, String phoneNo, String type) {
        JsonObject body = new JsonObject();
        body.addProperty("phoneNo", phoneNo);
        body.addProperty("type", type);
        // The envelope is returned unchecked, so tests can assert both accepted and rejected
        // contacts.
        return TestApi.post(token, "emergency/create", body);
    }
}
