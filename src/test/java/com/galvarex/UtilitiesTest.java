/*
 * Covers the static Utilities helpers against a GalvaRexUnityActivity built before each test: the
 * current-activity lookup, the Play services check and its error dialog, resource lookups by name,
 * the hidden system UI, storage paths, and Facebook detection and sharing. Private helpers are
 * reached by reflection, and the package manager and the external storage state are changed
 * through Robolectric shadows to reach each branch.
 */
package com.galvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private GalvaRexUnityActivity activity;

    @Before public void start() {
        activity = Robolectric.buildActivity(GalvaRexUnityActivity.class).setup().get();
    }

    @Test public void playServicesAreMissingAndTheDialogShowsOnlyWhenAsked() {
        assertSame(activity, Utilities.GetActivity());
        // With false, the check reports missing services without showing a dialog; the no-argument
        // form below shows the dialog.
        assertFalse(Utilities.DoesGooglePlayServicesExist(false));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(Utilities.DoesGooglePlayServicesExist());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test public void resourcesAreFoundByName() {
        assertEquals("GalvaRex", Utilities.GetStringResource("app_name"));
        assertNotNull(Utilities.GetDrawableResource("closeicon"));
        assertTrue(Utilities.GetIntResource("google_play_services_version") > 0);
        assertEquals(0x1F000000, Utilities.GetColorResource("common_google_signin_btn_text_dark_disabled"));
        View layout = Utilities.GetLayoutResource(LayoutInflater.from(activity), null, "webview");
        assertTrue(Utilities.GetChildView(layout, "webView") instanceof WebView);
        // An id name resolves to the same id the activity's root layout has, while unknown id and
        // xml names give 0 rather than throwing.
        assertEquals(activity.GetLayout().getId(), Utilities.GetResourceId("rootLayout"));
        assertEquals(0, Utilities.GetResourceId("noSuchId"));
        assertEquals(0, Utilities.GetXmlId("no_such_xml"));
        // A missing string, unlike a missing id, throws NotFoundException, and the test fails if
        // that exception does not come.
        try {
            Utilities.GetStringResource("no_such_string");
            throw new AssertionError("expected NotFoundException");
        } catch (Resources.NotFoundException expected) { }
    }

    @Test public void systemUiIsHiddenAgainWhenItComesBack() {
        View decor = activity.getWindow().getDecorView();
        // After setup the navigation bar is hidden. When the flags are cleared and the change is
        // dispatched, the earlier flag set comes back in full.
        int hidden = decor.getSystemUiVisibility();
        assertTrue((hidden & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(hidden, decor.getSystemUiVisibility());
        // SetStandardResolution is only called here to show that it runs on this window without
        // throwing.
        Utilities.SetStandardResolution(activity.getWindow());
    }

    @Test public void storagePaths() {
        assertEquals(activity.getFilesDir().getAbsolutePath(), Utilities.GetInternalStoragePath(activity));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted, the path is the app package's files folder under Android/data on
        // external storage, with a trailing slash; once storage is removed, the path is the empty
        // string.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/galvarex.com.core/files/",
                Utilities.GetExternalStoragePath(activity));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("", Utilities.GetExternalStoragePath(activity));
    }

    @Test public void facebookIsDetectedAndShareStartsTheChooser() throws Exception {
        Method installed = Utilities.class.getDeclaredMethod("IsFacebookInstalled");
        installed.setAccessible(true);
        // IsFacebookInstalled flips to true only after a package named com.facebook.katana is
        // installed into the shadow package manager.
        assertFalse((Boolean) installed.invoke(null));
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        assertTrue((Boolean) installed.invoke(null));

        Method share = Utilities.class.getDeclaredMethod("ShareToFacebook", String.class, String.class);
        share.setAccessible(true);
        // Sharing starts a chooser that wraps an intent pinned to the Facebook package and typed
        // image/png, with the text as EXTRA_TEXT and the path turned into a file URI as
        // EXTRA_STREAM.
        share.invoke(null, "High score!", "/sdcard/shot.png");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", send.getPackage());
        assertEquals("image/png", send.getType());
        assertEquals("High score!", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("file:///sdcard/shot.png", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }
}
