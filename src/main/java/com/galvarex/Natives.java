/*
 * Keeps a static reference to the base activity and a set of private static entry points, most of
 * which forward to that activity, to StoredValues or to the platform. initialise must run before
 * the feed entry points, which use the activity without a check. Entry points from LaunchMoreGames
 * on skip their work while the reference is null, as it is before initialise and after CleanUp.
 */
package com.galvarex;

import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

public class Natives {
    /**
     * The only state here: set by initialise, cleared by CleanUp, and returned as is by
     * getBaseActivity.
     */
    private static BaseActivity _BaseActivity;

    public static void initialise(BaseActivity act)
    {
        _BaseActivity = act;
    }

    public static BaseActivity getBaseActivity() {
        return _BaseActivity;
    }

    public static void CleanUp()
    {
    	_BaseActivity = null;
    }




    //--------------------------------------------------------------------------------------------------
    // Natives
    //--------------------------------------------------------------------------------------------------
    //Stats
    private static void LaunchDashboard()
    {
    }
    private static void SubmitScore( long score, String leaderboardName) { }
    private static void UnlockAchievement( String achievementName) { }
    private static boolean IsAchievementUnlocked(String achievementName) { return false; }

    //Feeds
    private static void ShowGameFeed()
    {
        Logger.msg("Showing GameFeed");
        getBaseActivity().showGameFeed();
    }

    private static void HideGameFeed()
    {
        Logger.msg("Hiding GameFeed");
        getBaseActivity().hideGameFeed();
    }


    //Storage
    private static int GetStoredInt(String field)
    {
        // Each storage accessor passes the field name straight to the StoredValues method of the
        // same name, so defaults and persistence are whatever StoredValues does.
        return StoredValues.GetStoredInt(field);
    }
    private static void SetStoredInt(String field, int val)
    {
        StoredValues.SetStoredInt(field, val);
    }

    private static float GetStoredFloat(String field)
    {
        return StoredValues.GetStoredFloat(field);
    }
    private static void SetStoredFloat(String field, float val)
    {
        StoredValues.SetStoredFloat(field, val);
    }

    private static boolean GetStoredBool(String field)
    {
        return StoredValues.GetStoredBool(field);
    }
    private static void SetStoredBool(String field, boolean val)
    {
    	StoredValues.SetStoredBool(field, val);
    }
    private static String GetStoredString(String field)
    {
    	return StoredValues.GetStoredString(field);
    }
    private static void SetStoredString(String field, String val)
    {
    	StoredValues.SetStoredString(field, val);
    }
    private static long GetStoredLongLong(String field)
    {
    	// LongLong values are carried as a Java long, 64 bits signed.
    	return StoredValues.GetStoredLongLong(field);
    }
    private static void SetStoredLongLong(String field, long val)
    {
    	StoredValues.SetStoredLongLong(field, val);
    }

    // Cleanup
    private static void RemoveStoredValue(String field)
    {
        StoredValues.RemoveStoredValue(field);
    }

   // Misc
    private static String GetDefaultLocale() {
        // Only the language code of the default locale, such as "en" for an English (United
        // States) locale, without the country.
        return Locale.getDefault().getLanguage();
    }

    // More Games
    private static void LaunchMoreGames() {
        // Called before initialise or after CleanUp, this and the entry points below do nothing.
        if (_BaseActivity != null) {
            _BaseActivity.launchMoreGames();
        }
    }

    // WebView
    private static void LoadWebViewURL(String url) {
        if (_BaseActivity != null) {
            _BaseActivity.loadWebViewURL(url);
        }
    }
    private static void LaunchWebView() {
        if (_BaseActivity != null) {
            _BaseActivity.launchWebView();
        }
    }
    
    private static void QuitApp() {
        if ( _BaseActivity != null ) {
            _BaseActivity.quitApp();
        }
    }
    
    // misc
    private static void OpenURL(String url) {
        if (_BaseActivity != null) {
            // Hands the address to whatever app handles ACTION_VIEW for it, started from the
            // activity.
            Uri uri = Uri.parse(url);
            Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
            _BaseActivity.startActivity(myIntent);
        }
    }

    private static void OpenUpgradeURL() {
        if (_BaseActivity != null) {
            // Nothing opens when upgradeURL is the empty string; otherwise it is viewed the same
            // way OpenURL does.
            if (!"".equals(BaseActivity.upgradeURL)) {
                Uri uri = Uri.parse(BaseActivity.upgradeURL);
                Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
                _BaseActivity.startActivity(myIntent);
            }
        }
    }
            
    
}
