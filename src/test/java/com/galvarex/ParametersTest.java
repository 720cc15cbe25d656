/*
 * Checks the static Parameters getters against the device and app facts that Robolectric supplies,
 * with a GalvaRexUnityActivity built before each test. The carrier and Android id tests change the
 * shadowed TelephonyManager and the secure settings between calls to show which source each getter
 * prefers. The private tablet and memory checks are reached by reflection through callPrivate.
 */
package com.galvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ParametersTest {
    private Activity activity;

    @Before public void start() {
        activity = Robolectric.buildActivity(GalvaRexUnityActivity.class).setup().get();
    }

    /**
     * Only finds methods declared with no parameters and invokes them with a null receiver, so the
     * target has to be static.
     */
    static Object callPrivate(Class<?> type, String name) throws Exception {
        Method method = type.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(null);
    }

    static String sha1(String text) throws Exception {
        // Hashes the ISO-8859-1 bytes and formats the digest as 40 lowercase hex digits. The %040x
        // pattern pads with leading zeros, which BigInteger alone would drop whenever the first
        // byte is below 0x10.
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("ISO-8859-1"));
        return String.format("%040x", new BigInteger(1, digest));
    }

    @Test public void deviceAndAppFacts() {
        // The device string is expected to be the model and the device name joined by a spaced
        // hyphen.
        assertEquals(Build.MODEL + " - " + Build.DEVICE, Parameters.getDevice());
        assertEquals(Build.MANUFACTURER, Parameters.getManufacturer());
        assertEquals("GalvaRex", Parameters.getAppName());
        assertEquals("galvarex.com.core", Parameters.getAppShortName());
        assertEquals("1.0.0", Parameters.getBundleVersion());
        assertEquals("1", Parameters.getBundleVersionInternal());
        assertEquals(1, Parameters.getBundleVersionInteger());
        // With France as the default locale, getLocale yields the country code FR and
        // getDefaultLanguage the language code fr.
        Locale.setDefault(Locale.FRANCE);
        assertEquals("FR", Parameters.getLocale());
        assertEquals("fr", Parameters.getDefaultLanguage());
    }

    @Test public void carrierComesFromTheNetworkOrTheReadySimOnCdma() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The network and SIM operators are set to different codes so each assertion shows which
        // one getCarrier took: the network operator by default, and the SIM operator once the
        // phone type is CDMA and the SIM is ready.
        shadowOf(tm).setNetworkOperator("31026");
        shadowOf(tm).setSimOperator("44010");
        assertEquals("31026", Parameters.getCarrier());
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        assertEquals("44010", Parameters.getCarrier());
    }

    @Test public void androidIdFallsBackToTheDeviceIdAndOdinHashesIt() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", Parameters.getAndroidId());
        String odin = Parameters.getDeviceOdin1();
        assertTrue(odin.matches("[0-9a-f]{40}"));
        // getDeviceOdin1 equals the SHA-1 of the Android id as computed by sha1 above.
        assertEquals(sha1("a1b2c3"), odin);

        // With this ANDROID_ID value and READ_PHONE_STATE granted, getAndroidId returns the
        // telephony device id instead.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("356938035643809");
        assertEquals("356938035643809", Parameters.getAndroidId());

        // With neither a device id nor an ANDROID_ID, getDeviceOdin1 returns Build.FINGERPRINT as
        // it is, unhashed.
        shadowOf(tm).setDeviceId(null);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        assertEquals(Build.FINGERPRINT, Parameters.getDeviceOdin1());
    }

    @Test public void tabletNeedsALargeScreenAndLowMemoryIsUnder800MB() throws Exception {
        // The qualifiers switch the screen configuration: normal is not a tablet, xlarge at mdpi
        // is one, and xlarge at ldpi is not, so both size and density count.
        RuntimeEnvironment.setQualifiers("normal");
        assertFalse((Boolean) callPrivate(Parameters.class, "IsTablet"));
        RuntimeEnvironment.setQualifiers("xlarge-mdpi");
        assertTrue((Boolean) callPrivate(Parameters.class, "IsTablet"));
        RuntimeEnvironment.setQualifiers("xlarge-ldpi");
        assertFalse((Boolean) callPrivate(Parameters.class, "IsTablet"));

        // The expected value comes from the first line of the host's /proc/meminfo with every
        // non-digit stripped, a figure in kB. IsLowMemory must match whether that figure is below
        // 800000.
        String total = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D", "");
        assertEquals(Long.parseLong(total) < 800000, callPrivate(Parameters.class, "IsLowMemory"));
    }
}
