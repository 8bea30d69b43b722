package unnamed;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.rules.ExternalResource;

import standin.StandinServer;

/**
 * The stand-in server of a test class that logs users in, as its class rule: before the class it
 * sets the client up as the main class does (messages, preferences and the look and feel) and
 * starts the server on a free port; after the class it stops the server.
 */
class StandinFixture extends ExternalResource {
    private final Class<?> test;
    StandinServer server;
    private int port;

    /** The test class names the preferences. */
    StandinFixture(Class<?> test) {
        this.test = test;
    }

    @Override
    protected void before() throws Throwable {
        // Messages, preferences and look and feel are set before the server starts, as the main
        // class does at startup.
        Strings.setFormat(new LocalizedFormat("org.garbefen.cgoban.res.Res", java.util.Locale.US, false));
        Prefs.init(test);
        SwingUtilities.invokeAndWait(() -> {
            try {
                // The look and feel is set on the event thread. A failure is rethrown unchecked
                // from the Runnable.
                UIManager.setLookAndFeel(new CgobanLookAndFeel());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        server = new StandinServer();
        // Port 0 lets the system pick a free port. listen returns the port it bound, which
        // connectTask uses.
        port = server.listen(0);
        server.startInBackground();
    }

    @Override
    protected void after() {
        try {
            server.stop();
        } catch (java.io.IOException e) {
            // after() cannot throw checked exceptions, so the IOException is wrapped.
            throw new RuntimeException(e);
        }
    }

    /** The greeting window's task that logs a user in to this server; the caller starts it. */
    ConnectTask connectTask(Object owner, String name, String password) {
        return new ConnectTask(owner, name, password, (short) 1, new ServerConnection("localhost", port));
    }
}
