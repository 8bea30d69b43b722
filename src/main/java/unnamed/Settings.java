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
			
			// Try to load it
			properties = new Properties();
			try {
				final InputStream in
					= Settings.class.getResourceAsStream(config);
				properties.load(in);
				in.close();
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
	

}
