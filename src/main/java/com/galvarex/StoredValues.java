/*
 * Gives native code static, typed access to a single SharedPreferences object through a singleton.
 * getInstance must run first. Until then, and after CleanUp, the getters return 0, 0.0f, false or
 * an empty string, and the setters and remove do nothing. Every write commits at once, and the
 * per-instance methods are synchronized.
 */
package com.galvarex;

import android.content.SharedPreferences;

public class StoredValues 
{
	// ================================================================================
	// Members
	// ================================================================================
	private static StoredValues 	sv = null;
	private SharedPreferences		mPreferences;
	
	// ================================================================================
	// Constructors
	// ================================================================================
	public static synchronized StoredValues getInstance(SharedPreferences p)
	{
		// Only the first call's preferences are kept. Later calls return the existing instance and
		// ignore p.
		if(sv==null)
		{
			StoredValues.sv = new StoredValues(p);
		}
		
		return StoredValues.sv;
	}

	private StoredValues(SharedPreferences p) 
	{
		mPreferences = p;
	}
	
	public static void CleanUp()
	{
		// Only the static reference is dropped, so a later getInstance builds a new instance.
		StoredValues.sv = null;
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		mPreferences = null;
		super.finalize();
	}
	
	// ================================================================================
	// public static access points
	// ================================================================================
	
	// get a stored Int
	private synchronized int _GetStoredInt( String name )
	{
		// The preference is read twice, once for the log and once for the result.
		Logger.msg("GetStoredInt(" + name + ") = " + mPreferences.getInt( name, 0 ));
		// A missing key gives 0. Android's getInt throws ClassCastException when the key holds a
		// value of another type.
		return mPreferences.getInt( name, 0 );
	}
	
	public static int GetStoredInt( String name )
	{
		// With no instance, the result is 0, which cannot be told apart from a stored 0.
		int value = 0;
		if(sv != null)
			value = sv._GetStoredInt(name);
		return value;
	}

	// set a stored Int
	private synchronized void _SetStoredInt( String name, int value )
	{
		Logger.msg("SetStoredInt(" + name + ") = " + value);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt( name, value );
		// commit writes synchronously, and it returns a success flag that is ignored here.
		editor.commit();
	}
	
	public static void SetStoredInt( String name, int value )
	{
		if(sv != null)
			sv._SetStoredInt(name,value);
	}
	
	// get a stored float
	private synchronized float _GetStoredFloat( String name )
	{
		Logger.msg("GetStoredFloat(" + name + ") = " + mPreferences.getFloat( name, 0.0f ));
		// A missing key gives 0.0f. Android throws ClassCastException when the key holds a value
		// of another type.
		return mPreferences.getFloat( name, 0.0f );
	}
	
	public static float GetStoredFloat( String name )
	{
		float value = 0.0f;
		if(sv != null)
			value = sv._GetStoredFloat(name);
		return value;
	}
	
	// set a stored float
	private synchronized void _SetStoredFloat( String name, float value )
	{
		Logger.msg("SetStoredFloat(" + name + ") = " + value);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putFloat( name, value );
		editor.commit();
	}
	
	public static void SetStoredFloat( String name, float value )
	{
		if(sv != null)
			sv._SetStoredFloat(name,value);
	}
	
	// get a stored bool
	private synchronized boolean _GetStoredBool( String name )
	{
		Logger.msg("GetStoredBool(" + name + ") = " + mPreferences.getBoolean( name, false ));
		// A missing key gives false, just as it does when no instance exists.
		return mPreferences.getBoolean( name, false );
	}
	
	public static boolean GetStoredBool( String name )
	{
		boolean value = false;
		if(sv != null)
			value = sv._GetStoredBool(name);
		return value;
	}
	
	private synchronized void _SetStoredBool( String name, boolean value )
	{
		Logger.msg("SetStoredBool(" + name + ") = " + value);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean( name, value );
		editor.commit();
	}
	
	public static void SetStoredBool( String name, boolean value )
	{
		if(sv != null)
			sv._SetStoredBool(name,value);
	}
	
	// get a stored string
	private synchronized String _GetStoredString( String name )
	{
		Logger.msg("GetStoredString(" + name + ") = " + mPreferences.getString( name, "" ));
		// A missing key gives an empty string.
		return mPreferences.getString( name, "" );
	}
	
	public static String GetStoredString( String name )
	{
		String value = "";
		if(sv != null)
			value = sv._GetStoredString(name);
		return value;
	}

	private synchronized void _SetStoredString( String name, String value )
	{
		Logger.msg("SetStoredString(" + name + ") = " + value);
		SharedPreferences.Editor editor = mPreferences.edit();
		// In Android, putting a null string acts the same as removing the key.
		editor.putString( name, value );
		editor.commit();
	}
	
	public static void SetStoredString( String name, String value )
	{
		if(sv != null)
			sv._SetStoredString(name,value);
	}

	// get a stored long long (64bit value)
	private synchronized long _GetStoredLongLong( String name )
	{
		Logger.msg("GetStoredLongLong(" + name + ") = " + mPreferences.getLong( name, 0 ));
		// The literal 0 is widened to a long default. Values above the int range, for example
		// 5000000000, are kept in full.
		return mPreferences.getLong( name, 0 );
	}
	
	public static long GetStoredLongLong( String name )
	{
		long value = 0;
		if(sv != null)
			value = sv._GetStoredLongLong(name);
		return value;
	}

	// set a stored long long (64bit value)
	private synchronized void _SetStoredLongLong( String name, long value )
	{
		Logger.msg("SetStoredLongLong(" + name + ") = " + value);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong( name, value );
		editor.commit();
	}
	
	public static void SetStoredLongLong( String name, long value )
	{
		if(sv != null)
			sv._SetStoredLongLong(name,value);
	}

	// removes a stored value.
	private synchronized void _RemoveStoredValue( String name )
	{
		SharedPreferences.Editor editor = mPreferences.edit();
		// Removing a key that does not exist changes nothing, but it still commits.
		editor.remove( name );
		editor.commit();
	}
	
	public static void RemoveStoredValue( String name )
	{
		if(sv != null)
			sv._RemoveStoredValue(name);
	}
	
}// StoredValues
