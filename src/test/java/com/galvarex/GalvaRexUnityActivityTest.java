/*
 * Drives the Unity-based activity and checks the system state it sets up, along with what it sends
 * to Unity objects, read back as log lines under the player's tag. Start-up makes it full screen,
 * finds the root layout by resource name, creates a default notification channel and registers one
 * network callback. Connectivity changes go through NetworkStateReceiver to a named object. Deep
 * links wait until SetUnityObject names a receiver, a permission request gets one combined answer,
 * and activity results reach each listener in registration order.
 */
package com.galvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalvaRexUnityActivityTest {

    /**
     * Each captured message has the form object.method(argument), as the assertions below compare
     * it.
     */
    static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) messages.add(item.msg);
        return messages;
    }

    @Test public void startGoesFullScreenWithRootLayoutChannelsAndNetworkReceiver() {
        ActivityController<GalvaRexUnityActivity> controller = Robolectric.buildActivity(GalvaRexUnityActivity.class).setup();
        GalvaRexUnityActivity activity = controller.get();

        // Setup registers the activity as UnityPlayer's current activity.
        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        // The root layout is looked up by name at run time, and 0 would mean no such resource
        // exists.
        int rootId = Utilities.GetResourceId("rootLayout");
        assertTrue(rootId != 0);
        assertSame(activity.GetLayout(), activity.findViewById(rootId));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel("default"));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Exactly one callback is registered, which lets the later lines take it with
        // iterator().next().
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());

        // The receiver needs a name before a change is delivered; this part checks only the
        // connected state it keeps.
        NetworkStateReceiver.SetReceiverName("Net");
        shadowOf(cm).getNetworkCallbacks().iterator().next().onAvailable(ShadowNetwork.newInstance(1));
        assertTrue(NetworkStateReceiver.IsConnected());
        controller.pause().stop().destroy();
        // Tearing down the activity leaves the receiver reporting disconnected.
        assertFalse(NetworkStateReceiver.IsConnected());
    }

    @Test public void deepLinkIsStoredUntilSetUnityObjectThenNewLinksGoAtOnce() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("galvarex://open?level=3"));
        GalvaRexUnityActivity activity = Robolectric.buildActivity(GalvaRexUnityActivity.class, launch).setup().get();
        // A link in the launch intent sends nothing while no Unity object is named.
        assertTrue(unityMessages().isEmpty());

        activity.SetUnityObject("Links");
        // Naming the object sends the stored link as its first message.
        assertEquals("Links.OnOpenURL(galvarex://open?level=3)", unityMessages().get(0));

        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("galvarex://shop")));
        // A MAIN intent carries no data, so only the shop link adds a message, which makes two in
        // all.
        activity.onNewIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals(2, unityMessages().size());
        assertEquals("Links.OnOpenURL(galvarex://shop)", unityMessages().get(1));
    }

    /**
     * With no link stored, naming the object still sends OnOpenURL, with an empty argument.
     */
    @Test public void setUnityObjectWithoutLinkSendsEmptyUrl() {
        GalvaRexUnityActivity activity = Robolectric.buildActivity(GalvaRexUnityActivity.class).setup().get();
        activity.SetUnityObject("Links");
        assertEquals("Links.OnOpenURL()", unityMessages().get(0));
    }

    @Test public void permissionsAreCheckedRequestedAndAnsweredToTheListener() {
        GalvaRexUnityActivity activity = Robolectric.buildActivity(GalvaRexUnityActivity.class).setup().get();
        assertFalse(activity.IsPermissionAllowed(Manifest.permission.CAMERA));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(activity.IsPermissionAllowed(Manifest.permission.CAMERA));
        assertFalse(activity.ShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        assertTrue(activity.ShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO));

        activity.SetPermissionsListener("Perms");
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        activity.RequestPermissions(asked);
        // The request code is taken from the recorded request so that the answers below match it;
        // code + 1 is a request the activity never made.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        assertEquals(asked[1], shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);

        int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
        // The answer is true only when every permission is granted. Granted/granted gives true,
        // while granted/denied, denied/granted and an empty result each give false. The call with
        // code + 1 sends nothing, which is why five calls yield four messages.
        activity.onRequestPermissionsResult(code, asked, new int[]{granted, granted});
        activity.onRequestPermissionsResult(code, asked, new int[]{granted, denied});
        activity.onRequestPermissionsResult(code, asked, new int[]{denied, granted});
        activity.onRequestPermissionsResult(code, new String[0], new int[0]);
        activity.onRequestPermissionsResult(code + 1, asked, new int[]{granted});
        List<String> sent = unityMessages();
        assertEquals(4, sent.size());
        assertEquals("Perms.OnPermissionsRequestReturned(true)", sent.get(0));
        assertEquals("Perms.OnPermissionsRequestReturned(false)", sent.get(1));
        assertEquals("Perms.OnPermissionsRequestReturned(false)", sent.get(2));
        assertEquals("Perms.OnPermissionsRequestReturned(false)", sent.get(3));
    }

    @Test public void activityResultsReachEveryListenerInOrder() {
        GalvaRexUnityActivity activity = Robolectric.buildActivity(GalvaRexUnityActivity.class).setup().get();
        List<String> calls = new ArrayList<>();
        // Listeners receive the request code, the result code and the data intent; the second one
        // reads an extra from the data.
        activity.AddActivityResultListener((req, res, data) -> calls.add("first " + req + " " + res));
        activity.AddActivityResultListener((req, res, data) -> calls.add("second " + req + " " + data.getStringExtra("k")));

        Intent started = new Intent(Intent.ACTION_PICK);
        activity.startActivityForResult(started, 42);
        // The result returns through onActivityResult with request code 42 and reaches both
        // listeners in the order they were added.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("k", "v"));

        assertEquals(List.of("first 42 " + Activity.RESULT_OK, "second 42 v"), calls);
    }

    @Test public void networkChangesGoToTheReceiverObject() {
        ActivityController<GalvaRexUnityActivity> controller = Robolectric.buildActivity(GalvaRexUnityActivity.class).setup();
        GalvaRexUnityActivity activity = controller.get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();

        NetworkStateReceiver.SetReceiverName(null);
        callback.onAvailable(ShadowNetwork.newInstance(1)); // before a receiver name: not delivered
        NetworkStateReceiver.SetReceiverName("Net");
        // Each callback sends the current connected state, even when it has not changed. After
        // network 2 comes up, losing network 1 still reports true, and only losing network 2
        // reports false.
        callback.onAvailable(ShadowNetwork.newInstance(2));
        callback.onLost(ShadowNetwork.newInstance(1));
        assertTrue(NetworkStateReceiver.IsConnected());
        callback.onLost(ShadowNetwork.newInstance(2));
        assertFalse(NetworkStateReceiver.IsConnected());

        assertEquals(List.of("Net.OnNetworkConnectivityChanged(true)", "Net.OnNetworkConnectivityChanged(true)",
                "Net.OnNetworkConnectivityChanged(false)"), unityMessages());

        // A recreated activity leaves one callback, and one network coming up sends one message.
        ShadowLog.clear();
        // Recreating the activity replaces the old callback with the new activity's one instead of
        // adding a second.
        controller.recreate();
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        shadowOf(cm).getNetworkCallbacks().iterator().next().onAvailable(ShadowNetwork.newInstance(3));
        assertEquals(List.of("Net.OnNetworkConnectivityChanged(true)"), unityMessages());
        ConnectivityManager.NetworkCallback last = shadowOf(cm).getNetworkCallbacks().iterator().next();
        controller.pause().stop().destroy();
        // Destroy unregisters the callback.
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
        last.onLost(ShadowNetwork.newInstance(3)); // a change already under way when Shutdown ran
        // The late callback is still delivered, as the second message after the one for network 3.
        assertEquals("Net.OnNetworkConnectivityChanged(false)", unityMessages().get(1));
    }
}
