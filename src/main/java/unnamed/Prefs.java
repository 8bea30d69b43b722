package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The user's preferences, kept across runs in the per-user store of java.util.prefs. Listeners
 * registered on a key hear every change of its value; the new value is the stored text, or null
 * after remove.
 */
public abstract class Prefs {
    /** The node of the application's package; set by init. */
    private static Preferences root;

    /** The node in use: root, or a child of it named by setSubdir. */
    private static Preferences node;

    /** Key to ArrayList of PropertyChangeListener. */
    private static final HashMap listeners = new HashMap();

    /**
     * Uses the preferences of the given class's package.
     */
    public static synchronized void init(Class app) {
        // Both nodes are reset together, so a subdirectory chosen earlier is dropped.
        root = node = Preferences.userNodeForPackage(app);
    }

    /**
     * Keeps the preferences in a child node of the application's node.
     */
    public static synchronized void setSubdir(String subdir) {
        // Before init, the child is made under the fallback root.
        node = root().node(subdir);
    }

    private static synchronized Preferences root() {
        // Used before init, so a fixed fallback node stands in for the package node.
        if (root == null)
            root = node = Preferences.userRoot().node("org/garbefen/cgoban");
        return root;
    }

    private static synchronized Preferences node() {
        // Called so the fallback is set up; that sets node along with root.
        root();
        return node;
    }

    public static String get(String key, String def) {
        return node().get(key, def);
    }

    public static boolean get(String key, boolean def) {
        // Stored text other than true or false, in any letter case, yields def.
        return node().getBoolean(key, def);
    }

    public static int get(String key, int def) {
        // Stored text that does not parse as an int yields def.
        return node().getInt(key, def);
    }

    public static String getString(String key, String def) {
        return get(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return get(key, def);
    }

    public static int getInt(String key, int def) {
        return get(key, def);
    }

    public static float getFloat(String key, float def) {
        return node().getFloat(key, def);
    }

    public static byte[] getBytes(String key, byte[] def) {
        return node().getByteArray(key, def);
    }

    public static void put(String key, String value) {
        Preferences n = node();
        // The old value is read as text, so booleans, ints and floats all compare as strings in
        // changed.
        String old = n.get(key, null);
        // Preferences.put throws NullPointerException on a null value; remove is the way to clear
        // a key.
        n.put(key, value);
        changed(key, old, value);
    }

    public static void put(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    public static void put(String key, int value) {
        put(key, Integer.toString(value));
    }

    public static void putString(String key, String value) {
        put(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public static void putInt(String key, int value) {
        put(key, value);
    }

    public static void putBytes(String key, byte[] value) {
        Preferences n = node();
        String old = n.get(key, null);
        n.putByteArray(key, value);
        // Listeners receive the stored Base64 text, not the byte array.
        changed(key, old, n.get(key, null));
    }

    public static void setBoolean(String key, boolean value) {
        put(key, value);
    }

    public static void setInt(String key, int value) {
        put(key, value);
    }

    public static void setFloat(String key, float value) {
        // Stored as text that getFloat can parse back.
        put(key, Float.toString(value));
    }

    public static void remove(String key) {
        Preferences n = node();
        String old = n.get(key, null);
        n.remove(key);
        // Listeners see null as the new value. Removing a key that was never set notifies nobody.
        changed(key, old, null);
    }

    public static void addListener(String key, PropertyChangeListener l) {
        synchronized (listeners) {
            // One list per key, made on first registration. A listener added twice is called
            // twice.
            ArrayList list = (ArrayList) listeners.get(key);
            if (list == null)
                listeners.put(key, list = new ArrayList());
            list.add(l);
        }
    }

    public static void removeListener(String key, PropertyChangeListener l) {
        synchronized (listeners) {
            ArrayList list = (ArrayList) listeners.get(key);
            if (list != null)
                list.remove(l);
        }
    }

    /**
     * Writes the change to the store and tells the key's listeners, when the value changed.
     */
    private static void changed(String key, String old, String value) {
        try {
            // Every write flushes, even when the value did not change. A failed flush does not
            // stop notification.
            node().flush();
        } catch (BackingStoreException e) {
            // The value stays in memory for this run.
        }
        // Equal texts, null to null included, notify nobody.
        if (old == null ? value == null : old.equals(value))
            return;
        Object[] list;
        synchronized (listeners) {
            ArrayList l = (ArrayList) listeners.get(key);
            if (l == null)
                return;
            // The snapshot lets listeners run outside the lock and add or remove listeners
            // themselves.
            list = l.toArray();
        }
        // The class stands as the event source since Prefs has no instances.
        PropertyChangeEvent e = new PropertyChangeEvent(Prefs.class, key, old, value);
        for (int i = 0; i < list.length; i++)
            ((PropertyChangeListener) list[i]).propertyChange(e);
    }
}
