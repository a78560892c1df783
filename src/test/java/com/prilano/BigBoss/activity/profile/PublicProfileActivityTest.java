/*
 * A Robolectric test for the read-only profile shown to someone watching another user's case.
 * GuardianFixture sets up the signed-in user and a friend. The friend stores profile and vehicle
 * details through her own calls and then raises a panic. The activity is opened with the intent
 * from GuardianFixture.fromSheet(0), and every field must show her data.
 */
package com.prilano.BigBoss.activity.profile;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilano.BigBoss.GuardianFixture;
import com.prilano.BigBoss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PublicProfileActivityTest {

    static String text(PublicProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheOwnersProfileWithVehicle() {
        // me is the signed-in viewer; alice is a second account whose calls use her own
        // credentials.
        GuardianFixture me = new GuardianFixture();
        GuardianFixture.Friend alice = me.friend("Alice");
        JsonObject profile = new JsonObject();
        profile.addProperty("gender", "Female");
        profile.addProperty("weight", "55");
        profile.addProperty("height", "165");
        profile.addProperty("hairColor", "Black");
        alice.call("user/update", profile);
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("manufacturer", "Proton");
        vehicle.addProperty("model", "Saga");
        vehicle.addProperty("registrationNumber", "WXY 1234");
        vehicle.addProperty("yearOfMade", "2015");
        vehicle.addProperty("color", "Red");
        alice.call("vehicle/update", vehicle);
        // The case is raised after the updates, so the profile it exposes already holds them.
        alice.raise("PANIC", 3.1, 101.6);

        // setup() runs the activity through create, start and resume, which triggers the load.
        PublicProfileActivity activity = Robolectric.buildActivity(PublicProfileActivity.class, GuardianFixture.fromSheet(0)).setup().get();
        // The vehicle model is the signal that loading finished; the other fields are asserted
        // only after it appears.
        waitFor(() -> text(activity, R.id.model).equals("Saga"));
        assertEquals("Female", text(activity, R.id.gender));
        assertEquals("55", text(activity, R.id.weight));
        assertEquals("165", text(activity, R.id.height));
        assertEquals("Black", text(activity, R.id.hairColor));
        assertEquals("Proton", text(activity, R.id.manufacturer));
        assertEquals("WXY 1234", text(activity, R.id.plate_number));
        assertEquals("2015", text(activity, R.id.yearManufactured));
        assertEquals("Red", text(activity, R.id.color));
        // The phone shown is the friend's own number, not the viewer's.
        assertEquals(alice.phone, text(activity, R.id.phone));
    }
}
