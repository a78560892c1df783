/*
 * Checks the About screen: its version label, and that the link starts WebViewActivity with the
 * about-us title and page address as extras.
 */
package com.prilano.BigBoss.activity.settings;

import android.content.Intent;
import android.widget.TextView;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.activity.WebViewActivity;
import com.prilano.BigBoss.util.Extra;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionAndOpensTheAboutPage() {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        // The expected label is a literal and must follow the app's version.
        assertEquals("V 1.0.6", ((TextView) activity.findViewById(R.id.versionCodeName)).getText().toString());
        activity.findViewById(R.id.visitUrl).performClick();
        // Robolectric records the started intent instead of launching it, so the extras can be
        // read directly.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(activity.getString(R.string.about_us), next.getStringExtra(Extra.EXTRA_TITLE));
        assertEquals("https://www.vehicle-app.example/about-us/", next.getStringExtra(Extra.EXTRA_URL));
    }
}
