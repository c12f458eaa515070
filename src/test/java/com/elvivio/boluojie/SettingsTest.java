package com.elvivio.boluojie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvivio.boluojie.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings the app keeps in Prefs survive, and the app's own resources load. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsAreStoredAndDefaultsSet() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("菠萝街", context.getString(R.string.app_name));
        Prefs.init(context);
        assertTrue(Prefs.getBoolean(Prefs.AUTO_LOGIN, false));
        Prefs.putString(Prefs.API, "http://127.0.0.1");
        Prefs.putInt(Prefs.API_PORT, 8080);
        assertEquals("http://127.0.0.1", Prefs.getString(Prefs.API, ""));
        assertEquals(8080, Prefs.getInt(Prefs.API_PORT, 0));
    }
}
