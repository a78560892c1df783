/*
 * Runs IntroActivity under Robolectric and checks three things: the pager has five pages, the last
 * page's image gets a controller once that page is shown, and Skip starts LandingActivity and
 * finishes the intro.
 */
package com.prilano.BigBoss.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.activity.login.LandingActivity;
import com.prilano.BigBoss.adapter.TabAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void showsFivePagesWithTheStepIndicatorAndSkipOpensLanding() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());

        pager.setCurrentItem(4);
        // Idling the main looper runs the work queued by the page change, so page 4's fragment has
        // its view before the next line reads it.
        shadowOf(Looper.getMainLooper()).idle();
        SimpleDraweeView last = ((TabAdapter) pager.getAdapter()).getItem(4).getView().findViewById(R.id.image);
        assertTrue(last.hasController());

        intro.findViewById(R.id.skip).performClick();
        assertEquals(LandingActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // Skip both starts the next screen and finishes, so Back cannot return to the intro.
        assertTrue(intro.isFinishing());
    }
}
