/*
 * Checks AlertView inside a GalvaRexUnityActivity under Robolectric: which dialog button sends
 * which index to the object and method given to Initialise, when the dialog closes, and how the
 * display-always flag keeps it up. Messages are read back through
 * GalvaRexUnityActivityTest.unityMessages in the order they were sent.
 */
package com.galvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertViewTest {
    private AlertView alert;

    @Before public void start() {
        Robolectric.buildActivity(GalvaRexUnityActivity.class).setup();
        alert = new AlertView();
        alert.Initialise("Alerts", "OnButton");
    }

    /**
     * Clicks a button on the newest dialog and idles the main looper so the reply and dismissal
     * finish before the assertions.
     */
    private AlertDialog press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test public void threeButtonsSendTheirIndexAndCloseTheDialog() {
        alert.Show("Title", "Message", "OK", "Later", "Never", false);
        assertTrue(alert.IsVisible());
        assertEquals("Later", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).getText());
        // With three buttons, the neutral one carries the first sub-button and sends 1, the
        // negative one the second and sends 2, and the positive one sends 0; each press closes the
        // dialog.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(alert.IsVisible());

        alert.Show("Title", "Message", "OK", "Later", "Never", false);
        press(DialogInterface.BUTTON_NEGATIVE);
        alert.Show("Title", "Message", "OK", "Later", "Never", false);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Alerts.OnButton(1)", "Alerts.OnButton(2)", "Alerts.OnButton(0)"), GalvaRexUnityActivityTest.unityMessages());
    }

    @Test public void aLoneSubButtonReportsOne() {
        alert.Show("Title", "Message", "OK", "Cancel", null, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With one sub-button the neutral button is hidden, and the sub-button sits on the
        // negative button and sends 1.
        assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("Alerts.OnButton(1)"), GalvaRexUnityActivityTest.unityMessages());
    }

    @Test public void displayAlwaysKeepsItUpUntilHide() {
        assertFalse(alert.IsVisible());
        // Hiding before any dialog is shown returns without error.
        alert.Hide();
        alert.Show("Title", "Message", "OK", null, null, true);
        // With display-always set, pressing still sends 0, but the dialog stays up until Hide.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(alert.IsVisible());
        alert.Hide();
        assertFalse(alert.IsVisible());
        assertEquals(List.of("Alerts.OnButton(0)"), GalvaRexUnityActivityTest.unityMessages());
    }
}
