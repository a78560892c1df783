package com.prilano.BigBoss.activity.soscontact;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.adapter.TabAdapter;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.util.Extra;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.prilano.BigBoss.HomeTestSupport.*;
import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SosContactActivityTest {

    /** The list of the given tab, laid out. */
    static RecyclerView list(SosContactActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(tab);
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 2000);
        return ((TabAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.recycler_view);
    }

    static TextView text(RecyclerView list, int row, int id) {
        return list.getChildAt(row).findViewById(id);
    }

    @Test
    public void rowsShowTheNumbersAndCallOrSearchTheMap() throws Exception {
        User user = new User();
        user.setCallHotline("999");
        user.setCallPolice("112");
        user.setCallHospital("991");
        user.setCallFireStation("994");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SosContactActivity.class)
                .putExtra(Extra.EXTRA_USER_OBJECT, user);
        SosContactActivity activity = Robolectric.buildActivity(SosContactActivity.class, intent).setup().get();

        RecyclerView call = list(activity, 0);
        assertEquals(5, call.getAdapter().getItemCount());
        String[] numbers = {"999", "-", "112", "991", "994"};
        for (int i = 0; i < 5; i++) {
            assertEquals(numbers[i], text(call, i, R.id.txtPhoneNo).getText().toString());
            assertEquals("Call", text(call, i, R.id.txtAction).getText().toString());
        }
        text(call, 2, R.id.txtAction).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:112", dial.getDataString());

        RecyclerView direction = list(activity, 1);
        // only police, ambulance and fire brigade have a place to go to
        assertEquals(View.GONE, text(direction, 0, R.id.txtAction).getVisibility());
        assertEquals(View.GONE, text(direction, 1, R.id.txtAction).getVisibility());
        assertEquals(View.VISIBLE, text(direction, 3, R.id.txtAction).getVisibility());
        text(direction, 3, R.id.txtAction).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:0,0?q=" + activity.getString(R.string.Ambulance), map.getDataString());
    }

    @Test
    public void withoutUserTheSignedInUserIsLoaded() throws Exception {
        signIn("soscontact");
        SosContactActivity activity = Robolectric.buildActivity(SosContactActivity.class).setup().get();
        waitFor(() -> ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter() != null);
        RecyclerView call = list(activity, 0);
        assertEquals(5, call.getAdapter().getItemCount());
        // the server keeps no SOS numbers for a new user
        assertEquals("-", text(call, 0, R.id.txtPhoneNo).getText().toString());
    }
}
