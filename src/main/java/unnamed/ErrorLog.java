/*
 * Runs one login on a daemon thread. It connects through options, reads a hello frame carrying a
 * nonce and the server's key, and sends the login. A -3 reply makes it refuse; any other reply is
 * read as the user, and then it opens the main window on the Swing thread and passes every later
 * frame to the context until the stream ends or fails. Subclasses build the windows through the
 * abstract hooks. onEvent, registered on the context and on the user, turns session events into
 * tabs and dialogs. Every ending path runs on the Swing thread.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * The session task: connects, logs in, builds the session through the hooks SessionFactory
 * supplies, opens the main window and reads the server's frames until the connection ends.
 * Its event source fires 88 (with the server's text) when the login is refused and 87 when the
 * task is over, whatever the reason. The static log reports uncaught errors.
 */
public abstract class ErrorLog implements BoardListener {
    /** Fired on the Swing thread. */
    public static final int REFUSED = 88, ENDED = 87;

    private final String name;
    private final String password;
    private final short env;
    private final Options options;
    private final EventSource events = new EventSource();
    /**
     * context is set once the hello frame is read; connection and list are set only when the main
     * window opens.
     */
    private AppContext context;
    private Connection connection;
    private ItemMenuBuilder list;
    /**
     * Makes end fire ENDED at most once.
     */
    private boolean ended = false;

    public ErrorLog(String name, String password, short env, Options options) {
        this.name = name;
        this.password = password;
        this.env = env;
        this.options = options;
    }

    /** Reports an error that nothing else caught. */
    public static void log(Throwable t) {
        if (t != null)
            t.printStackTrace();
    }

    public abstract AppContext createSession(String name, String password, short env, long serverId, Revision renderer, Options prefs);

    public abstract void openWindow(ProjectRecord record, MainFrame frame, AppContext context);

    public abstract RoomPanel createRoom(Session session, AppContext context, Connection connection, ItemMenuBuilder list);

    public abstract void openGame(NodeListener game);

    public abstract void handleNotice(Entry notice);

    public abstract ItemMenuBuilder createList();

    public abstract ItemAction createWatcher(AppContext context);

    public abstract CounterPanel createGameFactory(Counter counter);

    public EventSource getEventSource() {
        return events;
    }

    public AppContext getContext() {
        return context;
    }

    public Connection getConnection() {
        return connection;
    }

    /** Runs the session on its own thread. */
    public void start() {
        // The thread is named after the user and is a daemon, so it does not keep the JVM alive.
        Thread t = new Thread(new Runnable() {
            public void run() {
                runSession();
            }
        }, "session " + name);
        t.setDaemon(true);
        t.start();
    }

