package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * A socket connection to the server.
 */
public class ServerConnection extends Options {
    
    // Server address, connection streams and socket
    private String host;
    private int port;
    private InputStream input;
    private OutputStream output;
    private Socket socket;

    /**
     * Construct a server connection using default parameters.
     */
    public ServerConnection() {
        this(Config.get("defaultHost"), Config.getInt("defaultPort"));
    }

    /**
     * Construct a server connection with the given host and port.
     * @param host The host name; replaced by the default host when an
     *             override host is configured.
     * @param port The port number.
     */
    public ServerConnection(String host, int port) {
        if (Config.get("overrideHost") != null)
            host = Config.get("defaultHost");
        this.host = host;
        this.port = port;
    }

    /**
     * Connect to the server.
     * @return null on success, otherwise a message describing the error.
     */
    public String connect() {
        // Locking on this keeps connect and close from interleaving, since close takes the same
        // lock; a blocking connect also holds close off until it ends.
        synchronized(this) {
            try {
                socket = new Socket(host, port);
                socket.setKeepAlive(false);
                // Streams are attached only after the socket connects and keep-alive is set.
                attachStreams(socket);
                return null;
            } catch (UnknownHostException e) {
                return Strings.formatMessageWith(2031923665, host);
            } catch (ConnectException e) {
                return Strings.formatMessageWith(2031923678, host);
            } catch (NoRouteToHostException e) {
                return Strings.formatMessageWith(2031923668, host);
            } catch (IOException e) {
                Object[] args = { e.getMessage(), host };
                // getMessage can be null; toString always yields at least the class name for the
                // message.
                if (args[0] == null)
                    args[0] = e.toString();
                // Releases a socket left open when setKeepAlive or attachStreams threw after the
                // connect succeeded.
                close();
                return Strings.formatMessage(2031923653, args);
            }
        }
    }

    /**
     * Attach the input/output streams for the given socket.
     * @param  s  The socket to use.
     */
    public void attachStreams(Socket s) throws IOException {
        output = s.getOutputStream();
        input = s.getInputStream();
    }

    /**
     * Signal to the host that this client has nothing more to say, but can
     * still receive messages.
     */
    public void shutdownOutput() {
        try {
            if (socket != null)
                socket.shutdownOutput();
        } catch (IOException e) {
            super.shutdownOutput();
        }
    }

    /**
     * Close the socket to the server.
     */
    public void close() {
        synchronized(this) {
            // Once socket is null, further calls do nothing.
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                    System.err.println ("Exception " + e +
                                        " while closing.");
                }
                // Fields are cleared even when close threw, so the stream getters return null
                // afterwards.
                socket = null;
                input = null;
                output = null;
            }
        }
    }

    /*
     * Return a reference to the socket input stream.  You must ensure that all
     * read operations on this stream are performed synchronously.
     */
    public InputStream getInputStream() { return input; }

    /*
     * Return a reference to the socket output stream.  You must ensure that all
     * write operations on this stream are performed synchronously.
     */
    public OutputStream getOutputStream() { return output; }

}
