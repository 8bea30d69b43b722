/*
 * Part of the stand-in for the online Go server (see StandinServer): one connection.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One client connection: a reader thread hands each frame (u16 length, s16 type, s32 channel,
 * body) to the server; send writes one frame.
 */
public class Client implements Runnable {
    public final StandinServer server;
    private final Socket socket;
    private final OutputStream out;
    public final long nonce = new java.security.SecureRandom().nextLong();
    /** The logged-in account; null until login. */
    public Account account;
    public final Set<Channel> joined = new LinkedHashSet<>();
    private boolean closed;

    public Client(StandinServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.out = socket.getOutputStream();
    }

    public void run() {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            server.hello(this);
            while (true) {
                int len;
                try {
                    len = in.readUnsignedShort();
                } catch (EOFException e) {
                    break;
                }
                short type = in.readShort();
                int channel = in.readInt();
                byte[] body = new byte[len - 8];
                in.readFully(body);
                server.handle(this, type, channel, new DataInputStream(new ByteArrayInputStream(body)));
                if (closed)
                    break;
            }
        } catch (IOException e) {
            // The connection ended.
        } finally {
            close();
            server.disconnected(this);
        }
    }

    /** Writes one frame; a failed write closes the connection. */
    public void send(int type, int channel, Out body) {
        byte[] b = body.toBytes();
        int len = b.length + 8;
        byte[] frame = new byte[len];
        frame[0] = (byte) (len >> 8);
        frame[1] = (byte) len;
        frame[2] = (byte) (type >> 8);
        frame[3] = (byte) type;
        frame[4] = (byte) (channel >> 24);
        frame[5] = (byte) (channel >> 16);
        frame[6] = (byte) (channel >> 8);
        frame[7] = (byte) channel;
        System.arraycopy(b, 0, frame, 8, b.length);
        synchronized (out) {
            try {
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }
    }

    public void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException e) {
            // Already closed.
        }
    }
}
