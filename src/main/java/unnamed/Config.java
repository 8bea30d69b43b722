package unnamed;

/* This provides convenience functions to obtain configuration values from the
 * properties file in a type-safe manner.
 */
public class Config extends Settings
{
    static
    {
        // Loaded once when the class is first initialised, before any getter can run.
        loadConfig("/org/garbefen/garbefen/config.properties");
    }
    
    /**
     * Same as getString; declared here so that its first use loads the config file.
     */
    public static String get(String key)
    {
        return getString(key);
    }

    /**
     * Same as Settings.getInt; declared here so that its first use loads the config file.
     */
    public static int getInt(String key)
    {
        return Settings.getInt(key);
    }
}
