/*
 * Typed read and write helpers over one private SharedPreferences file named "settings"; every
 * method opens it through getPreferences, so all keys share that one file. Reads check contains
 * first, so a missing key yields false, 0, "" or, for getLong, null, and every write commits with
 * apply.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper{
	public static boolean getBoolean(Context context, String key){
		SharedPreferences sharedPreferences = getPreferences(context);
		boolean value = false;
		// A key stored under another type makes getBoolean throw ClassCastException; the same
		// holds for the other typed getters.
		if (sharedPreferences.contains(key))
			value = sharedPreferences.getBoolean(key, false);
		return value;
	}

	public static int getInt(Context context, String key){
		SharedPreferences sharedPreferences = getPreferences(context);
		int n = 0;
		if (sharedPreferences.contains(key))
			n = sharedPreferences.getInt(key, 0);
		return n;
	}

	/**
	 * Returns a boxed Long so callers can tell a missing key, null, from a stored 0.
	 */
	public static Long getLong(Context context, String key){
		SharedPreferences sharedPreferences = getPreferences(context);
		if (sharedPreferences.contains(key))
			return sharedPreferences.getLong(key, 0);
		return null;
	}

	public static String getString(Context context, String key){
		SharedPreferences sharedPreferences = getPreferences(context);
		String string = "";
		if (sharedPreferences.contains(key))
			string = sharedPreferences.getString(key, "");
		return string;
	}

	/**
	 * The stored value whatever its type, or null for a missing key.
	 */
	public static Object getValue(Context context, String key){
		return getPreferences(context).getAll().get(key);
	}

	public static SharedPreferences getPreferences(Context context){
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static void putBoolean(Context context, String key, boolean value){
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putBoolean(key, value);
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// read right after this sees the new value.
		editor.apply();
	}

	public static void putInt(Context context, String key, int value){
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putInt(key, value);
		editor.apply();
	}

	/**
	 * value is unboxed for putLong, so passing null throws NullPointerException.
	 */
	public static void putLong(Context context, String key, Long value){
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putLong(key, value);
		editor.apply();
	}

	public static void putString(Context context, String key, String value){
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(key, value);
		editor.apply();
	}
}
