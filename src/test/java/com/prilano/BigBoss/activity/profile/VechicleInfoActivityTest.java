/*
 * A Robolectric test for the vehicle screen. It seeds a vehicle on the server, waits for the
 * activity to show it, edits two fields, attaches a cropped photo and clicks update. It then reads
 * the vehicle back from the server. It reuses the crop and text helpers from
 * EditProfileActivityTest.
 */
package com.prilano.BigBoss.activity.profile;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.prilano.BigBoss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.prilano.BigBoss.SettingsTestSupport.user;
import static com.prilano.BigBoss.TestApi.get;
import static com.prilano.BigBoss.TestApi.post;
import static com.prilano.BigBoss.TestApi.signIn;
import static com.prilano.BigBoss.TestApi.waitFor;
import static com.prilano.BigBoss.activity.profile.EditProfileActivityTest.crop;
import static com.prilano.BigBoss.activity.profile.EditProfileActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class VechicleInfoActivityTest {

    @Test
    public void loadsUpdatesAndUploadsThePhoto() throws Exception {
        String token = signIn(user("Driver"));
        JsonObject car = new JsonObject();
        car.addProperty("manufacturer", "Proton");
        car.addProperty("model", "Saga");
        // yearOfMade is sent as a number, yet the year field must show the text "2015".
        car.addProperty("yearOfMade", 2015);
        post(token, "vehicle/update", car);
        VechicleInfoActivity activity = Robolectric.setupActivity(VechicleInfoActivity.class);
        // The load is asynchronous; the model field is the signal that it finished.
        waitFor(() -> "Saga".equals(text(activity, R.id.model)));
        assertEquals("Proton", text(activity, R.id.manufacturer));
        assertEquals("2015", text(activity, R.id.year));

        ((EditText) activity.findViewById(R.id.model)).setText("Persona");
        ((EditText) activity.findViewById(R.id.plateNumber)).setText("WXY 1234");
        // The shared crop helper clicks R.id.avatar, so this screen must use that id for its photo
        // view.
        crop(activity);
        activity.findViewById(R.id.update).performClick();
        // The success toast marks the end of the async update, so the read-back happens only after
        // it.
        waitFor(() -> activity.getString(R.string.vehicle_information_updated).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject saved = get(token, "vehicle/detail").getAsJsonObject("data");
        assertEquals("Persona", saved.get("model").getAsString());
        // The plate number field is saved as "registrationNumber".
        assertEquals("WXY 1234", saved.get("registrationNumber").getAsString());
        assertNotNull(saved.get("vehiclePhoto"));
    }
}
