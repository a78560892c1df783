package com.prilano.BigBoss.activity.overrite;

import android.support.v7.widget.RecyclerView;

import com.prilano.BigBoss.GuardianFixture;
import com.prilano.BigBoss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.prilano.BigBoss.GuardianFixture.row;
import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class OverrideHistoryActivityTest {

    @Test
    public void listsTheFriendsPanicCases() {
        GuardianFixture me = new GuardianFixture();
        me.friend("Alice").raise("PANIC", 3.1, 101.6);
        me.friend("Bob").raise("PANIC", 3.2, 101.7);
        me.friend("Carol").raise("COUNTDOWN", 3.3, 101.8);

        OverrideHistoryActivity activity = Robolectric.buildActivity(OverrideHistoryActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertNotNull(row(rv, 1));
    }
}
