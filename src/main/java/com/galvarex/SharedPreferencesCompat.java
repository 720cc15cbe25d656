/*
 * Saves an editor's changes with apply when SharedPreferences.Editor has that method, which is
 * looked up once by reflection. Otherwise, or when the reflective call throws, it falls back to
 * commit.
 */
package com.galvarex;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPreferencesCompat
{
    private static final Method sApplyMethod = findApplyMethod();

    private static Method findApplyMethod( )
    {
        Method m = null;
        try {
            m = SharedPreferences.Editor.class.getMethod("apply");
        } catch ( NoSuchMethodException ex ) { }
        
        return m;
    }

    public static void apply( SharedPreferences.Editor editor )
    {
        if ( sApplyMethod != null )
        {
            try {
                sApplyMethod.invoke(editor);
                // The return is skipped when invoke throws either exception, so commit still
                // writes the changes.
                return;
            } catch ( InvocationTargetException ie ) { }
                catch ( IllegalAccessException ile ) { }
        }
        editor.commit( );
    }
}
