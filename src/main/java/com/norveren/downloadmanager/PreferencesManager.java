package com.norveren.downloadmanager;

import java.util.prefs.Preferences;

/**
 * Manages all user and system preferences for MacDM.
 * 
 */
public class PreferencesManager implements Constants {

	private Preferences userPrefs = null;
	private Preferences systemPrefs = null;

	public PreferencesManager() {
		userPrefs = Preferences.userNodeForPackage(getClass());
		// Both nodes are keyed by this class's package, so every class in the package shares them.
		systemPrefs = Preferences.systemNodeForPackage(getClass());

		if (getSystemPreference(UNIQUE_IDENTIFIER) == null) {
			// Written only once per system node; later constructions find the first value and keep
			// it, stored as a decimal string of milliseconds.
			setSystemPreference(UNIQUE_IDENTIFIER, System.currentTimeMillis());
		}
	}
	
	/**
	 * @return The String preference for the specified key if it exists, returns null if it doesn't.
	 */
	public String getUserPreference(String key) {
		return userPrefs.get(key, null);
	}
	
	/**
	 * @return The String preference for the specified key if it exists, returns the specified default
	 * value defaultValue if it doesn't.
	 * 
	 * If the preference doesn't exist it is created with the key and defaultValue as provided.
	 */
	public String getUserPreference(String key, String defaultValue) {
		// See if the preference exists
		if (getUserPreference(key) == null) {
			setUserPreference(key, defaultValue);
		}
		return getUserPreference(key);
	}
	
	/**
	 * @return The String representation of the boolean preference for the specified key if it exists, 
	 * returns the specified String representation of the default value defaultValue if it doesn't.
	 * 
	 * If the preference doesn't exist it is created with the key and defaultValue as provided.
	 */
	public String getUserPreference(String key, boolean defaultValue) {
		// See if the preference exists
		if (getUserPreference(key) == null) {
			setUserPreference(key, defaultValue);
		}
		return getUserPreference(key);
	}
	
	/**
	 * @return The String representation of the integer preference for the specified key if it exists, 
	 * returns the specified String representation of the default value defaultValue if it doesn't.
	 * 
	 * If the preference doesn't exist it is created with the key and defaultValue as provided.
	 */
	public String getUserPreference(String key, int defaultValue) {
		// See if the preference exists
		if (getUserPreference(key) == null) {
			// Reading with a default also writes it, so getUserPreference("checkInterval", 5)
			// stores and returns "5" on first use, and later reads return whatever is stored.
			setUserPreference(key, defaultValue);
		}
		return getUserPreference(key);
	}

	/**
	 * Set the preference specified by key to the String value.
	 */
	public void setUserPreference(String key, String value) {
		// Preferences.put throws IllegalArgumentException when the key or value exceeds
		// MAX_KEY_LENGTH or MAX_VALUE_LENGTH, which is why the catalog is trimmed before it is
		// stored.
		userPrefs.put(key, value);
	}
	
	/**
	 * Set the preference specified by key to the boolean value.
	 */
	public void setUserPreference(String key, boolean value) {
		// Booleans are stored as "true" or "false", the exact strings callers compare against.
		setUserPreference(key, String.valueOf(value));
	}
	
	/**
	 * Set the preference specified by key to the int value.
	 */
	public void setUserPreference(String key, int value) {
		setUserPreference(key, String.valueOf(value));
	}

	/**
	 * @see #getUserPreference(String)
	 */
	public String getSystemPreference(String key) {
		return systemPrefs.get(key, null);
	}
	
	/**
	 * @see #setUserPreference(String, String)
	 */
	public void setSystemPreference(String key, String value) {
		systemPrefs.put(key, value);
	}
	
	/**
	 * @see #setUserPreference(String, String)
	 */
	public void setSystemPreference(String key, long value) {
		setSystemPreference(key, String.valueOf(value));
	}
}
