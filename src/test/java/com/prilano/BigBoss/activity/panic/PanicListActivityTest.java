/*
 * Checks the guardian's panic list. Friends' PANIC cases are listed, and other case types are left
 * out. Rows the guardian has not acknowledged are bold, and tapping a row starts the panic info
 * screen with that case.
 */
package com.prilano.BigBoss.activity.panic;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.prilano.BigBoss.GuardianFixture;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.model.Case;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.prilano.BigBoss.GuardianFixture.row;
import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PanicListActivityTest {

    @Test
    public void listsFriendsPanicsBoldUntilAcknowledgedAndOpensPanicInfo() {
        GuardianFixture me = new GuardianFixture();
        GuardianFixture.Friend alice = me.friend("Alice");
        GuardianFixture.Friend bob = me.friend("Bob");
        int aliceCase = alice.raise("PANIC", 3.1, 101.6);
        bob.raise("PANIC", 3.2, 101.7);
        // Carol's COUNTDOWN case must not appear, which leaves two rows.
        me.friend("Carol").raise("COUNTDOWN", 3.3, 101.8);
        // Alice's case is acknowledged before the list opens, so her row is drawn in the regular
        // typeface.
        GuardianFixture.call(me.token, "emergencyCase/acknowledged/" + aliceCase, null);

        PanicListActivity activity = Robolectric.buildActivity(PanicListActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);

        assertEquals(activity.getString(R.string.panic_list), activity.getSupportActionBar().getTitle());
        TextView first = row(rv, 0).findViewById(R.id.name);
        TextView second = row(rv, 1).findViewById(R.id.name);
        assertEquals("Alice", first.getText().toString());
        assertEquals(Typeface.DEFAULT, first.getTypeface());
        assertEquals("Bob", second.getText().toString());
        // Bob's case was never acknowledged, so his row stays bold.
        assertEquals(Typeface.DEFAULT_BOLD, second.getTypeface());

        row(rv, 1).performClick();
        Intent next = GuardianFixture.nextStarted(activity);
        assertEquals(PanicInfoActivity.class.getName(), next.getComponent().getClassName());
        // The tapped case travels to the info screen under EXTRA_OBJECT2.
        assertEquals("Bob", ((Case) next.getSerializableExtra("EXTRA_OBJECT2")).owner.getUserName());
    }
}
