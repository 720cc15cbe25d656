package com.galvarex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.galvarex.notifications.LocalisationReceiver;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class GalvaRexUnityActivity extends MessagingUnityPlayerActivity {

    private final static String TAG = "GalvaRexUnityActivity"; // Logging identifier
    private String unityObject = null; // A Unity Object that will receive messages from the Native Activity
    private static final int PERMISSIONS_REQUEST_CODE = 4563; // Arbitrary value
    private NetworkStateReceiver networkStateReceiver = null;
    private RelativeLayout rootLayout = null;
    private Intent previousIntent = null;

    // Listeners
    private String permissionsListenerObject = null;
    private ArrayList<ActivityResultListener> activityResultListeners = new ArrayList<ActivityResultListener>();
    /**
     * Listeners are never removed, so adding the same one twice makes it run twice per result.
     */
    public void AddActivityResultListener(ActivityResultListener Listener){activityResultListeners.add(Listener);}

    public RelativeLayout GetLayout() {
        return rootLayout;
    }

    private String storedURL = ""; // The Activity stores the link until the unityObject is initialised, then the Unity object pulls it in

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Attempt to make the application full screen and take over the device
        Window mainWindow = getWindow();
        Utilities.HideSystemUI(mainWindow, mainWindow.getDecorView());

        //
        // Container layout added on top of the content view
        //
        rootLayout = new RelativeLayout(this);
        rootLayout.setId(Utilities.GetResourceId("rootLayout"));
        rootLayout.setFocusable(true);
        rootLayout.setFocusableInTouchMode(true);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addContentView(rootLayout, layoutParams);

        // If there's a link that starts the application we'll store it and send it to unity when it needs it
        previousIntent = null;

        // Initialise a receiver for receiving network state changes (receiving an intent for connection change)
        networkStateReceiver = new NetworkStateReceiver();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            LocalisationReceiver.InitialiseNotificationChannels(getApplicationContext());
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        // networkStateReceiver is created in onCreate, so it is never null here.
        networkStateReceiver.Shutdown(); // Ensure the listeners are properly closed.
    }

    @Override protected void onPause() {
        super.onPause();
    }

    // Called when the Activity changes state between Paused, Resumed etc
    @Override protected void onResume() {
        super.onResume();

        // Only open links from an intent that hasn't been handled yet
        Intent currentIntent = this.getIntent();
        // getIntent() returns the same object until setIntent is called, so comparing references
        // is enough to tell a fresh launch intent from a resume after a pause.
        if (currentIntent != previousIntent)
        {
            // This onResume has come from a brand new intent so lets check what it is
            String action = currentIntent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                // This is a deep link that we should be handling to send to Unity
                Uri uri = currentIntent.getData();
                if (unityObject != null) {
                    UnityPlayer.UnitySendMessage(unityObject, "OnOpenURL", uri.toString());
                }
                else {
                    // Store the link until the receiver has been set up, NOT if we're re-sending the same intent
                    storedURL = uri.toString();
                }
            }
        }

        // Dont process the intent twice
        previousIntent = currentIntent;
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        super.onBackPressed();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown");
        return super.onKeyDown(keyCode, event);
    }

    // Listens to incomming intents
    @Override protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        String action = newIntent.getAction();
        // Only ACTION_VIEW intents carry a link; other new intents are ignored here. getIntent()
        // is not updated, so onResume still compares against the launch intent.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = newIntent.getData();
            if (unityObject != null) { UnityPlayer.UnitySendMessage(unityObject, "OnOpenURL", uri.toString()); }
            else { storedURL = uri.toString(); } // Store the link until the receiver has been set up
        }
    }

    // Provides a Unity object for the Activity to send messages too
    public void SetUnityObject(String object) {
        unityObject = object;
        // Always sends, even when no link arrived, in which case the receiver gets an empty
        // string. The stored link is not cleared, so a second call resends it.
        UnityPlayer.UnitySendMessage(unityObject, "OnOpenURL", storedURL); // Give the stored url to the unityObject
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Listeners are called in the order they were added, after the base class has handled the
        // result; every listener sees every request code.
        for(ActivityResultListener l : activityResultListeners) { l.OnActivityResult(requestCode, resultCode, data); }
    }

    // Stores the name of the Unity object that receives OnPermissionsRequestReturned
    // once a permission request has been answered.
    public void SetPermissionsListener(String newPermissionsListener) {
        permissionsListenerObject = newPermissionsListener;
    }

    // checks that the given permission has been granted
    public boolean IsPermissionAllowed(String permission) {
        return (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
    }

    // From the android docs:
    // 'Indicates whether you should show UI with rationale for requesting a permission.
    // You should do this only if you do not have the permission and the context in which
    // the permission is requested does not clearly communicate to the user what would
    // be the benefit from grating this permission'
    public boolean ShouldShowRequestPermissionRationale(String permission) {
        return (ActivityCompat.shouldShowRequestPermissionRationale(this, permission));
    }

    // Request a list of permissions, use 'IsPermissionAllowed' to attain the results
    public void RequestPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST_CODE);
    }

    // Callback from Android's 'requestPermissions' method
    // Forwards the requests to a specified Unity manager instead
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_CODE)
        {
            // Starts false so an empty result array (a cancelled request) reports failure rather
            // than success.
            boolean everythingAccepted = false;
            for(int i : grantResults) {
                // Every grant must succeed; the first denial stops the scan and reports false.
                if (i == PackageManager.PERMISSION_GRANTED) { everythingAccepted = true; }
                else { everythingAccepted = false; break; } // Any failure will denote that we cannot proceed
            }

            // This should point to a method OnPermissionsRequestReturned(String permissionsSuccess) on that listener
            UnityPlayer.UnitySendMessage(permissionsListenerObject, "OnPermissionsRequestReturned", String.valueOf(everythingAccepted));
        }
    }
}