    private void runSession() {
        // connect returns an error text, or null on success; an error text is shown as a refusal.
        String error = options.connect();
        if (error != null) {
            refuse(error);
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(options.getInputStream()));
            Frame hello = Frame.read(in);
            // The first frame must exist and be of type -1; otherwise the EOFException ends the
            // task without logging.
            if (hello == null || hello.type != -1)
                throw new EOFException();
            DataInputStream h = hello.body();
            // The hello body holds a long nonce, then two byte arrays each prefixed by a short
            // length, read as non-negative numbers and passed on as modulus and exponent.
            long nonce = h.readLong();
            byte[] n = new byte[h.readShort()];
            h.readFully(n);
            byte[] e = new byte[h.readShort()];
            h.readFully(e);

            context = createSession(name, password, env, nonce, new SwingDispatcher(), options);
            context.send(loginPacket(nonce, new BigInteger(1, n), new BigInteger(1, e)));

            Frame reply = Frame.read(in);
            if (reply == null)
                throw new EOFException();
            // A -3 reply carries one byte, skipped here, and then the text that is shown.
            if (reply.type == -3) {
                DataInputStream r = reply.body();
                r.readByte();
                options.close();
                refuse(r.readUTF());
                return;
            }
            // Any other reply holds the user in its wire form.
            final Author self = context.readUser(reply.body());
            context.setUser(self);
            // invokeAndWait blocks this thread until the window and listeners exist, so no further
            // frame is passed on before then.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    openMainWindow();
                }
            });
            for (Frame f; (f = Frame.read(in)) != null;)
                context.receive(f.type, f.channel, f.body);
        } catch (Exception e) {
            // An IOException is how the connection normally ends and is not logged; any other
            // exception is logged, including failures of invokeAndWait.
            if (!(e instanceof IOException))
                log(e);
        }
        options.close();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Once the main window is open, ending goes through context.end; otherwise end
                // fires ENDED directly.
                if (context != null && connection != null)
                    context.end();
                else
                    end();
            }
        });
    }

    /** 1: UTF name, short env, short len, the password sealed with the server's key (len 0: guest). */
    private Packet loginPacket(long nonce, BigInteger modulus, BigInteger exponent) {
        Packet p = new Packet((short) 1);
        p.writeUTF(name);
        p.writeShort(env);
        if (password == null) {
            p.writeShort(0);
        } else {
            byte[] pw = password.getBytes(StandardCharsets.UTF_8);
            // The plain block is one byte 1, the nonce in 8 big-endian bytes, then the UTF-8
            // password: data[1] takes bits 63..56 and data[8] bits 7..0.
            byte[] data = new byte[9 + pw.length];
            data[0] = 1;
            for (int i = 0; i < 8; i++)
                data[1 + i] = (byte) (nonce >> (56 - 8 * i));
            System.arraycopy(pw, 0, data, 9, pw.length);
            // The modulus size in whole bytes, rounded up: a 1024-bit modulus gives 128.
            int len = (modulus.bitLength() + 7) / 8;
            p.writeShort(len);
            p.write(ModPowPadder.modPowPadded(exponent, modulus, data, len));
        }
        return p;
    }

    private void openMainWindow() {
        // list must exist before this object listens to the context, because OPEN_ROOM passes it
        // to createRoom.
        createWatcher(context);
        list = createList();
        context.addListener(this);
        connection = new Connection(context);
        connection.pack();
        connection.setVisible(true);
        connection.initAll();
        // A change of the user's own state (level, recent games, auto-refresh) fires 0 on the user.
        context.getUser().addListener(this);
    }

    /**
     * On the Swing thread, REFUSED is fired before ENDED, and only then is the error dialog shown.
     */
    private void refuse(final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                events.fireEvent(REFUSED, text);
                end();
                new ErrorDialog(text);
            }
        });
    }

    private void end() {
        if (!ended) {
            ended = true;
            events.fireEvent(ENDED);
        }
    }

    /** What the session asks the windows to show (AppContext.OPEN_* and the end). */
    public void onEvent(Event e) {
        switch (e.type) {
        case 0:
            // Type 0 comes from the user's own listener and redraws everything in the main window.
            connection.refreshAll();
            break;
        case AppContext.OPEN_ROOM:
            connection.addTab(createRoom((Session) e.data, context, connection, list), true);
            break;
        case AppContext.OPEN_CHAT:
            connection.addTab(new ChatPanel((ChatModel) e.data, context, connection), true);
            break;
        case AppContext.OPEN_GAME:
            openGame((NodeListener) e.data);
            break;
        case AppContext.OPEN_DETAILS:
            openWindow((ProjectRecord) e.data, connection, context);
            break;
        case AppContext.OPEN_LIST:
            connection.addTab(createGameFactory((Counter) e.data), true);
            break;
        case AppContext.OPEN_NOTICE:
            handleNotice((Entry) e.data);
            break;
        case AppContext.MESSAGE:
            BoardView.routeEvent(e, connection);
            break;
        case AppContext.BYE:
            new ActionRequest(Strings.getMessage(-903340802), (String) e.data, 1, null);
            break;
        case AppContext.HISTORY:
            // An empty history opens no dialog; the dialog gets its own copy of the list.
            if (!((List) e.data).isEmpty())
                new HistoryDialog(connection, new java.util.ArrayList((List) e.data), context);
            break;
        case AppContext.RECENT_GAMES:
            connection.updateRecentGames(context.getRecentGames());
            break;
        // The session is closed: the main window goes and ENDED fires.
        case AppContext.CLOSED:
            connection.dispose();
            end();
            break;
        }
    }

    /** One frame: u16 length (header included), s16 type, s32 channel, body. */
    static final class Frame {
        final short type;
        final int channel;
        final byte[] body;

        Frame(short type, int channel, byte[] body) {
            this.type = type;
            this.channel = channel;
            this.body = body;
        }

        DataInputStream body() {
            return new DataInputStream(new ByteArrayInputStream(body));
        }

        /** The next frame, or null at the end of the stream. */
        static Frame read(DataInputStream in) throws IOException {
            // A stream ending at a frame boundary returns null; ending inside a frame throws, as
            // readFully does.
            int len;
            try {
                len = in.readUnsignedShort();
            } catch (EOFException e) {
                return null;
            }
            short type = in.readShort();
            int channel = in.readInt();
            // The length counts the 8 header bytes (2 + 2 + 4), so a length of 20 leaves a 12-byte
            // body.
            byte[] body = new byte[len - 8];
            in.readFully(body);
            return new Frame(type, channel, body);
        }
    }
}
