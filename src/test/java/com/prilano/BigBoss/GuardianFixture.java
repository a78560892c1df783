/*
 * Builds a guardian: a user registered on the server whose token the app saves at construction. It
 * then creates friends who list that guardian as a FAMILY contact. Each Friend makes its own
 * authorised calls to raise cases, send messages and audio, and move. Static helpers then open the
 * guardian's panic list, case details and sheet in Robolectric and return the intents those
 * screens start.
 */
package com.prilano.BigBoss;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.prilano.BigBoss.activity.panic.PanicInfoActivity;
import com.prilano.BigBoss.activity.panic.PanicListActivity;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.SaveGame;

import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static com.prilano.BigBoss.TestApi.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the guardian's screens: the app's signed-in user and friends who list them as
 * an emergency contact, each friend acting through the stand-in server as their own app would.
 */
public class GuardianFixture {
    /**
     * Starts from the clock so that repeated runs against the same server still get new emails.
     */
    private static long seq = System.nanoTime();

    /**
     * Fields initialise in order, so the email exists before token registers it, and both exist
     * before the constructor body runs.
     */
    public final String email = uniqueEmail("guard");
    public final String token = TestApi.registerAndLogin(email, "Guard");

    public GuardianFixture() {
        SaveGame.getInstance().saveString(Extra.PREF_REFRESH_TOKEN, token);
    }

    /** Emails without digits, so they never match anyone's phone number. */
    static String uniqueEmail(String prefix) {
        StringBuilder b = new StringBuilder(prefix);
        // Writes the counter in base 26 with letters, lowest digit first. For example, n = 27
        // gives 27 % 26 = 1, so 'b', then 1, so 'b', which yields "bb".
        for (long n = ++seq; n > 0; n /= 26) {
            b.append((char) ('a' + n % 26));
        }
        return b.append("@test.example").toString();
    }

    /** A server call that must succeed; a GET when body is null. */
    public static JsonObject call(String token, String path, JsonObject body) {
        JsonObject r = body == null ? TestApi.get(token, path) : TestApi.post(token, path, body);
        // Any failed envelope fails the test with the path and the full reply.
        if (!r.get("success").getAsBoolean()) {
            throw new AssertionError(path + ": " + r);
        }
        return r;
    }

    /** A friend who lists the app's user as a family contact. */
    public Friend friend(String userName) {
        Friend f = new Friend();
        f.email = uniqueEmail(userName.toLowerCase());
        f.userName = userName;
        f.token = TestApi.registerAndLogin(f.email, userName);
        f.phone = TestApi.userDetail(f.token).get("phoneNumber").getAsString();
        JsonObject c = new JsonObject();
        // The guardian's email goes in the phoneNo field of the contact.
        c.addProperty("phoneNo", email);
        c.addProperty("type", "FAMILY");
        f.contactId = call(f.token, "emergency/create", c).getAsJsonObject("data").get("id").getAsInt();
        return f;
    }

    /**
     * One friend's account. All of its calls use its own token, so the server sees a different
     * user from the app's.
     */
    public static class Friend {
        public String email, userName, token, phone;
        public int contactId;

        public JsonObject call(String path, JsonObject body) {
            return GuardianFixture.call(token, path, body);
        }

        /** Raises a case and returns its id. */
        public int raise(String type, double latitude, double longitude) {
            JsonObject k = new JsonObject();
            k.addProperty("type", type);
            k.addProperty("latitude", latitude);
            k.addProperty("longitude", longitude);
            return call("emergencyCase/create", k).getAsJsonObject("data").get("id").getAsInt();
        }

        public void say(int caseId, String text) {
            JsonObject m = new JsonObject();
            m.addProperty("emergencyCaseId", caseId);
            m.addProperty("message", text);
            call("emergencyBroadcast/message", m);
        }

        /**
         * Updates the location the server holds for this friend; no case id is sent.
         */
        public void moveTo(double latitude, double longitude) {
            JsonObject g = new JsonObject();
            g.addProperty("latitude", latitude);
            g.addProperty("longitude", longitude);
            call("emergencyCase/gpsUpdate", g);
        }

        /** Sends a voice message as the app's RequestEmergencyBroadcastAudio does. */
        public void sayAudio(int caseId, byte[] audio) throws IOException {
            // A multipart form goes through OkHttp directly, because TestApi only sends JSON. The
            // reply is closed unread, so a failure here is not checked.
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("emergencyCaseId", String.valueOf(caseId))
                    .addFormDataPart("audio", "voice.mp3", RequestBody.create(MediaType.parse("audio/mpeg"), audio))
                    .build();
            Request request = new Request.Builder().url(System.getProperty("bigboss.server.url") + "/emergencyBroadcast/audio")
                    .addHeader("Authorization", token).post(body).build();
            new OkHttpClient().newCall(request).execute().close();
        }
    }

    /** Lays out a RecyclerView so that its rows exist, and returns the row at position. */
    public static View row(RecyclerView recyclerView, int position) {
        // Fixed 1080 by 1920 bounds make the RecyclerView create holders for the rows that fit. A
        // position outside them has no holder, and itemView then throws.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    public static Intent nextStarted(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the panic list as the app's user and taps the first row; returns the PanicInfo intent. */
    public static Intent tapFirstCase() {
        ActivityController<PanicListActivity> list = Robolectric.buildActivity(PanicListActivity.class).setup();
        RecyclerView rv = list.get().findViewById(R.id.recycler_view);
        // Cases load asynchronously, so the tap waits until the adapter has at least one item.
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        row(rv, 0).performClick();
        Intent next = nextStarted(list.get());
        // The list is torn down so that its lifecycle does not carry into the next screen the
        // caller builds.
        list.pause().stop().destroy();
        return next;
    }

    /** Panic list, first case, its "more" sheet, the given row; returns the intent that row starts. */
    public static Intent fromSheet(int sheetRow) {
        // The sheet belongs to the details screen, opened with the intent the list tap produced.
        ActivityController<PanicInfoActivity> info = Robolectric.buildActivity(PanicInfoActivity.class, tapFirstCase()).setup();
        info.get().findViewById(R.id.more).performClick();
        // The sheet is a fragment tagged "dialog" that appears only after the main looper runs,
        // and sheetRow indexes its root view's children.
        waitFor(() -> info.get().getSupportFragmentManager().findFragmentByTag("dialog") != null);
        ((ViewGroup) info.get().getSupportFragmentManager().findFragmentByTag("dialog").getView()).getChildAt(sheetRow).performClick();
        // The row's intent is read only after the sheet has dismissed itself.
        waitFor(() -> info.get().getSupportFragmentManager().findFragmentByTag("dialog") == null);
        Intent next = nextStarted(info.get());
        info.pause().stop().destroy();
        return next;
    }
}
