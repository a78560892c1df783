/*
 * Robolectric tests for the profile editor against the live backend. The activity loads the
 * profile and a country list asynchronously, so tests wait for loaded values before editing. Edits
 * are made through the widgets: text fields, a date picker, spinners and an avatar crop result.
 * Each test then clicks update and checks both the server copy and the values cached in SaveGame.
 */
package com.prilano.BigBoss.activity.profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.util.SaveGame;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.prilano.BigBoss.SettingsTestSupport.user;
import static com.prilano.BigBoss.TestApi.idle;
import static com.prilano.BigBoss.TestApi.signIn;
import static com.prilano.BigBoss.TestApi.userDetail;
import static com.prilano.BigBoss.TestApi.waitFor;
import static com.prilano.BigBoss.TestApi.whileServerDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    /**
     * The email field filled with the server's email marks the end of the async load. Waiting for
     * it keeps a late load from overwriting edits made afterwards.
     */
    static EditProfileActivity startLoaded(String token) {
        EditProfileActivity activity = Robolectric.setupActivity(EditProfileActivity.class);
        String email = userDetail(token).get("email").getAsString();
        waitFor(() -> email.equals(text(activity, R.id.email)));
        return activity;
    }

    /**
     * Also imported by VechicleInfoActivityTest.
     */
    static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** Answers the crop screen that the avatar opened with a cropped image file. */
    static void crop(Activity activity) throws Exception {
        // The avatar click is recorded by Robolectric instead of launching the crop screen, so the
        // intent can be inspected and answered by hand.
        activity.findViewById(R.id.avatar).performClick();
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        File file = File.createTempFile("crop", ".jpg");
        Files.write(file.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        // receiveResult delivers RESULT_OK with the file URI to the activity's result handler. The
        // later upload checks show that this is how the avatar gets picked up.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("CROP_IMAGE_EXTRA_URI", Uri.fromFile(file)));
    }

    @Test
    public void updateWithoutTheCountryListSaysTheConnectionFailed() {
        signIn(user("NoList"));
        // The failed country-list load shows a toast, and waiting for it guarantees the failure
        // has happened before update is clicked.
        whileServerDown(() -> {
            EditProfileActivity activity = Robolectric.setupActivity(EditProfileActivity.class);
            waitFor(() -> ShadowToast.shownToastCount() > 0);
            ((EditText) activity.findViewById(R.id.phone)).setText("123456789");
            ((EditText) activity.findViewById(R.id.age)).setText("17-05-1990");
            activity.findViewById(R.id.update).performClick();
            // The assertion follows the click directly, so without a country list the update is
            // refused on the spot, with no request sent.
            assertEquals(activity.getString(R.string.connection_fail), ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void loadsEditsAndSavesTheProfileWithAvatar() throws Exception {
        String token = signIn(user("Editor"));
        EditProfileActivity activity = startLoaded(token);
        assertEquals(userDetail(token).get("phoneNumber").getAsString(), text(activity, R.id.phone));

        ((EditText) activity.findViewById(R.id.name)).setText("Ed");
        ((EditText) activity.findViewById(R.id.address)).setText("1 Jalan Test");
        // Tapping the age field opens a DatePickerDialog. idle runs the main looper so the dialog
        // exists before it is fetched.
        activity.findViewById(R.id.age).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May, and the field shows
        // day-month-year: "17-05-1990".
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("17-05-1990", text(activity, R.id.age));
        ((Spinner) activity.findViewById(R.id.genderSpinner)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.county_code)).setSelection(1);
        // Spinner index 1 has to be "Female" and "SG" in the lists the activity fills, as the
        // later assertions require.
        crop(activity);

        activity.findViewById(R.id.update).performClick();
        // The update is asynchronous, and the activity finishes once it succeeds.
        waitFor(() -> activity.isFinishing());
        JsonObject user = userDetail(token);
        assertEquals("Ed", user.get("nickName").getAsString());
        // The nickname is also cached locally under "nickname".
        assertEquals("Ed", SaveGame.getInstance().loadString("nickname"));
        assertEquals("1 Jalan Test", user.get("homeAddress").getAsString());
        assertEquals("17-05-1990", user.get("birthdate").getAsString());
        assertEquals("Female", user.get("gender").getAsString());
        assertEquals("SG", user.getAsJsonObject("country").get("iso").getAsString());
        assertNotNull(user.get("profilePictureName"));
        // The local AVATAR_URI must hold the same picture name that the server stored.
        assertEquals(user.get("profilePictureName").getAsString(), SaveGame.getInstance().loadString("AVATAR_URI"));
        assertEquals(activity.getString(R.string.personal_information_uploaded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyPhoneOrBirthdayIsRefused() {
        String token = signIn(user("Blank"));
        EditProfileActivity activity = startLoaded(token);
        ((EditText) activity.findViewById(R.id.phone)).setText("");
        activity.findViewById(R.id.update).performClick();
        assertEquals(activity.getString(R.string.error_phone_cant_be_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.phone)).setText("123456789");
        activity.findViewById(R.id.update).performClick();
        assertEquals(activity.getString(R.string.error_birthday_cant_be_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
