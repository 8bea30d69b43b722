package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The transport to the server. connect returns null on success or a message for the user; the
 * streams must be used by one thread each.
 */
public abstract class Options {
    public abstract String connect();

    public abstract InputStream getInputStream();

    public abstract OutputStream getOutputStream();

    public abstract void close();

    /** Stops sending while still receiving; without a way to do so the transport is closed. */
    public void shutdownOutput() {
        // Subclasses that can half-close override this; this default stops receiving as well.
        close();
    }
}
