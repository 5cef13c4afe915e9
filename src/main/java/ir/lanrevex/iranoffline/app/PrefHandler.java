/*
 * A lazily created singleton whose getters and setters fetch the SharedPreferences file again from
 * Application.applicationContext on every call. That context must therefore be set before the
 * first read or write.
 */
package ir.lanrevex.iranoffline.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, in one SharedPreferences file named Constantss.KEY_APP_PREFERENCES_NAME.
 */
public class PrefHandler {

	private static PrefHandler instance;

	/**
	 * The first call creates the one instance; it holds no state of its own.
	 */
	public static PrefHandler getInstance() {
		if (instance == null)
			instance = new PrefHandler();
		return instance;
	}

	private SharedPreferences prefs() {
		return Application.applicationContext.getSharedPreferences(Constantss.KEY_APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public int getInt(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	/**
	 * apply() writes to disk in the background, but a following getInt on the same file already
	 * sees the new value, which the activity tests rely on between pause and resume.
	 */
	public void setPreference(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	public void setPreference(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}
}
