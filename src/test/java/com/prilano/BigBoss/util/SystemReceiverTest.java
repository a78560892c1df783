/*
 * Robolectric checks of two app behaviours, read from the shadow application's record of started
 * components. An alarm handed to SystemReceiver starts FreqService only after the login flag is
 * saved as true. Application.openMap starts an ACTION_VIEW geo intent whose coordinates use dots
 * and six decimals.
 */
package com.prilano.BigBoss.util;

import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.prilano.BigBoss.service.FreqService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemReceiverTest {

    @Test
    public void alarmRestartsFreqServiceOnlyWhenSignedIn() {
        Application app = Application.getInstance();
        ShadowApplication shadow = shadowOf(app);
        Intent alarm = new Intent(app, SystemReceiver.class);

        new SystemReceiver().onReceive(app, alarm);
        // This first delivery comes before Extra.PREF_IS_LOGIN is saved, so no service start may
        // be recorded.
        assertNull(shadow.getNextStartedService());

        SaveGame.getInstance().saveBoolean(Extra.PREF_IS_LOGIN, true);
        new SystemReceiver().onReceive(app, alarm);
        assertEquals(FreqService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void openMapShowsTheCoordinatesInADecimalCommaLocale() {
        Locale locale = Locale.getDefault();
        // Germany writes 3,15 with a comma, so the expected dotted URI shows openMap ignores the
        // default locale. The finally restores the default for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            Application.getInstance().openMap(new LatLng(3.15, 101.7));
        } finally {
            Locale.setDefault(locale);
        }
        Intent map = shadowOf(Application.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:0,0?q=3.150000,101.700000", map.getDataString());
    }
}
