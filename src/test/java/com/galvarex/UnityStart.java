/*
 * Launches with one deep link, sets the Unity receiver names, shows an AlertView and presses its
 * positive button, then prints every message collected by GalvaRexUnityActivityTest.unityMessages;
 * it asserts nothing.
 */
package com.galvarex;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The Unity plug-in's start: Android launches GalvaRexUnityActivity with a deep link, then this
 * does what Unity's C# scripts do and prints what Unity received.
 * Run: mvn -q test -Dtest=UnityStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStart {
    @Test public void run() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("galvarex://open?level=3"));
        GalvaRexUnityActivity activity = Robolectric.buildActivity(GalvaRexUnityActivity.class, link).setup().get();

        activity.SetUnityObject("DeepLinks");
        NetworkStateReceiver.SetReceiverName("Network");
        System.out.println("Parameters.getAppName: " + Parameters.getAppName());
        System.out.println("NetworkStateReceiver.IsConnected: " + NetworkStateReceiver.IsConnected());

        AlertView alert = new AlertView();
        // Dialogs and OnAlertButton name the Unity object and the method that the alert's button
        // press is reported to.
        alert.Initialise("Dialogs", "OnAlertButton");
        alert.Show("Welcome", "Play now?", "Play", "Later", null, false);
        // The latest dialog is the one Show just opened. Idling the main looper lets any work the
        // click posted to the main thread finish before the messages are printed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Unity received:");
        for (String message : GalvaRexUnityActivityTest.unityMessages()) System.out.println("  " + message);
    }
}
