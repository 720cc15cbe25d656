/*
 * Collects device and app facts into a 16-entry String array, one slot per constant of a local
 * class. The values come from android.os.Build, the default locale, the clock, the package manager
 * and the Android ID. The version name and Android ID slots need BaseActivity's instance and stay
 * null without it. The Odin1 slot is the SHA-1 of the Android ID as lowercase hex, or the build
 * fingerprint when there is no ID, and set entries are trimmed before the array is returned.
 */
package com.galvarex;

import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.format.DateFormat;

import java.security.MessageDigest;
import java.util.Date;
import java.util.Locale;

public class SIFDeviceInfo {

    /**
     * Each char maps to exactly one byte in this charset, so the byte count equals text.length(),
     * which SHA1 passes to update as the length.
     */
    private static final String CHAR_SET= "iso-8859-1";
    private static final String SHA1_ALGORITHM = "SHA-1";

    private static String[] GetSystemInformation()
    {
        // Slot positions are fixed by these constants; SYSINFO_COUNT is one past the last and
        // sizes the array, so a new slot needs the next free index and COUNT raised by one.
        class SystemInformation
        {
            public static final int SYSINFO_OS_VERSION      = 0;
            public static final int SYSINFO_VERSION_INCREMENT = 1;
            public static final int SYSINFO_SDK_VERSION     = 2;
            public static final int SYSINFO_DEVICE          = 3;
            public static final int SYSINFO_MODEL           = 4;
            public static final int SYSINFO_FINGERPRINT     = 5;
            public static final int SYSINFO_COUNTRY         = 6;
            public static final int SYSINFO_DATE_TIME       = 7;
            public static final int SYSINFO_VERSION_NAME    = 8;
            public static final int SYSINFO_ODIN1           = 9;
            public static final int SYSINFO_UDID            = 10;
            public static final int SYSINFO_MANUFACTURER    = 11;
            public static final int SYSINFO_BRAND           = 12;
            public static final int SYSINFO_HARDWARE        = 13;
            public static final int SYSINFO_APP_TAGS        = 14;
            public static final int SYSINFO_ADB_ATTACHED    = 15;
            public static final int SYSINFO_COUNT           = 16;
            
        }

        String[] sysInfo = new String[SystemInformation.SYSINFO_COUNT];
        
        sysInfo[SystemInformation.SYSINFO_OS_VERSION] = System.getProperty("os.version");
        sysInfo[SystemInformation.SYSINFO_VERSION_INCREMENT] = android.os.Build.VERSION.INCREMENTAL;
        // SDK level as decimal text, such as "21".
        sysInfo[SystemInformation.SYSINFO_SDK_VERSION] = String.valueOf(android.os.Build.VERSION.SDK_INT);
        sysInfo[SystemInformation.SYSINFO_DEVICE] = android.os.Build.DEVICE;
        sysInfo[SystemInformation.SYSINFO_MODEL] = android.os.Build.MODEL;
        sysInfo[SystemInformation.SYSINFO_FINGERPRINT] = android.os.Build.FINGERPRINT;

        // Country code of the default locale, such as "US"; empty when the locale names no
        // country.
        sysInfo[SystemInformation.SYSINFO_COUNTRY] = Locale.getDefault().getCountry();
        // The HH pattern gives a 24-hour clock.
        sysInfo[SystemInformation.SYSINFO_DATE_TIME] = DateFormat.format("dd-MM-yyyy HH:mm", new Date()).toString();

        if( BaseActivity.getInstance() != null )
        {
            try {
                sysInfo[SystemInformation.SYSINFO_VERSION_NAME] = BaseActivity.getInstance()
                        .getBaseContext()
                        .getPackageManager()
                        .getPackageInfo( BaseActivity.getInstance().getBaseContext().getPackageName(), 0 )
                        .versionName;

            } catch (PackageManager.NameNotFoundException e) {
                // If the package cannot be found the slot still gets a value, "0.0.0", rather than
                // null.
                sysInfo[SystemInformation.SYSINFO_VERSION_NAME] = "0.0.0";
            }
        }

        // Like the version name block above, the device id is left null when there is no activity
        // instance.
        String deviceId = BaseActivity.getInstance() == null ? null : Settings.Secure.getString( BaseActivity.getInstance().getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        sysInfo[SystemInformation.SYSINFO_UDID] = deviceId;
        // The raw ID sits in the UDID slot and its hash in the Odin1 slot.
        sysInfo[SystemInformation.SYSINFO_ODIN1] = GetDeviceOdin1( deviceId );

        sysInfo[SystemInformation.SYSINFO_MANUFACTURER] = android.os.Build.MANUFACTURER;
        sysInfo[SystemInformation.SYSINFO_BRAND] =  android.os.Build.BRAND;
        sysInfo[SystemInformation.SYSINFO_HARDWARE] = android.os.Build.HARDWARE;
        
        sysInfo[SystemInformation.SYSINFO_APP_TAGS] = android.os.Build.TAGS;
        
        // ADB state is always reported as not attached
        int adbAttached = 0;

        sysInfo[SystemInformation.SYSINFO_ADB_ATTACHED] = String.valueOf( adbAttached );
        
        // Null slots are left alone; every other slot loses leading and trailing whitespace.
        for( int i = 0; i < SystemInformation.SYSINFO_COUNT; i++ )
        {
            if( sysInfo[i] != null && sysInfo[i] != "" )
                sysInfo[i] = sysInfo[i].trim();
        }
        
        return sysInfo;
    }

    private static String GetDeviceOdin1( String DeviceId )
    {
        if( DeviceId != null && !DeviceId.isEmpty() )
        {
            return SHA1( DeviceId );
        }
        else
        {
            return android.os.Build.FINGERPRINT;
        }

    }
    private static String SHA1( String text ) 
    { 
        // Starts as the input, so if the digest fails for any reason the exception is ignored and
        // the text comes back unhashed.
        String retval = text;
        try
        {
            MessageDigest md = MessageDigest.getInstance( SHA1_ALGORITHM );
            md.update( text.getBytes( CHAR_SET ), 0, text.length() ); 
            // SHA-1 gives 20 bytes, which become 40 hex characters.
            retval = convertToHex( md.digest() ); 
        }
        catch( Exception e )
        {
        }
        
        return retval;
    }

    private static String convertToHex( byte[] data )
    { 
        StringBuffer buf = new StringBuffer();
        for( int i = 0; i < data.length; i++ )
        { 
            // High nibble first: the byte is sign-extended, so & 0x0F after >>> 4 keeps bits 4-7
            // only. Byte 0xA7 (-89) gives 10, written 'a', then 7, written '7': "a7".
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0; 
            // Runs exactly twice per byte: two_halfs++ < 1 is true after the first pass (0 < 1)
            // and false after the second (1 < 1).
            do
            { 
                if( (0 <= halfbyte) && (halfbyte <= 9) ) 
                    buf.append( (char) ('0' + halfbyte) ); 
                else 
                    buf.append( (char) ('a' + (halfbyte - 10)) );
                
                halfbyte = data[i] & 0x0F; 
            } while( two_halfs++ < 1 ); 
        } 
        return buf.toString(); 
    }
}
