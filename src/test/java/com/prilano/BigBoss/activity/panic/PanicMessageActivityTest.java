/*
 * Checks the message list of a friend's case. The list is reached from the panic info screen's
 * chat menu and shows text and audio rows in the order sent. Only one voice message plays at a
 * time. A failed download closes its progress dialog without blocking later playback.
 * twoVoiceMessages builds the shared setup and reports the files the voice messages download to.
 */
package com.prilano.BigBoss.activity.panic;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilano.BigBoss.GuardianFixture;
import com.google.gson.JsonElement;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.util.Extra;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.prilano.BigBoss.GuardianFixture.row;
import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PanicMessageActivityTest {

    @Test
    public void showsTextAndAudioRowsOfTheCase() throws Exception {
        GuardianFixture me = new GuardianFixture();
        GuardianFixture.Friend alice = me.friend("Alice");
        int caseId = alice.raise("PANIC", 3.1, 101.6);
        alice.say(caseId, "Help me");
        alice.sayAudio(caseId, new byte[]{1, 2, 3});

        // The info screen is opened first to obtain the chat intent the menu item starts.
        ActivityController<PanicInfoActivity> info = Robolectric.buildActivity(PanicInfoActivity.class,
                GuardianFixture.tapFirstCase()).setup();
        shadowOf(info.get()).clickMenuItem(R.id.action_chat);
        Intent next = GuardianFixture.nextStarted(info.get());
        // The info screen is destroyed before the message screen opens, so only one screen runs.
        info.pause().stop().destroy();
        assertEquals(PanicMessageActivity.class.getName(), next.getComponent().getClassName());

        PanicMessageActivity activity = Robolectric.buildActivity(PanicMessageActivity.class, next).setup().get();
        RecyclerView rv = activity.findViewById(R.id.recycler_view);
        // Rows follow the order sent: the text in row 0 and the audio in row 1.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("Help me", ((TextView) row(rv, 0).findViewById(R.id.message)).getText().toString());
        ImageView play = row(rv, 1).findViewById(R.id.image);
        assertNotNull(play);
        // An audio row shows the play icon until tapped.
        assertEquals(R.drawable.ic_play_circle_filled_black_24dp, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    /** Opens the messages of a friend's case with two voice messages that the player knows; adds where they are saved to files. */
    static RecyclerView twoVoiceMessages(List<File> files) throws Exception {
        GuardianFixture me = new GuardianFixture();
        GuardianFixture.Friend alice = me.friend("Alice");
        int caseId = alice.raise("PANIC", 3.1, 101.6);
        alice.sayAudio(caseId, new byte[]{1});
        alice.sayAudio(caseId, new byte[]{2});
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        for (JsonElement m : GuardianFixture.call(me.token, "emergencyBroadcast/history/" + caseId, null).getAsJsonArray("data")) {
            files.add(new File(downloads, m.getAsJsonObject().get("content").getAsString()));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files.get(files.size() - 1).getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // The chat screen expects the case under EXTRA_OBJECT, so it is taken from the panic list
        // intent's EXTRA_OBJECT2.
        Intent intent = new Intent().putExtra(Extra.EXTRA_OBJECT, (Case) GuardianFixture.tapFirstCase().getSerializableExtra("EXTRA_OBJECT2"));
        PanicMessageActivity activity = Robolectric.buildActivity(PanicMessageActivity.class, intent).setup().get();
        RecyclerView rv = activity.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        return rv;
    }

    @Test
    public void playingAnotherVoiceMessageStopsTheFirst() throws Exception {
        RecyclerView rv = twoVoiceMessages(new ArrayList<>());
        row(rv, 0).findViewById(R.id.image).performClick();
        // The first message is playing once its icon turns to pause.
        waitFor(() -> icon(row(rv, 0)) == R.drawable.ic_pause_circle_filled_black_24dp);
        row(rv, 1).findViewById(R.id.image).performClick();
        waitFor(() -> icon(row(rv, 1)) == R.drawable.ic_pause_circle_filled_black_24dp);
        // Starting the second message switched the first back to the play icon.
        assertEquals(R.drawable.ic_play_circle_filled_black_24dp, icon(row(rv, 0)));
    }

    @Test
    public void aFailedDownloadClosesItsDialogAndTheNextVoiceMessagePlays() throws Exception {
        List<File> files = new ArrayList<>();
        RecyclerView rv = twoVoiceMessages(files);
        // a folder stands where the first voice message is to be saved, so writing it fails
        files.get(0).mkdirs();
        // The dialog shown before the tap is kept, so a newly opened one can be told apart.
        Dialog shown = ShadowDialog.getLatestDialog();
        row(rv, 0).findViewById(R.id.image).performClick();
        // A new dialog must appear and then close after the failed write.
        waitFor(() -> ShadowDialog.getLatestDialog() != shown && !ShadowDialog.getLatestDialog().isShowing());
        row(rv, 1).findViewById(R.id.image).performClick();
        // The second message still plays after the failure.
        waitFor(() -> icon(row(rv, 1)) == R.drawable.ic_pause_circle_filled_black_24dp);
    }

    /**
     * Returns the resource id of the icon in a row's image view.
     */
    static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
    }
}
