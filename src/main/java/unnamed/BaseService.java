package unnamed;

import java.net.URL;

public abstract class BaseService {
    private static BaseService instance;

    static {
        // Tries the two named classes in order. The first that loads and instantiates becomes the
        // instance; any Throwable moves on to the next. If neither works, the instance stays null.
        for (int p = 0; ; ++p) {
            try {
                Class own;
                if (p == 0)
                    own = Class.forName("unnamed.SingleInstanceHandler");
                else if (p == 1)
                    own = Class.forName("unnamed.JnlpBrowserLauncher");
                else
                    break;
                instance = (BaseService)own.newInstance();
            } catch (Throwable t) {
                instance = null;
            }
            if (instance != null)
                break;
        }
    }

    public static boolean isInstalled() {
        return instance != null;
    }

    public static boolean isUrlSupported(URL url) {
        return instance == null ? false : instance.supportsUrl(url);
    }

    public abstract boolean supportsUrl(URL url);

    public static boolean canHandle(StateListener l) {
        // Unlike isUrlSupported, this requires an installed instance.
        return instance.supportsEvent(l);
    }

    public boolean supportsEvent(StateListener l) {
        return false;
    }

    /** Same as isInstalled. */
    public static boolean isAvailable() {
        return isInstalled();
    }

    /** Same as isInstalled: documents go to the installed service. */
    public static boolean isWebBrowserSupported() {
        return isInstalled();
    }

    /** Same as isUrlSupported: shows the document through the installed service. */
    public static boolean showDocument(URL url) {
        return isUrlSupported(url);
    }

    /**
     * Hands later launches' arguments to the listener; false when the service cannot.
     */
    public static boolean register(BoardListener l) {
        return instance.registerListener(l);
    }

    public boolean registerListener(BoardListener l) {
        return false;
    }
}
