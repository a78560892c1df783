package com.prilano.BigBoss.activity.panic;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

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

        ActivityController<PanicInfoActivity> info = Robolectric.buildActivity(PanicInfoActivity.class,
                GuardianFixture.tapFirstCase()).setup();
        shadowOf(info.get()).clickMenuItem(R.id.action_chat);
        Intent next = GuardianFixture.nextStarted(info.get());
        info.pause().stop().destroy();
        assertEquals(PanicMessageActivity.class.getName(), next.getComponent().getClassName());

        PanicMessageActivity activity = Robolectric.buildActivity(PanicMessageActivity.class, next).setup().get();
        RecyclerView rv = activity.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("Help me", ((TextView) row(rv, 0).findViewById(R.id.message)).getText().toString());
        ImageView play = row(rv, 1).findViewById(R.id.image);
        assertNotNull(play);
        assertEquals(R.drawable.ic_play_circle_filled_black_24dp, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playingAnotherVoiceMessageStopsTheFirst() throws Exception {
        GuardianFixture me = new GuardianFixture();
        GuardianFixture.Friend alice = me.friend("Alice");
        int caseId = alice.raise("PANIC", 3.1, 101.6);
        alice.sayAudio(caseId, new byte[]{1});
        alice.sayAudio(caseId, new byte[]{2});
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        for (JsonElement m : GuardianFixture.call(me.token, "emergencyBroadcast/history/" + caseId, null).getAsJsonArray("data")) {
            String path = new File(downloads, m.getAsJsonObject().get("content").getAsString()).getAbsolutePath();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        Intent intent = new Intent().putExtra(Extra.EXTRA_OBJECT, (Case) GuardianFixture.tapFirstCase().getSerializableExtra("EXTRA_OBJECT2"));
        PanicMessageActivity activity = Robolectric.buildActivity(PanicMessageActivity.class, intent).setup().get();
        RecyclerView rv = activity.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);

        row(rv, 0).findViewById(R.id.image).performClick();
        waitFor(() -> icon(row(rv, 0)) == R.drawable.ic_pause_circle_filled_black_24dp);
        row(rv, 1).findViewById(R.id.image).performClick();
        waitFor(() -> icon(row(rv, 1)) == R.drawable.ic_pause_circle_filled_black_24dp);
        assertEquals(R.drawable.ic_play_circle_filled_black_24dp, icon(row(rv, 0)));
    }

    static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
    }
}
