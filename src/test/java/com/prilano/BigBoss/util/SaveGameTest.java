package com.prilano.BigBoss.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveGameTest
{
    @Test
    public void storesValuesInTheAppPreferencesWithTheirDefaults()
    {
        SaveGame.initialize(RuntimeEnvironment.getApplication());
        SaveGame save = SaveGame.getInstance();

        assertEquals(99, save.loadScore(Extra.EXTRA_ID));
        assertEquals(0, save.loadScore(Extra.EXTRA_FREQ_TIME, 0));
        save.saveScore(Extra.EXTRA_ID, 42);
        assertEquals(42, save.loadScore(Extra.EXTRA_ID));
    }
}
