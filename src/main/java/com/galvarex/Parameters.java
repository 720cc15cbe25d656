/*
 * Collects device, build, locale, carrier and app details as strings for the Unity side. Most of
 * it comes from static getters that read android.os.Build or query the current Unity activity's
 * context, and the activity-based getters fall back to fixed defaults when no activity exists or a
 * lookup fails. getDeviceOdin1 passes getAndroidId through a SHA-1 hex digest, using the build
 * fingerprint when no id is found. IsTablet and IsLowMemory classify the device from its screen
 * layout and total memory.
 */
package com.galvarex;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.security.MessageDigest;

public class Parameters {
    public static String getDevice() {
        // Joins model and device code with " - ", so MODEL "M1" and DEVICE "d1" give "M1 - d1".
        return android.os.Build.MODEL+" - "+android.os.Build.DEVICE;
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static String getDeviceShort() {
        return android.os.Build.DEVICE;
    }

    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    public static String getHardware() {
        return android.os.Build.HARDWARE;
    }

    /**
     * Returns the activity's label as resolved by the PackageManager, or "unknown" when there is
     * no activity, no package manager, or the component is not found.
     */
    public static String getAppName() {
        final Activity currentActivity = UnityPlayer.currentActivity;
        if (currentActivity != null) {
            final Context androidContext = currentActivity.getBaseContext();
            final PackageManager packageManager = androidContext.getPackageManager();
            if (packageManager != null) {
                final ActivityInfo activityInfo;
                try {
                    activityInfo = packageManager.getActivityInfo(currentActivity.getComponentName(), 0);
                    return activityInfo.loadLabel(packageManager).toString();
                }
                catch (final PackageManager.NameNotFoundException exception)
                {
                    Log.d("ApplicationParams", "Error getting app name: " + exception.toString());
                }
            }
        }
        return "unknown";
    }

    public static String getAppShortName() {
        final Activity currentActivity = UnityPlayer.currentActivity;
        if (currentActivity != null) {
            return currentActivity.getBaseContext().getPackageName();
        }
        return "unknown";
    }

    public static String getOsVersion() {
        // Joins the kernel version from the os.version property to the build's incremental id, so
        // "4.19.1" and "1234" give "4.19.1_1234".
        return System.getProperty("os.version") + "_" + android.os.Build.VERSION.INCREMENTAL;
    }

    public static String getSdkVersion() {
        return String.valueOf(android.os.Build.VERSION.RELEASE);
    }

    /**
     * The three version getters make the same PackageInfo lookup for this package but read
     * different fields with different defaults: versionName with "0.0.0", versionCode as text with
     * "1", and versionCode as an int with 1.
     */
    public static String getBundleVersion() {
        String app_version = "0.0.0";
        final Activity currentActivity = UnityPlayer.currentActivity;
        if (currentActivity != null) {
            final Context androidContext = currentActivity.getBaseContext();
            try {

                final PackageInfo info = androidContext.getPackageManager().getPackageInfo(
                        currentActivity.getBaseContext().getPackageName(), 0);
                if (info != null) {
                    app_version = info.versionName;
                }
            }
            catch (final PackageManager.NameNotFoundException e) {
                Log.d("ApplicationParams", "Error getting bundle version: "+e.toString());
            }
        }
        return app_version;
    }

    public static String getBundleVersionInternal() {
        String app_version = "1";
        final Activity currentActivity = UnityPlayer.currentActivity;
        if (currentActivity != null) {
            try {
                final Context androidContext = currentActivity.getBaseContext();
                final PackageInfo info = androidContext.getPackageManager().getPackageInfo(
                        currentActivity.getBaseContext().getPackageName(), 0);
                if (info != null) {
                    app_version = String.valueOf(info.versionCode);
                }
            }
            catch (final PackageManager.NameNotFoundException e) {
                Log.d("ApplicationParams", "Error getting bundle version internal: " + e.toString());
            }
        }
        return app_version;
    }

    public static int getBundleVersionInteger() {
        int app_version = 1;
        final Activity currentActivity = UnityPlayer.currentActivity;
        if (currentActivity != null) {
            try {
                final Context androidContext = currentActivity.getBaseContext();
                final PackageInfo info = androidContext.getPackageManager().getPackageInfo(
                        currentActivity.getBaseContext().getPackageName(), 0);
                if (info != null) {
                    app_version = info.versionCode;
                }
            }
            catch (final PackageManager.NameNotFoundException e) {
                Log.d("ApplicationParams", "Error getting bundle version internal: " + e.toString());
            }
        }
        return app_version;
    }

    /**
     * Country code of the default locale, such as "US"; getDefaultLanguage gives the language,
     * such as "en".
     */
    public static String getLocale() {
        return java.util.Locale.getDefault().getCountry();
    }

    public static String getDefaultLanguage() {
        return java.util.Locale.getDefault().getLanguage();
    }

    /**
     * Returns the network operator code, replaced by the SIM operator on CDMA phones with a ready
     * SIM. A null activity throws inside the try and yields the empty string, and any other
     * exception keeps the value read before it.
     */
    public static String getCarrier() {
        String carrier = "";
        final Activity currentActivity = UnityPlayer.currentActivity;
        try {
            final TelephonyManager telephonyManager =(TelephonyManager)currentActivity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            if(telephonyManager != null) {
                carrier = telephonyManager.getNetworkOperator(); // or getSimOperator
                if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                    final int nSimState = telephonyManager.getSimState();
                    if (nSimState == TelephonyManager.SIM_STATE_READY) {
                        carrier = telephonyManager.getSimOperator();
                    }
                }
            }
        }
        catch (final Exception e) {
            Log.d("ApplicationParams", "Error getting carrier: "+e.toString());
        }

        return carrier;
    }

