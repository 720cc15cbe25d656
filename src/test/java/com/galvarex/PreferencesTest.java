/*
 * Round-trips typed values through Preferencesread on a GalvaRexUnityActivity, and checks that
 * SharedPreferencesCompat.apply stores an editor's change in a plain SharedPreferences file.
 */
package com.galvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.galvarex.sharedpreferencesread.Preferencesread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test public void typedValuesRoundTripWithDefaultsForMissingKeys() {
        Activity activity = Robolectric.buildActivity(GalvaRexUnityActivity.class).setup().get();
        Preferencesread prefs = new Preferencesread();
        // Missing keys give an empty string, 0, 0.0f and, for booleans, true.
        assertEquals("", prefs.getPreferenceString(activity, "name"));
        assertEquals(0, prefs.getPreferenceInt(activity, "level"));
        assertEquals(0.0f, prefs.getPreferenceFloat(activity, "volume"), 0f);
        assertTrue(prefs.getPreferenceBool(activity, "sound"));

        prefs.setPreferenceString(activity, "name", "Rex");
        prefs.setPreferenceInt(activity, "level", 12);
        prefs.setPreferenceFloat(activity, "volume", 0.75f);
        prefs.setPreferenceBool(activity, "sound", false);
        assertEquals("Rex", prefs.getPreferenceString(activity, "name"));
        assertEquals(12, prefs.getPreferenceInt(activity, "level"));
        assertEquals(0.75f, prefs.getPreferenceFloat(activity, "volume"), 0f);
        assertFalse(prefs.getPreferenceBool(activity, "sound"));
        // Reading the private file named MainActivity directly shows that Preferencesread keeps
        // its values there; the default of -1 would fail the check if the key were absent.
        assertEquals(12, activity.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getInt("level", -1));
    }

    @Test public void applyStoresTheEditorsChanges() {
        Activity activity = Robolectric.buildActivity(GalvaRexUnityActivity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences("compat", Context.MODE_PRIVATE);
        // The value can be read from the same SharedPreferences instance as soon as apply returns.
        SharedPreferencesCompat.apply(prefs.edit().putString("k", "v"));
        assertEquals("v", prefs.getString("k", null));
    }
}
