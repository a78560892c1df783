/*
 * Robolectric tests for event history paging, filtering and row binding. The activity keeps its
 * rows in the cases list and appends a null as a loading footer while another page may follow.
 * currentPageNo counts the pages loaded. The first test drives paging and the filter sheet through
 * real server data. The second feeds EventHistoryAdapter rows that lack parts and binds them by
 * hand.
 */
package com.prilano.BigBoss.activity.settings;

import android.content.Intent;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.activity.panic.PanicInfoActivity;
import com.prilano.BigBoss.adapter.EventHistoryAdapter;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.model.EventHistory;
import com.prilano.BigBoss.model.ForgotPin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

import static com.prilano.BigBoss.SettingsTestSupport.user;
import static com.prilano.BigBoss.TestApi.idle;
import static com.prilano.BigBoss.TestApi.post;
import static com.prilano.BigBoss.TestApi.signIn;
import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventHistoryActivityTest {

    /**
     * Every case uses the same coordinates; only the type varies.
     */
    static void createCase(String token, String type) {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("latitude", 3.1);
        body.addProperty("longitude", 101.6);
        post(token, "emergencyCase/create", body);
    }

    @Test
    public void pagesLoadTheLastEndsLoadingTheFilterNarrowsAndRowsOpen() throws Exception {
        String token = signIn(user("Historian"));
        createCase(token, "MONITOR");
        // The short pause makes the MONITOR case older than all ten PANIC cases. Newest first, it
        // then lands alone on the second page.
        Thread.sleep(5);
        for (int i = 0; i < 10; i++) {
            createCase(token, "PANIC");
        }
        EventHistoryActivity activity = Robolectric.setupActivity(EventHistoryActivity.class);
        // Page one holds the ten PANIC cases plus the null footer, giving a size of 11 with index
        // 10 null.
        waitFor(() -> activity.cases.size() == 11);
        assertNull(activity.cases.get(10));

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Scrolling to the footer triggers the next page load.
        list.scrollToPosition(10);
        // the last page (number 1 of 2) gets no footer, and loading ends
        waitFor(() -> activity.currentPageNo == 2);
        // The footer is removed and the one MONITOR case added: 10 + 1 = 11 again, now with no
        // null.
        assertEquals(11, activity.cases.size());
        assertEquals("MONITOR", activity.cases.get(10).type);

        shadowOf(activity).clickMenuItem(R.id.action_filter);
        idle();
        BottomSheetDialogFragment sheet = (BottomSheetDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((ViewGroup) sheet.getView()).getChildAt(2).performClick();
        // Requiring a non-null first row rules out a list holding only the footer.
        waitFor(() -> activity.cases.size() == 1 && activity.cases.get(0) != null);
        EventHistory monitor = activity.cases.get(0);
        assertEquals("MONITOR", monitor.type);

        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PanicInfoActivity.class.getName(), next.getComponent().getClassName());
        // A MONITOR row opens PanicInfoActivity in monitor mode and passes the case as a
        // serializable extra.
        assertTrue(next.getBooleanExtra("EXTRA_IS_MONITOR", false));
        assertNotNull(next.getSerializableExtra("EXTRA_OBJECT2"));
    }

    /**
     * Builds a history row without going through the server, so any part can be left null.
     */
    static EventHistory event(String type, Case emergencyCase, ForgotPin forgotPin) {
        EventHistory e = new EventHistory();
        e.type = type;
        e.emergencyCase = emergencyCase;
        e.forgotPin = forgotPin;
        return e;
    }

    @Test
    public void rowsWithMissingPartsBindAndARecycledRowDropsTheOldTap() {
        signIn(user("Sparse"));
        EventHistoryActivity activity = Robolectric.setupActivity(EventHistoryActivity.class);
        // a case with no owner and no override user, a forgotten PIN with no creator, an event with no case
        Case bare = new Case();
        bare.status = "ACTIVE";
        bare.createdAt = bare.updatedAt = new Date();
        ForgotPin pin = new ForgotPin();
        pin.pin = "1234";
        pin.createdAt = new Date();
        EventHistoryAdapter adapter = new EventHistoryAdapter(activity, Arrays.asList(event("PANIC", bare, null),
                event("OVERRIDE", bare, null), event("FORGOT_PIN", null, pin), event("PANIC", null, null)));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        RecyclerView.ViewHolder forgot = adapter.createViewHolder(list, adapter.getItemViewType(2));
        // The forgotten-PIN row must bind with no creator and not throw.
        adapter.bindViewHolder(forgot, 2);
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        // One holder is rebound across rows, the way RecyclerView recycles them.
        adapter.bindViewHolder(row, 1);
        row.itemView.performClick();
        adapter.bindViewHolder(row, 0);
        // With no owner, the name is formatted with an empty string.
        assertEquals(activity.getString(R.string.panic_activated, ""), ((TextView) row.itemView.findViewById(R.id.name)).getText().toString());
        adapter.bindViewHolder(row, 3);
        row.itemView.performClick();
        // Started intents stay queued until read, so this null also proves that the earlier click
        // on the OVERRIDE row started nothing. For the caseless row, the tap set by an earlier
        // binding must not survive the rebind.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
