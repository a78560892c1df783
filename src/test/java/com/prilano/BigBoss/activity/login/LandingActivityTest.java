/*
 * Checks that the landing screen's sign-up button opens the sign-up screen. The test builds the
 * activity under Robolectric, clicks the button, and compares the class name of the intent the
 * click queued.
 */
package com.prilano.BigBoss.activity.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.prilano.BigBoss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    @Test
    public void leadsToSignUp() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.btnSignUp).performClick();
        assertEquals(SignUpActivity.class.getName(),
                shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }
}
