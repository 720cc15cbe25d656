/*
 * Static helpers built around the activity Unity reports as current: looking up app resources by
 * name, checking Google Play Services, keeping the system bars hidden, building storage paths, and
 * checking for or sharing to another app package. Every resource helper resolves an alias with
 * getIdentifier against the current activity's package name and then reads the typed value, so
 * UnityPlayer.currentActivity must already be set before any call. The activity's onCreate relies
 * on HideSystemUI and GetResourceId while building its root layout.
 */
package com.galvarex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class Utilities {
    private final static String TAG = "UnityUtilities";
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Casts the activity Unity reports as current, so a caller gets the custom activity methods;
     * the cast fails if that activity is a different Activity subclass.
     */
    public static GalvaRexUnityActivity GetActivity() {
        return (GalvaRexUnityActivity)UnityPlayer.currentActivity;
    }

    // Checks whether Google Play Services are available, showing an error dialog if resolvable
    public static boolean DoesGooglePlayServicesExist() {
        // Same check with showErrors set, so a resolvable problem brings up the resolution dialog.
        return DoesGooglePlayServicesExist(true);
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. For a user-resolvable error with showErrors
     * set, it shows the dialog tied to request code 9000; otherwise it logs. It returns false in
     * both cases, so a fix made through the dialog is not reflected in this result.
     */
    public static boolean DoesGooglePlayServicesExist(boolean showErrors) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        Activity activity = UnityPlayer.currentActivity;
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);

        if (resultCode == ConnectionResult.SUCCESS) {
            return true; }
        else {
            if (apiAvailability.isUserResolvableError(resultCode) && showErrors) {
                Dialog errorDialog = apiAvailability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST);
                if (errorDialog != null) { errorDialog.show(); }
            }
            else { Log.i(TAG, "This device does not support Google Play Services."); }
            return false;
        }
    }

    /**
     * getIdentifier returns 0 for an unknown alias, and reading id 0 throws
     * Resources.NotFoundException. LocalisationReceiver catches that when it reads
     * "notification_channels" through this method.
     */
    public static String GetStringResource(String alias) {
        Resources res = UnityPlayer.currentActivity.getResources();
        return res.getString(res.getIdentifier(alias, "string", UnityPlayer.currentActivity.getPackageName()));
    }

    public static Drawable GetDrawableResource(String alias) {
        Resources res = UnityPlayer.currentActivity.getResources();
        return res.getDrawable(res.getIdentifier(alias, "drawable", UnityPlayer.currentActivity.getPackageName()));
    }

    public static int GetIntResource(String alias) {
        Resources res = UnityPlayer.currentActivity.getResources();
        return res.getInteger(res.getIdentifier(alias, "integer", UnityPlayer.currentActivity.getPackageName()));
    }

    public static int GetColorResource(String alias) {
        Resources res = UnityPlayer.currentActivity.getResources();
        return res.getColor(res.getIdentifier(alias, "color", UnityPlayer.currentActivity.getPackageName()));
    }

    /**
     * attachToRoot is false, so parent only supplies layout parameters and the caller must add the
     * returned view itself.
     */
    public static View GetLayoutResource(LayoutInflater inflator, ViewGroup parent, String alias) {
        Resources res = UnityPlayer.currentActivity.getResources();
        return inflator.inflate(res.getIdentifier(alias, "layout", UnityPlayer.currentActivity.getPackageName()), parent, false);
    }

    /**
     * Gives null when no child carries the id, including when the alias resolves to 0.
     */
    public static View GetChildView(View parent, String alias) {
        Resources res = UnityPlayer.currentActivity.getResources();
        return parent.findViewById(res.getIdentifier(alias, "id", UnityPlayer.currentActivity.getPackageName()));
    }

    /**
     * Returns 0 when no id resource has this name; onCreate passes "rootLayout" and uses the
     * result as the root layout's view id.
     */
    public static int GetResourceId(String alias) {
        Resources res = UnityPlayer.currentActivity.getResources();
        return res.getIdentifier(alias, "id", UnityPlayer.currentActivity.getPackageName());
    }

    public static int GetXmlId (String alias){
        Resources res = UnityPlayer.currentActivity.getResources();
        return res.getIdentifier(alias, "xml", UnityPlayer.currentActivity.getPackageName());
    }

    // Attempts to fullscreen the window and makes sure we block any attempt to re-show the window title bar
    static void HideSystemUI(final Window mainWindow, final View mainView) {
        // Immersive flags need API 19; older devices fall back to the window fullscreen flag.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Hide the top bar and navigation buttons
            final int uiVisibilityFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            // IMMERSIVE_STICKY with the hide flags lets a swipe show the bars only briefly, and
            // LAYOUT_STABLE with the LAYOUT_* flags keeps content drawn behind them, so the layout
            // does not jump.
            mainView.setSystemUiVisibility(uiVisibilityFlags);

            // If the user moves the navigation bar, re-hide it (and this top bar)
            mainView.setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        // init stores the view and flags and returns the listener, so it can be
                        // built and registered in one expression. Each visibility change, such as
                        // a swipe revealing the bars, reapplies the same flags.
                        View view;
                        int uiVisibilityFlags;
                        @Override
                        public void onSystemUiVisibilityChange(int i) {
                            view.setSystemUiVisibility(uiVisibilityFlags);
                        }

                        public View.OnSystemUiVisibilityChangeListener init(View _view, int _uiVisibilityFlags) {
                            view = _view;
                            uiVisibilityFlags = _uiVisibilityFlags;
                            return this;
                        }
                    }.init(mainView, uiVisibilityFlags) );
        }
        else {
            // Below API 19 just use the fullscreen window flag
            mainWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    // Reads the window attributes and display size; no changes are applied
    public static void SetStandardResolution(Window w) {
        WindowManager.LayoutParams params = w.getAttributes();
        Point size = new Point();
        Display display = w.getWindowManager().getDefaultDisplay();
        display.getSize(size);

        int height = size.y;
        int width = size.x;
    }

    /**
     * Returns the absolute path of the app's internal files directory, or "" if an Error is thrown
     * while reading it.
     */
    public static String GetInternalStoragePath(Activity activity){
        String local = "";

        try
        {
            local = activity.getApplicationContext().getFilesDir().getAbsolutePath();
        }
        catch(Error e)
        {
            Log.i("GetLocalPath: ", " Error");
        }

        return local;
    }

    /**
     * Builds storage root + "/Android/data/" + package + "/files/", e.g. root
     * "/storage/emulated/0" and package p give "/storage/emulated/0/Android/data/p/files/", with a
     * trailing slash. Returns "" when storage is neither mounted nor mounted read-only.
     */
    public static String GetExternalStoragePath (Activity activity){

        String external = "";

        try
        {
            String state = Environment.getExternalStorageState();
            if( Environment.MEDIA_MOUNTED.equals( state ) || Environment.MEDIA_MOUNTED_READ_ONLY.equals( state ) )
            {
                external = Environment.getExternalStorageDirectory().getAbsolutePath();
                // Skips the suffix for an empty root, so the result never becomes a bare relative
                // path.
                if( external.length() > 0)
                {
                    external += "/Android/data/" + activity.getApplicationContext().getPackageName() + "/files/";
                }
            }
        }
        catch(Error e)
        {
            Log.i("GetExternalPath:", " Error");
        }

        return external;
    }

    /**
     * True when either of the two named packages is installed.
     */
    private static boolean IsFacebookInstalled() {
        return (isAppInstalled("com.facebook.android") || isAppInstalled("com.facebook.katana"));
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent, which becomes
     * false; flag 0 asks for no extra info.
     */
    private static boolean isAppInstalled(String uri) {
        try {
            Context context = Utilities.GetActivity().getApplicationContext();
            PackageManager pm = context.getPackageManager();
            pm.getApplicationInfo(uri, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void ShareToFacebook(String content, String imagePath) {
        try {
            List<Intent> shareIntents = new ArrayList<Intent>();
            Intent testIntent = new Intent(Intent.ACTION_SEND);

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT,content);
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imagePath));
            sendIntent.setType("image/png");
            sendIntent.setPackage("com.facebook.katana");
            shareIntents.add(sendIntent);

            // The chooser wraps the first intent; the rest of the list, empty after the remove
            // here, becomes EXTRA_INITIAL_INTENTS.
            Intent chooserIntent = Intent.createChooser(shareIntents.remove(0), "Share");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntents.toArray( new Parcelable[]{} ) );

            Activity activity = Utilities.GetActivity();
            activity.startActivity(chooserIntent);
        }
        catch (Exception e) {
            // Any exception is printed and swallowed, so callers never see a sharing failure.
            e.printStackTrace();
        }
    }
}