    /**
     * An exception, such as one from the device id lookup, is logged and keeps the value obtained
     * before it; with no activity the empty string is returned.
     */
    public static String getAndroidId() {
        String android_id = "";
        final Activity currentActivity = UnityPlayer.currentActivity;
        if (currentActivity != null) {
            try {
                final Context androidContext = currentActivity.getBaseContext();
                android_id = Settings.Secure.getString(androidContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                // Fall back to the device id for a missing or known-bad shared android id
                if ("9774d56d682e549c".equals(android_id) || android_id == null) {
                    final TelephonyManager telephonyManager = (TelephonyManager) currentActivity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                    android_id = telephonyManager.getDeviceId();
                }

            }
            catch (final Exception exception) {
                Log.d("ApplicationParams", "Error getting androidId: " + exception.toString());
            }
        }
        return android_id;
    }

    /**
     * A null or empty id falls back to Build.FINGERPRINT; otherwise the result is the 40-character
     * lowercase hex SHA-1 of the id, or the raw id if hashing fails.
     */
    public static String getDeviceOdin1() {
        final String androidId = getAndroidId();
        if (androidId != null && !androidId.isEmpty()){
            return SHA1(androidId);
        } else {
            return android.os.Build.FINGERPRINT;
        }

    }

    final private static String SHA1_ALGORITHM = "SHA-1";
    final private static String CHAR_SET = "iso-8859-1";

    /**
     * Hashes the ISO-8859-1 bytes of in_data; that charset encodes each char as one byte, so
     * in_data.length() equals the byte count passed to update.
     */
    private static String SHA1( final String in_data ) {
		try {
			final MessageDigest digest = MessageDigest.getInstance(
					SHA1_ALGORITHM);
			digest.update(in_data.getBytes(CHAR_SET), 0, in_data.length());
			return convertToHex(digest.digest());
		}
		catch (final Exception exception) {
			Log.d("ApplicationParams", "Error generating generating SHA-1" + exception.toString());
		}
		return in_data;
	}

	/**
	 * Writes two lowercase hex digits per byte, high nibble first: 0x3A gives "3a" and -1 gives
	 * "ff", because the & 0x0F after >>> 4 keeps only the high four bits even for negative bytes.
	 */
	private static String convertToHex(final byte[] data) {
		final StringBuffer buf = new StringBuffer();
		int index = 0;
		int half_byte = 0;
		while (index<data.length) {
			half_byte = (data[ index ] >>> 4) & 0x0F;
			int two_half = 0;
			// Runs exactly twice per byte: two_half is 0 and then 1, and the second pass prints
			// the low nibble loaded at the end of the first pass.
			do {
				if ((0 <= half_byte) && (half_byte <= 9)){
					buf.append((char)('0' + half_byte));
				} else {
					buf.append((char)('a' + (half_byte - 10)));
				}
				half_byte = data[ index ] & 0x0F;
			} while(two_half++ < 1);
			index++;
		}
		return buf.toString();
	}

    /**
     * Counts as a tablet only when the screen size class is LARGE or above and the density is
     * above DENSITY_LOW; with no activity it returns false.
     */
    private static boolean IsTablet(){
        boolean is_tablet = false;
        final Activity currentActivity = UnityPlayer.currentActivity;
        if (currentActivity != null) {
            // Masking screenLayout leaves the size class, such as 3 for LARGE or 4 for XLARGE,
            // which is then compared numerically.
            final int deviceSize = currentActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            Log.d("ApplicationParams", "IsTablet() - deviceSize: " + deviceSize + " Configuration.SCREENLAYOUT_SIZE_LARGE: " + Configuration.SCREENLAYOUT_SIZE_LARGE);
            is_tablet = (deviceSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);
            if(is_tablet){
                final android.util.DisplayMetrics displayMetrics = currentActivity.getResources().getDisplayMetrics();
                Log.d("ApplicationParams", "IsTablet() - DisplayMetrics.densityDpi: "+displayMetrics.densityDpi);
                is_tablet = (displayMetrics.densityDpi > android.util.DisplayMetrics.DENSITY_LOW);
            }
            Log.d("ApplicationParams", "IsTablet() - isTablet: "+is_tablet);
        } else {
            Log.d("ApplicationParams", "IsTablet() - called before activity instanciated");
        }
        return is_tablet;
    }

    /**
     * Reads only the first line of /proc/meminfo, taken to be "MemTotal: N kB"; the reader is
     * closed when the check ends.
     */
    private static boolean IsLowMemory(){
        boolean is_low_memory = false;
        int memory_value = 0;
        // If the file cannot be read or the number fails to parse, memory_value stays 0, so the
        // device is treated as low memory.
        try (final java.io.RandomAccessFile reader = new java.io.RandomAccessFile("/proc/meminfo", "r")) {
            final String load = reader.readLine();
            Log.d("ApplicationParams", "IsLowMemory() - "+load);

            // Strips the label and the unit, so "MemTotal:  3809148 kB" becomes "3809148" for
            // parsing.
            final String this_line = load.replace("MemTotal:", "").replace("kB", "").trim();
            try{
                memory_value = Integer.parseInt(this_line);
            } catch(final NumberFormatException exception) {
                Log.d("ApplicationParams", "IsLowMemory() - error parsing: "+this_line+" switching to low_memory");
            }
        } catch (final IOException exception) {
            exception.printStackTrace();
        }
        // Less than 800MB of total memory counts as low memory
        is_low_memory = (memory_value < 800000);
        Log.d("ApplicationParams", "IsLowMemory() - is_low_memory: "+is_low_memory);
        return is_low_memory;
    }
}
