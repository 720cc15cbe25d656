package com.galvarex;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

        System.out.println("Unity received:");
        for (String message : GalvaRexUnityActivityTest.unityMessages()) System.out.println("  " + message);
    }
}
