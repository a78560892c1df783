/*
 * Checks that feedback made only of spaces is refused on the spot with the screen left open. Real
 * text is sent, and the screen closes with a success toast once the server answers.
 */
package com.prilano.BigBoss.activity.settings;

import android.widget.EditText;

import com.prilano.BigBoss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.prilano.BigBoss.SettingsTestSupport.user;
import static com.prilano.BigBoss.TestApi.signIn;
import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void feedbackIsSentAndEmptyRefused() {
        signIn(user("Critic"));
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        EditText content = activity.findViewById(R.id.reportContent);
        // Spaces alone count as empty; the refusal is local, so the toast can be read straight
        // after the click.
        content.setText("   ");
        activity.findViewById(R.id.send).performClick();
        assertEquals(activity.getString(R.string.feedback_empty_message), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        content.setText("Great app");
        activity.findViewById(R.id.send).performClick();
        // Sending is asynchronous; finishing marks the reply.
        waitFor(() -> activity.isFinishing());
        assertEquals(activity.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
    }
}
