package com.prilano.BigBoss.util;

import android.content.Intent;

import com.prilano.BigBoss.service.FreqService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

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
        assertNull(shadow.getNextStartedService());

        SaveGame.getInstance().saveBoolean(Extra.PREF_IS_LOGIN, true);
        new SystemReceiver().onReceive(app, alarm);
        assertEquals(FreqService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
    }
}
