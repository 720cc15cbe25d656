/*
 * Typed get and set helpers over one SharedPreferences file named by PREFS_NAME, which each call
 * opens in private mode from the Context it is given. The setters use apply, which updates the
 * in-memory values at once and writes to disk in the background.
 */
package com.galvarex.sharedpreferencesread;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class Preferencesread extends Application {

    /**
     * All helpers share this one file, so each key name must be unique across types; reading a key
     * with the wrong type's getter throws ClassCastException.
     */
    public static final String PREFS_NAME = "MainActivity";

    public void setPreferenceString(Context context,String key,String value){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key,value);
        editor.apply();
    }

    public String getPreferenceString(Context context,String key){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // A missing key reads as an empty string; the float and int getters likewise default to
        // zero.
        return settings.getString(key, "");
    }

    public void setPreferenceFloat(Context context,String key,float value){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key,value);
        editor.apply();
    }

    public float getPreferenceFloat(Context context,String key){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        return settings.getFloat(key, 0.0f);
    }

    public void setPreferenceInt(Context context,String key,int value){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key,value);
        editor.apply();
    }

    public int getPreferenceInt(Context context,String key){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        return settings.getInt(key, 0);
    }

    public void setPreferenceBool(Context context,String key,boolean value){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key,value);
        editor.apply();
    }

    /**
     * Unlike the other getters, a missing key here reads as true.
     */
    public boolean getPreferenceBool(Context context,String key){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        return settings.getBoolean(key, true);
    }
}
