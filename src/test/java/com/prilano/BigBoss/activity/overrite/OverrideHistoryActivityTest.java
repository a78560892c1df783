/*
 * Checks the screen listing overrides the signed-in guardian has made. The test makes two
 * overrides by tapping both friends on the override list, then opens the history and expects them
 * newest first with a formatted creation time. It then checks that a guardian with no overrides
 * sees an empty list.
 */
package com.prilano.BigBoss.activity.overrite;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.prilano.BigBoss.GuardianFixture;
import com.prilano.BigBoss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

import static com.prilano.BigBoss.GuardianFixture.row;
import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OverrideHistoryActivityTest {

    /**
     * Reads the text of one view inside the row at the given adapter position, so row contents can
     * be compared as strings.
     */
    static String text(RecyclerView rv, int position, int id) {
        return ((TextView) row(rv, position).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheOverridesMadeNewestFirstAndNoneForOthers() {
        GuardianFixture me = new GuardianFixture();
        me.friend("Alice");
        me.friend("Bob");
        OverrideListActivity list = OverrideListActivityTest.openList(2);
        RecyclerView friends = list.findViewById(R.id.recycler_view);
        // Each tap starts an override for that friend; waiting for the next activity makes sure
        // the first override is recorded before the second tap.
        for (int i = 0; i < 2; i++) {
            row(friends, i).performClick();
            waitFor(() -> GuardianFixture.nextStarted(list) != null);
        }

        OverrideHistoryActivity history = Robolectric.buildActivity(OverrideHistoryActivity.class).setup().get();
        RecyclerView rv = history.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // Bob was tapped second, so newest first puts him in row 0 and Alice in row 1.
        String[] names = {"Bob", "Alice"};
        for (int i = 0; i < 2; i++) {
            assertEquals(history.getString(R.string.you_override, names[i]), text(rv, i, R.id.name));
            // The expected time comes from the activity's own loaded cases, formatted like
            // "05-03-2024 14:07", so it cannot drift from the server timestamp.
            assertEquals(history.getString(R.string.override_desc, new SimpleDateFormat("dd-MM-yyyy HH:mm")
                    .format(history.cases.get(i).createdAt)), text(rv, i, R.id.desc));
        }

        // A fresh fixture stands for another guardian, who has made no overrides.
        new GuardianFixture();
        OverrideHistoryActivity none = Robolectric.buildActivity(OverrideHistoryActivity.class).setup().get();
        // The test waits for loading to end rather than for a count, because a count of 0 already
        // holds before the data arrives.
        waitFor(() -> !none.loadingDialog.isShowing());
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
