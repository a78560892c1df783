/*
 * Checks ReportPageActivity's send button on a report about a friend who raised a PANIC: text that
 * is only whitespace is refused with a toast and the screen stays open, then real text is sent and
 * the screen closes with a success toast.
 */
package com.prilano.BigBoss.activity;

import android.widget.EditText;

import com.prilano.BigBoss.GuardianFixture;
import com.prilano.BigBoss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ReportPageActivityTest {

    @Test
    public void refusesAnEmptyReportThenSendsOne() {
        GuardianFixture me = new GuardianFixture();
        me.friend("Alice").raise("PANIC", 3.1, 101.6);
        ReportPageActivity activity = Robolectric.buildActivity(ReportPageActivity.class, GuardianFixture.fromSheet(2)).setup().get();
        EditText content = activity.findViewById(R.id.reportContent);

        // Three spaces count as empty, so the check works on trimmed text.
        content.setText("   ");
        activity.findViewById(R.id.send).performClick();
        assertEquals(activity.getString(R.string.report_message_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        content.setText("She is near the north gate");
        activity.findViewById(R.id.send).performClick();
        // The send goes through the server, so the test waits for the activity to finish before it
        // reads the toast.
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
    }
}
