/*
 * Checks the SOS contact screen. Its first tab lists five numbers for the signed-in user's
 * country, each with a Call action that dials, and its second tab offers a map search only on rows
 * that have a place. The helpers are used in order: open builds the activity and waits for its
 * pager, list picks a tab and lays it out, and text reads a view from a laid-out row. Changing the
 * user's country at the server and opening a fresh screen shows that the numbers follow the
 * country.
 */
package com.prilano.BigBoss.activity.soscontact;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.TestApi;
import com.prilano.BigBoss.adapter.TabAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.prilano.BigBoss.HomeTestSupport.*;
import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SosContactActivityTest {

    /** The list of the given tab, laid out. */
    static RecyclerView list(SosContactActivity activity, int tab) {
        // RecyclerView creates child rows only once it is measured and laid out, so the pager gets
        // an exact 480 by 2000 size. Without it, getChildAt would find no rows.
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(tab);
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 2000);
        return ((TabAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.recycler_view);
    }

    /**
     * row is a child index. It matches the adapter position only because all rows fit in the
     * 2000-pixel height without scrolling.
     */
    static TextView text(RecyclerView list, int row, int id) {
        return list.getChildAt(row).findViewById(id);
    }

    static SosContactActivity open() {
        SosContactActivity activity = Robolectric.buildActivity(SosContactActivity.class).setup().get();
        // The pager's adapter can still be null right after setup. list casts it to TabAdapter, so
        // open must wait for it first.
        waitFor(() -> ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter() != null);
        return activity;
    }

    static void assertNumbers(RecyclerView call, String... numbers) {
        // Exactly five rows are expected, and numbers must hold at least five entries or the loop
        // throws.
        assertEquals(5, call.getAdapter().getItemCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(numbers[i], text(call, i, R.id.txtPhoneNo).getText().toString());
            assertEquals("Call", text(call, i, R.id.txtAction).getText().toString());
        }
    }

    @Test
    public void rowsShowTheNumbersOfTheUsersCountryAndCallOrSearchTheMap() throws Exception {
        String token = signIn("soscontact");
        SosContactActivity activity = open();
        RecyclerView call = list(activity, 0);
        // Malaysia's hotline, no number of the user's own, police, ambulance, fire brigade
        assertNumbers(call, "999", "-", "999", "999", "994");
        // Row 2 is police, so its Call action must dial 999 directly with ACTION_CALL.
        text(call, 2, R.id.txtAction).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:999", dial.getDataString());

        RecyclerView direction = list(activity, 1);
        // only police, ambulance and fire brigade have a place to go to
        assertEquals(View.GONE, text(direction, 0, R.id.txtAction).getVisibility());
        assertEquals(View.GONE, text(direction, 1, R.id.txtAction).getVisibility());
        assertEquals(View.VISIBLE, text(direction, 3, R.id.txtAction).getVisibility());
        text(direction, 3, R.id.txtAction).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map intent searches by the localized ambulance label, not by coordinates: geo:0,0
        // with the label as the query.
        assertEquals("geo:0,0?q=" + activity.getString(R.string.Ambulance), map.getDataString());

        JsonObject country = new JsonObject();
        // countryId supplies the value sent as countryCode for the code "ID".
        country.addProperty("countryCode", TestApi.countryId("ID"));
        TestApi.post(token, "user/update", country);
        // A new activity is opened because the one already shown loaded the old country's numbers.
        assertNumbers(list(open(), 0), "112", "-", "110", "118", "113");
    }
}
