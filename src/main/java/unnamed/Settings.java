package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads client config properties from a resource and gives access to them.
 */
public class Settings {
	// -------------------------------------------------------------------
	// === Data members ===
	// -------------------------------------------------------------------
	
	/** The properties we use */
	private static Properties properties;

    
    // -------------------------------------------------------------------
	// === Static ===
	// -------------------------------------------------------------------
	
	/**
	 * Loads the config properties from the given resource, unless they
	 * are already loaded.
	 * 
	 * @param config the name of the resource
	 */
	public static void loadConfig(String config) {
		// Locked so concurrent first calls load only once. Later calls return at once, even with a
		// different resource name.
		synchronized(Settings.class) {
			// Check if it's already loaded
			if(properties != null) return;
			
			// Try to load it; the properties are kept only once read, so a failed load is tried again
			final Properties loaded = new Properties();
			try {
				final InputStream in
					= Settings.class.getResourceAsStream(config);
				loaded.load(in);
				in.close();
				properties = loaded;
			} catch(IOException e) {
				// An IOException becomes unchecked and names the resource.
				throw new RuntimeException("Unable to load config properties from "
					+ config + ": " + e);
			}
		}
	}

	/**
	 * Gets the value of the property with the given key as a string.
	 * 
	 * @param key the property to get
	 */
	public static String getString(String key) {
		// loadConfig must run first; before that, properties is null.
		return properties.getProperty(key);
	}

	/**
	 * Gets the value of the property with the given key as an int.
	 * 
	 * @param key the property to get
	 */
	public static int getInt(String key) {
		// A missing or non-numeric value throws NumberFormatException.
		return Integer.parseInt(properties.getProperty(key));
	}
	

	/**
	 * Same as getString.
	 */
	public static String get(String key) {
		return getString(key);
	}

	/** Reads a user preference; see Prefs. */
	public static String getString(String key, String def) {
		return Prefs.getString(key, def);
	}

	/** Reads a user preference; see Prefs. */
	public static boolean getBoolean(String key, boolean def) {
		return Prefs.getBoolean(key, def);
	}

	/** Stores a user preference; see Prefs. */
	public static void setString(String key, String value) {
		Prefs.putString(key, value);
	}

	/** The warning time of the given clock type; see ClockPanel. */
	public static int getWarningTime(int which) {
		return ClockPanel.getWarningTime(which);
	}

	public static void setWarningTime(int which, int value) {
		ClockPanel.setWarningTime(which, value);
	}

	/** The clock flags; see ClockPanel. */
	public static int getClockFlags() {
		return ClockPanel.getClockFlags();
	}

	public static void setClockFlags(int flags) {
		ClockPanel.setClockFlags(flags);
	}

	/** Listens to a user preference; see Prefs. */
	public static void addPropertyListener(String key, java.beans.PropertyChangeListener l) {
		Prefs.addListener(key, l);
	}

	public static void removePropertyListener(String key, java.beans.PropertyChangeListener l) {
		Prefs.removeListener(key, l);
	}
}
