/*
 * STAND-IN for the online Go server, which cannot be had here. It is a small in-memory server that
 * speaks the client's own protocol (stubs/PROTOCOL.md): hello and login (an RSA key made
 * at start seals the password), accounts made at first password login, guests, sign out, rooms,
 * room and private chat, user details and pictures, friend/ignore lists, stored messages, server
 * statistics, recent games and admin requests. The game side (challenges, games) is the optional
 * class standin.Games (GamePart).
 *
 * Start: java -cp <compiled stubs/java> standin.StandinServer [port [webPort]]   (port 2379)
 * Admin account made at start: name "admin", password "admin4" (level 4).
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandinServer {
    public static final int DEFAULT_PORT = 2379;
    public static final String ADMIN_NAME = "admin", ADMIN_PASSWORD = "admin4";

    private final BigInteger modulus, publicExponent, privateExponent;
    private int nextId = 1;
    public final Map<Integer, Channel> channels = new HashMap<>();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final List<Room> rooms = new ArrayList<>();
    public final List<Directory> directories = new ArrayList<>();
    public final GlobalList[] globalLists = new GlobalList[3];
    public final List<Client> clients = new ArrayList<>();
    public final Stats stats = new Stats();
    /** The game side, or null when standin.Games is absent. */
    public GamePart games;
    private final Map<String, Talk> talks = new HashMap<>();
    private ServerSocket serverSocket;

    public static class Stats {
        public final long start = System.currentTimeMillis();
        public int logins, guestLogins, chatLines, privateLines, frames, adminRequests;
    }

    public StandinServer() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        modulus = ((RSAPublicKey) pair.getPublic()).getModulus();
        publicExponent = ((RSAPublicKey) pair.getPublic()).getPublicExponent();
        privateExponent = ((RSAPrivateKey) pair.getPrivate()).getPrivateExponent();
        String[] names = { "Lobby", "Free Play", "Teaching" };
        for (int i = 0; i < names.length; i++) {
            directories.add(new Directory(this, i));
            Room r = new Room(this, names[i], i, i == 0 ? 2 : 0);
            rooms.add(r);
        }
        for (int i = 0; i < 3; i++)
            globalLists[i] = new GlobalList(this, i);
        Account admin = new Account(ADMIN_NAME, ADMIN_PASSWORD, nextId++, false, 4);
        accounts.put(admin.key(), admin);
        rooms.get(0).owners.add(admin);
        try {
            games = (GamePart) Class.forName("standin.Games").getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            games = null;
        }
        if (games != null)
            games.start(this);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandinServer s = new StandinServer();
        if (args.length > 1)
            WebStandin.start(Integer.parseInt(args[1]));
        System.out.println("stand-in server on port " + s.listen(port));
        s.acceptLoop();
    }

    /** Binds the port (0 = any free one) and returns it. */
    public int listen(int port) throws IOException {
        serverSocket = new ServerSocket(port);
        return serverSocket.getLocalPort();
    }

    public void acceptLoop() {
        try {
            while (true) {
                Socket s = serverSocket.accept();
                Client c = new Client(this, s);
                synchronized (this) {
                    clients.add(c);
                }
                Thread t = new Thread(c, "client");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // Closed.
        }
    }

    /** Runs the accept loop on a daemon thread (for tests). */
    public void startInBackground() {
        Thread t = new Thread(this::acceptLoop, "accept");
        t.setDaemon(true);
        t.start();
    }

    public void stop() throws IOException {
        serverSocket.close();
        synchronized (this) {
            for (Client c : new ArrayList<>(clients))
                c.close();
        }
    }

    public synchronized int addChannel(Channel ch) {
        int id = nextId++;
        channels.put(id, ch);
        return id;
    }

    public synchronized void removeChannel(Channel ch) {
        channels.remove(ch.id);
    }

    public synchronized int newId() {
        return nextId++;
    }

    // ------------------------------------------------------------------ login

    void hello(Client c) {
        c.send(-1, 0, new Out().l(c.nonce).s(magnitude(modulus).length).raw(magnitude(modulus))
                .s(magnitude(publicExponent).length).raw(magnitude(publicExponent)));
    }

    private static byte[] magnitude(BigInteger v) {
        byte[] b = v.toByteArray();
        return b[0] == 0 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }

    private static boolean validName(String name) {
        if (name.length() == 0 || name.length() > 10 || !Character.isLetter(name.charAt(0)))
            return false;
        for (char ch : name.toCharArray())
            if (!Character.isLetterOrDigit(ch))
                return false;
        return true;
    }

    private void refuse(Client c, int reason, String text) {
        c.send(-3, 0, new Out().b(reason).utf(text));
        c.close();
    }

    /** The password sealed by the client: 0x01, the nonce, UTF-8 password; null if it does not open. */
    private String open(Client c, byte[] sealed) {
        byte[] m = magnitude(new BigInteger(1, sealed).modPow(privateExponent, modulus));
        if (m.length < 9 || m[0] != 1)
            return null;
        long nonce = 0;
        for (int i = 1; i < 9; i++)
            nonce = (nonce << 8) | (m[i] & 0xff);
        if (nonce != c.nonce)
            return null;
        return new String(m, 9, m.length - 9, StandardCharsets.UTF_8);
    }

    private void login(Client c, DataInputStream in) throws IOException {
        String name = in.readUTF();
        in.readShort();
        byte[] sealed = new byte[in.readShort()];
        in.readFully(sealed);
        if (!validName(name)) {
            refuse(c, 1, "The name \"" + name + "\" is not a valid user name.");
            return;
        }
        Account acc = accounts.get(name.toLowerCase());
        if (sealed.length == 0) {
            if (acc != null) {
                refuse(c, 1, "The name \"" + name + "\" is in use.");
                return;
            }
            acc = new Account(name, null, nextId++, true, 0);
            accounts.put(acc.key(), acc);
            stats.guestLogins++;
        } else {
            String password = open(c, sealed);
            if (password == null) {
                refuse(c, 2, "The login could not be read.");
                return;
            }
            if (acc == null) {
                acc = new Account(name, password, nextId++, false, 1);
                accounts.put(acc.key(), acc);
            } else if (acc.guest) {
                refuse(c, 1, "The name \"" + name + "\" is in use.");
                return;
            } else if (!acc.password.equals(password)) {
                refuse(c, 0, "Wrong password for \"" + acc.name + "\".");
                return;
            } else if (acc.blocked) {
                refuse(c, 2, "The account \"" + acc.name + "\" is blocked.");
                return;
            }
            if (acc.online != null) {
                Client old = acc.online;
                old.send(-44, 0, new Out().utf("Logged in from elsewhere."));
                old.close();
                disconnected(old);
            }
            stats.logins++;
        }
        acc.online = c;
        c.account = acc;
        c.send(-2, 0, new Out().author(acc));
        Out table = new Out().s(rooms.size());
        for (Room r : rooms)
            table.i(r.id).b(r.category).utf(r.name).b(r.flags);
        c.send(-7, 0, table);
        Out dirs = new Out().b(directories.size());
        for (Directory d : directories)
            dirs.i(d.id).b(d.category);
        c.send(-8, 0, dirs);
        for (int list = 0; list < 3; list++)
            for (String key : acc.lists.get(list)) {
                Account a = accounts.get(key);
                if (a != null)
                    c.send(-5, 0, new Out().b(list).author(a));
            }
        sendRecentGames(acc);
        if (games != null)
            games.loggedIn(c);
        if (!acc.messages.isEmpty()) {
            Out o = new Out();
            for (Account.Stored m : acc.messages)
                o.l(m.time).author(m.from).utf(m.text);
            c.send(-37, 0, o);
        }
        authorChanged(acc);
    }

    /** -4 to everyone else online. */
    public void authorChanged(Account a) {
        Out o = new Out().author(a);
        for (Client c : new ArrayList<>(clients))
            if (c.account != null && c.account != a)
                c.send(-4, 0, o);
    }

    synchronized void disconnected(Client c) {
        clients.remove(c);
        Account acc = c.account;
        if (acc == null || acc.online != c)
            return;
        for (Channel ch : new ArrayList<>(c.joined))
            ch.dropped(c);
        c.joined.clear();
        if (games != null)
            games.signedOut(c);
        acc.online = null;
        if (acc.guest)
            accounts.remove(acc.key());
        authorChanged(acc);
    }

    // ------------------------------------------------------------------ frames

    synchronized void handle(Client c, short type, int channel, DataInputStream in) throws IOException {
        stats.frames++;
        if (c.account == null) {
            if (type == 1 && channel == 0)
                login(c, in);
            return;
        }
        if (channel != 0) {
            Channel ch = channels.get(channel);
            if (ch == null)
                return;
            if (type == 4)
                ch.join(c);
            else if (type == 5)
                ch.leave(c);
            else
                ch.handle(c, type, in);
            return;
        }
        Account me = c.account;
        switch (type) {
        case 2:
            c.send(-44, 0, new Out().utf(""));
            c.close();
            break;
        case 3:
            c.send(-26, 0, new Out().i(in.readInt()));
            break;
        case 10: {
            int what = in.readByte();
            String name = in.readUTF();
            Account who = what == 2 ? byId(in.readInt()) : accounts.get(name.toLowerCase());
            if (who == null) {
                c.send(-21, 0, new Out().utf("There is no user \"" + name + "\"."));
                break;
            }
            if (what == 0) {
                Talk t = talk(me, who);
                t.open(c);
                if (in.readBoolean())
                    t.handle(c, (short) 7, new DataInputStream(new java.io.ByteArrayInputStream(
                            new Out().utf(in.readUTF()).bool(false).toBytes())));
            } else {
                c.send(-24, 0, new Details(this, who).open());
                Out records = new Out().author(who);
                if (games != null)
                    games.writeRecords(records, who);
                c.send(-25, 0, records);
            }
            break;
        }
        case 12:
        case 13: {
            int list = in.readByte();
            Account who = accounts.get(in.readUTF().toLowerCase());
            if (who == null || list < 0 || list > 2)
                break;
            if (type == 12 ? me.lists.get(list).add(who.key()) : me.lists.get(list).remove(who.key()))
                c.send(type == 12 ? -5 : -6, 0, new Out().b(list).author(who));
            break;
        }
        case 14:
            sendStats(c);
            break;
        case 15: {
            byte[] pic = new byte[in.readShort() & 0xffff];
            in.readFully(pic);
            if (!me.guest) {
                me.picture = pic;
                authorChanged(me);
            }
            break;
        }
        case 16: {
            String name = in.readUTF();
            Account who = accounts.get(name.toLowerCase());
            Out o = new Out().utf(name);
            if (who == null || who.picture == null)
                o.s(0);
            else
                o.s(who.picture.length).raw(who.picture);
            c.send(-23, 0, o);
            break;
        }
        case 17: {
            String desc = in.readUTF();
            in.readUTF();
            in.readUTF();
            if (me.guest) {
                me.guestDescription = desc;
                c.send(-38, 0, new Out());
            } else {
                c.send(-40, 0, new Out().utf("Only guests fill in this form."));
            }
            break;
        }
        case 18: {
            int i = in.readByte();
            if (i >= 0 && i < 3)
                globalLists[i].open(c);
            break;
        }
        case 19: {
            long ts = in.readLong();
            boolean temp = in.readBoolean();
            int roomId = in.readInt();
            if (games != null)
                games.openItem(c, ts, temp, roomId);
            break;
        }
        case 20:
            me.messages.clear();
            break;
        case 22:
            admin(c, in);
            break;
        default:
            break;
        }
    }

    private Account byId(int id) {
        for (Account a : accounts.values())
            if (a.id == id)
                return a;
        return null;
    }

    private Talk talk(Account a, Account b) {
        String key = a.key().compareTo(b.key()) < 0 ? a.key() + " " + b.key() : b.key() + " " + a.key();
        Talk t = talks.get(key);
        if (t == null)
            talks.put(key, t = new Talk(this, a, b));
        return t;
    }

    private void sendStats(Client c) {
        int games = 0, challenges = 0;
        for (Room r : rooms)
            for (ItemChannel item : r.items)
                if (item.fieldSetId() == 0)
                    challenges++;
                else
                    games++;
        int online = 0;
        for (Client x : clients)
            if (x.account != null)
                online++;
        int pictures = 0, stored = 0;
        for (Account a : accounts.values()) {
            if (a.picture != null)
                pictures++;
            stored += a.messages.size();
        }
        Out o = new Out().i(online).i(games).i(rooms.size()).l(stats.start)
                .i(stats.logins).i(stats.guestLogins).i(stats.chatLines).i(stats.privateLines)
                .i(challenges).i(games).i(stats.frames).i(stats.adminRequests)
                .i(accounts.size()).i(stored).i(pictures).i(talks.size()).i(channels.size()).i(0);
        c.send(-22, 0, o);
    }

    private void admin(Client c, DataInputStream in) throws IOException {
        int op = in.readByte();
        if (c.account.level < 4) {
            c.send(-21, 0, new Out().utf("Only administrators may do that."));
            return;
        }
        stats.adminRequests++;
        switch (op) {
        case 0:
        case 2:
            broadcastMessage(in.readUTF());
            break;
        case 1:
            broadcastMessage("The server will shut down in " + in.readInt() + " seconds.");
            break;
        case 3:
        case 4: {
            Account who = accounts.get(in.readUTF().toLowerCase());
            if (who == null)
                break;
            if (op == 3) {
                who.blocked = true;
                if (who.online != null) {
                    Client old = who.online;
                    old.send(-44, 0, new Out().utf("Your account is blocked."));
                    old.close();
                    disconnected(old);
                }
            } else {
                who.muted = true;
            }
            authorChanged(who);
            break;
        }
        case 5: {
            Account who = accounts.get(in.readUTF().toLowerCase());
            int level = in.readInt();
            in.readUTF();
            if (who != null) {
                who.level = Math.max(0, Math.min(7, level));
                if (who.online != null)
                    who.online.send(-4, 0, new Out().author(who));
                authorChanged(who);
            }
            break;
        }
        case 6: {
            Account who = accounts.get(in.readUTF().toLowerCase());
            if (who != null) {
                who.blocked = false;
                who.muted = false;
                authorChanged(who);
            }
            break;
        }
        default:
            break;
        }
    }

    /** -21 to everyone online. */
    public void broadcastMessage(String text) {
        Out o = new Out().utf(text);
        for (Client x : new ArrayList<>(clients))
            if (x.account != null)
                x.send(-21, 0, o);
    }

    // ------------------------------------------------------------------ items and rooms

    /** The -12 body of an item: int id, byte type, body. */
    public Out itemMessage(ItemChannel item, Client viewer) {
        Out o = new Out().i(item.id).b(item.fieldSetId());
        item.writeBody(o, viewer);
        return o;
    }

    public void itemChanged(ItemChannel item) {
        for (Client c : item.room.memberList())
            c.send(-12, item.room.id, itemMessage(item, c));
        for (GlobalList g : globalLists)
            if (g.shows(item))
                for (Client c : g.memberList())
                    c.send(-12, g.id, itemMessage(item, c));
    }

    public void itemRemoved(ItemChannel item) {
        item.room.items.remove(item);
        Out o = new Out().i(item.id);
        item.room.broadcast(-13, o);
        for (GlobalList g : globalLists)
            g.broadcast(-13, o);
        roomCountsChanged(item.room);
    }

    public void roomCountsChanged(Room r) {
        for (Directory d : directories)
            if (d.category == r.category)
                d.roomChanged(r);
    }

    /** Adds a game to a user's recent games (once per start time) and sends the list (-41). */
    public void addRecentGame(Account a, long time, Account opponent) {
        a.recentGames.removeIf(g -> (Long) g[0] == time);
        a.recentGames.add(new Object[] { time, opponent });
        sendRecentGames(a);
    }

    private void sendRecentGames(Account a) {
        if (a.online == null || a.recentGames.isEmpty())
            return;
        Out o = new Out().s(a.recentGames.size());
        for (Object[] g : a.recentGames)
            o.l((Long) g[0]).author((Account) g[1]);
        a.online.send(-41, 0, o);
    }

    public Account account(String name) {
        return accounts.get(name.toLowerCase());
    }
}
