package unnamed;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;

import standin.StandinServer;

/**
 * The client's windows after login (J18-J21, J25, J27), each through the client's own classes
 * against the stand-in server: rooms and room chat, private chat, a user's details, the friend
 * list, the statistics window and stored messages.
 */
public class ClientWindowsTest {
    /**
     * As a ClassRule the server fixture is made once for the class, so accounts, rooms and games
     * persist from one test to the next.
     */
    @ClassRule
    public static final StandinFixture standin = new StandinFixture(ClientWindowsTest.class);
    /**
     * The counter starts from the clock, so each run and each test logs in users whose names have
     * not been used, and each gets a new account.
     */
    private static int serial = (int)(System.currentTimeMillis() % 10000);
    /**
     * Every task that logged in goes here to be signed out after the test. Tests that sign a user
     * out themselves remove it first.
     */
    private final List<ConnectTask> tasks = new ArrayList<>();

    @org.junit.After
    public void signOut() throws Exception {
        // Users are signed out on the Swing thread, before their frames are disposed.
        for (final ConnectTask t : tasks)
            onEdt(() -> { t.getContext().signOut(t.getContext().getUser().name); return null; });
        // Every frame is disposed, so the frame searches of later tests find only showing windows
        // of their own.
        for (Frame f : Frame.getFrames())
            SwingUtilities.invokeAndWait(f::dispose);
    }

    // ------------------------------------------------------------------ tests

    /** Two users join one room from the room browser; a chat line reaches the other's room; one leaves. */
    @Test
    public void roomChat() throws Exception {
        ConnectTask a = login(name("ra")), b = login(name("rb"));
        RoomPanel ra = joinFirstRoom(a), rb = joinFirstRoom(b);
        String bName = b.getContext().getUser().name;
        // The chat waits for b to show in a's room list, so the line is sent with both users
        // present.
        waitFor(() -> contains(ra.playerList, bName));
        typeAndSend(rb, "hello room");
        waitFor(() -> textOf(find(ra, BoardView.class)).contains("hello room"));
        // Leaving: the close box takes the room out of the main window and the user off the list.
        onEdt(() -> { rb.closeButton.doClick(); return null; });
        // A null parent means the room panel has been taken out of the main window.
        waitFor(() -> rb.getParent() == null && !contains(ra.playerList, bName));
    }

    /** A room locked when joined and unlocked later: its new-game button opens the challenge dialog. */
    @Test
    public void roomUnlockedAfterJoining() throws Exception {
        // The fixture's rooms are shared with the server thread, so their flags change only under
        // the server's lock.
        standin.Room teaching = standin.server.rooms.get(2);
        synchronized (standin.server) {
            // Bit 1 is set before login, so the room is already locked when it is joined.
            teaching.flags |= 1;
        }
        try {
            ConnectTask a = login(name("la"));
            RoomPanel room = joinRoom(a, 2);
            javax.swing.JButton newGame = button(room, Strings.getMessage(-903340746));
            // While the room is locked its new-game button must be disabled.
            waitFor(() -> room.roomInfo.isLocked() && !newGame.isEnabled());
            synchronized (standin.server) {
                teaching.flags &= ~1;
                teaching.infoChanged();
            }
            waitFor(() -> newGame.isEnabled());
            onEdt(() -> { newGame.doClick(); return null; });
            waitForFrame(NewGameDialog.class, "");
        } finally {
            synchronized (standin.server) {
                teaching.flags &= ~1;
            }
        }
    }

    /** A private message opens the chat panel on the peer's side with the line in it. */
    @Test
    public void privateChat() throws Exception {
        ConnectTask a = login(name("pa")), b = login(name("pb"));
        String bName = b.getContext().getUser().name;
        onEdt(() -> { a.getContext().startChat(bName, null); return null; });
        ChatPanel pa = waitForPanel(a, ChatPanel.class);
        typeAndSend(pa, "hello you");
        ChatPanel pb = waitForPanel(b, ChatPanel.class);
        waitFor(() -> textOf(find(pb, BoardView.class)).contains("hello you"));
    }

    /** A closed chat stops listening; two chats opened soon after it each keep their own view. */
    @Test
    public void chatsAfterAClosedChat() throws Exception {
        ConnectTask a = login(name("ka")), b = login(name("kb")), c = login(name("kc"));
        String bName = b.getContext().getUser().name, cName = c.getContext().getUser().name;
        onEdt(() -> { a.getContext().startChat(bName, null); return null; });
        ChatPanel closed = waitForPanel(a, ChatPanel.class);
        // The first chat is closed before the others open. Its status line is recorded so it can
        // be compared after the peer signs out.
        onEdt(() -> { closed.closeButton.doClick(); return null; });
        waitFor(() -> find(a.getConnection().getContentPane(), ChatPanel.class) == null);
        String status = onEdt(() -> find(closed, JLabel.class).getText());
        onEdt(() -> { a.getContext().startChat(bName, null); a.getContext().startChat(cName, null); return null; });
        AtomicReference<ChatPanel> toB = new AtomicReference<>(), toC = new AtomicReference<>();
        // Both chats are the same class, so they are told apart by panel name, which carries the
        // peer's name.
        waitFor(() -> {
            toB.set(chatWith(a, bName));
            toC.set(chatWith(a, cName));
            return toB.get() != null && toC.get() != null;
        });
        waitFor(() -> find(toB.get(), BoardView.class) != null && find(toC.get(), BoardView.class) != null);
        // The peer signing out changes the open chat's status line, not the closed one's.
        String live = onEdt(() -> find(toB.get(), JLabel.class).getText());
        onEdt(() -> { b.getContext().signOut(bName); return null; });
        // b has signed out here, so the sign-out after the test must skip it.
        tasks.remove(b);
        waitFor(() -> !find(toB.get(), JLabel.class).getText().equals(live));
        // The closed chat is checked only after the open one has changed, so both have had the
        // same time to react.
        if (!status.equals(onEdt(() -> find(closed, JLabel.class).getText())))
            fail("the closed chat still follows its peer");
    }

    /** A user saves a title in the details window; another user's details window of them shows it. */
    @Test
    public void userDetails() throws Exception {
        ConnectTask a = login(name("da")), b = login(name("db"));
        String bName = b.getContext().getUser().name;
        onEdt(() -> { b.getContext().openDetails(bName); return null; });
        // The details window is found by its title, which holds the user's name.
        InputValidator own = waitForFrame(InputValidator.class, bName);
        typeAndPressOk(own, "Bee Tester");
        // The window closing marks the save as done before a opens the details.
        waitFor(() -> !own.isDisplayable());
        onEdt(() -> { a.getContext().openDetails(bName); return null; });
        // More than one details window may be showing; the one a opened is told apart by its
        // record's context.
        waitFor(() -> {
            for (Frame f : Frame.getFrames())
                if (f instanceof InputValidator && f.isShowing()
                        && ((InputValidator)f).record.context == a.getContext()
                        && "Bee Tester".equals(find((Container)f, ActionTextField.class).getText()))
                    return true;
            return false;
        });
    }

    /** A friend added through the context appears in the open friends list window. */
    @Test
    public void friendList() throws Exception {
        ConnectTask a = login(name("fa")), b = login(name("fb"));
        String bName = b.getContext().getUser().name;
        // The dialog is built on the Swing thread. List index 0 is the friends list.
        TabDialog list = onEdt(() -> new TabDialog(a.getConnection(), a.getContext(), 0));
        onEdt(() -> { a.getContext().addFriend(bName); return null; });
        // The dialog's PlayerList follows the registry, so the new friend appears without
        // reopening the window.
        waitFor(() -> contains(find(list, PlayerList.class), bName));
    }

    /** The statistics window stays hidden until the server's reply fills it. */
    @Test
    public void serverStats() throws Exception {
        ConnectTask a = login(name("sa"));
        ServerStatsFrame stats = onEdt(() -> new ServerStatsFrame(a.getContext(), a.getConnection()));
        // The window must be visible and have no label still reading "-".
        waitFor(() -> stats.isVisible() && labelCount(stats, "-") == 0);
    }

    /** A picture too big for the server is re-encoded, confirmed, uploaded and shown in the details. */
    @Test
    public void pictureUpload() throws Exception {
        ConnectTask a = login(name("ua")), b = login(name("ub"));
        String aName = a.getContext().getUser().name;
        // The image is 282 by 400. The check below expects it back at 141 by 200, half of each
        // side.
        java.io.File file = java.io.File.createTempFile("picture", ".png");
        file.deleteOnExit();
        java.awt.image.BufferedImage red = new java.awt.image.BufferedImage(282, 400,
            java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = red.getGraphics();
        g.setColor(java.awt.Color.red);
        g.fillRect(0, 0, 282, 400);
        javax.imageio.ImageIO.write(red, "png", file);
        // The picture there was before (none) is cached once a details window showed it.
        onEdt(() -> { a.getContext().openDetails(aName); return null; });
        InputValidator own = waitForFrame(InputValidator.class, aName);
        // Waiting for an image makes sure the old picture was cached before the upload.
        waitFor(() -> find(own, ImagePanel.class).getImage() != null);
        onEdt(() -> { own.dispose(); return null; });
        ImageUploadFrame upload = onEdt(() -> new ImageUploadFrame(a.getConnection(), a.getContext()));
        onEdt(() -> { upload.loadImage(file); return null; });
        ImagePreviewDialog preview = waitForFrame(ImagePreviewDialog.class, "");
        // Pressing OK in the preview confirms the upload.
        onEdt(() -> { button(preview, Strings.getMessage(1436228518)).doClick(); return null; });
        // The server's account holds the picture before b asks for the details.
        waitFor(() -> standin.server.account(aName).picture != null);
        onEdt(() -> { b.getContext().openDetails(aName); return null; });
        InputValidator details = waitForFrame(InputValidator.class, aName);
        waitFor(() -> {
            java.awt.Image image = find(details, ImagePanel.class).getImage();
            // A width of 141 tells the uploaded picture apart from the one cached earlier.
            if (image == null || image.getWidth(null) != 141)
                return false;
            java.awt.image.BufferedImage copy = new java.awt.image.BufferedImage(141, 200,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
            copy.getGraphics().drawImage(image, 0, 0, null);
            // The centre pixel, at 70,100 of the copy, must still be mostly red; the test allows
            // colour drift from re-encoding.
            return new java.awt.Color(copy.getRGB(70, 100)).getRed() > 200;
        });
    }

    /** A file uploaded as a review reaches another user with one rules attribute, and their export reads back. */
    @Test
    public void uploadedReviewExportsAgain() throws Exception {
        ConnectTask a = login(name("va")), b = login(name("vb"));
        RoomPanel ra = joinFirstRoom(a), rb = joinFirstRoom(b);
        java.io.File file = java.io.File.createTempFile("review", ".sgf");
        file.deleteOnExit();
        // A small SGF with one root carrying rules and two moves, black at ee and white at cc.
        java.nio.file.Files.write(file.toPath(),
            "(;GM[1]FF[4]RU[Japanese]SZ[9]KM[6.5]GN[Up]C[root];B[ee];W[cc])".getBytes("UTF-8"));
        onEdt(() -> { ((GameCreatorDialog)ra).createGame(new SgfFile(file).gameTree, file.getName(), false); return null; });
        AtomicReference<ComplexRecord> review = new AtomicReference<>();
        // Games of earlier tests may be listed, even after this test has started; the review is the only one.
        waitFor(() -> {
            for (Object o : rb.roomInfo.getItems().values())
                if (o instanceof ComplexRecord && ((ComplexRecord)o).type.isReview())
                    review.set((ComplexRecord)o);
            return review.get() != null;
        });
        // start loads the review. The wait then asks for both moves below the root.
        onEdt(() -> { review.get().start(); return null; });
        waitFor(() -> review.get().isLoaded() && review.get().getTree().root.child() != null
            && review.get().getTree().root.child().child() != null);
        // Attributes of type 0 hold the rules, as the root in BoardTest shows. Any count other
        // than one fails the test.
        int rules = onEdt(() -> {
            int n = 0;
            for (java.util.Iterator it = review.get().getTree().root.attributes(); it.hasNext();)
                if (((Attribute)it.next()).type == 0)
                    n++;
            return n;
        });
        if (rules != 1)
            fail(rules + " rules attributes");
        java.io.File export = java.io.File.createTempFile("export", ".sgf");
        export.deleteOnExit();
        onEdt(() -> { new SgfFile(review.get().getTree()).saveTo(export); return null; });
        // Reading the export back throws if it cannot be parsed, which fails the test.
        new SgfFile(export);
    }

    /** The admin menu's shutdown notice broadcasts its message into another user's room. */
    @Test
    public void adminBroadcast() throws Exception {
        ConnectTask admin = login(StandinServer.ADMIN_NAME, StandinServer.ADMIN_PASSWORD);
        ConnectTask b = login(name("bb"));
        RoomPanel room = joinFirstRoom(b);
        onEdt(() -> { menuItem(admin.getConnection(), -903340598).doClick(); return null; });
        ShutdownDialog dialog = waitForFrame(ShutdownDialog.class, "");
        typeAndPressOk(dialog, "stand by");
        waitFor(() -> textOf(find(room, BoardView.class)).contains("stand by"));
    }

    /** A challenge in a room, shown by the open game lists too, opens its dialog from the room's list. */
    @Test
    public void challengeFromTheRoomList() throws Exception {
        // The preference is set before the logins, so all of them start with it on.
        Prefs.putBoolean("Iy{jg!Rw1", true);
        ConnectTask a = login(name("ca")), b = login(name("cb"));
        RoomPanel ra = joinFirstRoom(a), rb = joinFirstRoom(b);
        onEdt(() -> {
            GameBuilder g = new GameBuilder(Constants.FREE);
            g.getPlayer(0).setUser(a.getContext().getUser());
            // The empty listener ignores replies to the creation.
            ra.roomInfo.createGame(g, "c", false, e -> { });
            return null;
        });
        AtomicReference<SimpleRecord> challenge = new AtomicReference<>();
        // The challenge is taken from any Counter among b's objects that has items.
        waitFor(() -> {
            for (Object o : b.getContext().objects.values())
                if (o instanceof Counter && ((Counter)o).getItems().size() > 0)
                    challenge.set((SimpleRecord)((Counter)o).getItems().values().iterator().next());
            return challenge.get() != null;
        });
        // handleSelection on the room's GameAction acts as picking the entry in the room's list.
        onEdt(() -> { find(rb, GameAction.class).handleSelection(challenge.get()); return null; });
        waitForFrame(NewGameDialog.class, "");
        // A user who has not joined the room opens it from the main window's game list tab.
        ConnectTask c = login(name("cc"));
        AtomicReference<SimpleRecord> listed = new AtomicReference<>();
        waitFor(() -> {
            for (Object o : c.getContext().objects.values())
                if (o instanceof Counter && ((Counter)o).getItems().size() > 0)
                    listed.set((SimpleRecord)((Counter)o).getItems().values().iterator().next());
            return listed.get() != null && find(c.getConnection().getContentPane(), GameAction.class) != null;
        });
        onEdt(() -> { find(c.getConnection().getContentPane(), GameAction.class).handleSelection(listed.get()); return null; });
        // The dialogs of b and c must be showing at the same time, two in all.
        waitFor(() -> {
            int shown = 0;
            for (Frame f : Frame.getFrames())
                if (f instanceof NewGameDialog && f.isShowing())
                    shown++;
            return shown == 2;
        });
    }

    /** A player who left an unfinished game finds it in the recent games at the next login and resumes it. */
    @Test
    public void recentGameResumes() throws Exception {
        String aName = name("ga");
        ConnectTask a = login(aName), b = login(name("gb"));
        RoomPanel ra = joinFirstRoom(a), rb = joinFirstRoom(b);
        AtomicReference<NodeTree> posted = new AtomicReference<>();
        onEdt(() -> {
            GameBuilder g = new GameBuilder(Constants.FREE);
            g.getPlayer(0).setUser(a.getContext().getUser());
            // The NodeTree delivered with event type 118 is kept; the steps below act through it
            // as the creator.
            ra.roomInfo.createGame(g, "g", false, e -> { if (e.type == 118) posted.set((NodeTree)e.data); });
            return null;
        });
        AtomicReference<SimpleRecord> challenge = new AtomicReference<>();
        waitFor(() -> {
            for (Object o : rb.roomInfo.getItems().values())
                if (o instanceof SimpleRecord)
                    challenge.set((SimpleRecord)o);
            return posted.get() != null && challenge.get() != null;
        });
        onEdt(() -> { challenge.get().start(); return null; });
        waitFor(() -> challenge.get().isLoaded());
        onEdt(() -> {
            // b's answer copies the challenge's root and puts b in seat 1.
            GameBuilder answer = new GameBuilder((GameBuilder)challenge.get().getRoot());
            answer.getPlayer(1).setUser(b.getContext().getUser());
            challenge.get().send((short)62, answer);
            return null;
        });
        waitFor(() -> !posted.get().getPlayers().isEmpty());
        onEdt(() -> {
            GameBuilder choice = new GameBuilder((GameBuilder)posted.get().getRoot());
            // The creator then takes the first player who answered as its opponent.
            choice.getPlayer(1).setUser((Author)posted.get().getPlayers().get(0));
            posted.get().send((short)29, choice);
            return null;
        });
        waitFor(() -> challenge.get().getState() == Rank.level6 && challenge.get().getProposal() != null);
        // b sends the proposed position back; the wait below expects a to be playing afterwards.
        onEdt(() -> { challenge.get().send((short)61, challenge.get().getProposedPosition()); return null; });
        waitFor(() -> playing(a) != null);
        // a leaves while the game is unfinished, so at the next login the recent games menu should
        // list it.
        onEdt(() -> { a.getContext().signOut(aName); return null; });
        waitFor(() -> !a.getConnection().isDisplayable());
        tasks.remove(a);
        ConnectTask again = login(aName);
        // The menu must hold exactly one item, the game a left.
        waitFor(() -> ((javax.swing.JMenu)menuItem(again.getConnection(), -903340460)).getItemCount() == 1);
        onEdt(() -> { ((javax.swing.JMenu)menuItem(again.getConnection(), -903340460)).getItem(0).doClick(); return null; });
        waitFor(() -> playing(again) != null);
    }

    /** A level raised by an administrator brings the admin menu; a blocked user is told and signed out. */
    @Test
    public void adminLevelAndBlock() throws Exception {
        ConnectTask admin = login(StandinServer.ADMIN_NAME, StandinServer.ADMIN_PASSWORD);
        ConnectTask b = login(name("lb"));
        String bName = b.getContext().getUser().name;
        // The admin menu must appear on b's window and be enabled.
        onEdt(() -> { admin.getContext().setUserLevel(bName, 4, ""); return null; });
        waitFor(() -> menuItem(b.getConnection(), -903340681) != null
            && menuItem(b.getConnection(), -903340681).isEnabled());
        joinFirstRoom(b);
        onEdt(() -> { admin.getContext().block(bName); return null; });
        waitFor(() -> !b.getConnection().isDisplayable());
        // The notice is found by the title message it carries.
        waitForFrame(ActionRequest.class, Strings.getMessage(-903340802));
        tasks.remove(b);
    }

    /** The replay menu's auto-refresh item turns the replay state on, and the menu shows it. */
    @Test
    public void replayMenu() throws Exception {
        ConnectTask a = login(name("ar"));
        javax.swing.JMenuItem item = onEdt(() -> menuItem(a.getConnection(), -903340601));
        onEdt(() -> { item.doClick(); return null; });
        // The tooltip changes as well once the state is on.
        waitFor(() -> item.isSelected() && Strings.getMessage(-903340588).equals(item.getToolTipText()));
    }

    /** The client's own preferences open from the main window's menu; OK saves and closes them. */
    @Test
    public void clientPreferences() throws Exception {
        ConnectTask a = login(name("cp"));
        onEdt(() -> { menuItem(a.getConnection(), -903340602).doClick(); return null; });
        PreferencesDialog prefs = waitForFrame(PreferencesDialog.class, "");
        onEdt(() -> { prefs.okButton.doClick(); return null; });
        waitFor(() -> !prefs.isDisplayable());
    }

    /** A guest fills in the profile form from the main window's menu; the server's ok closes it. */
    @Test
    public void guestProfile() throws Exception {
        // A null password logs in as a guest.
        ConnectTask g = login(name("gu"), null);
        javax.swing.JMenuItem profile = onEdt(() -> menuItem(g.getConnection(), -903340632));
        onEdt(() -> { profile.doClick(); return null; });
        EntryEditDialog form = waitForFrame(EntryEditDialog.class, "");
        typeAndPressOk(form, "Guest Name");
        // The form closing and the profile item being disabled together show that the server
        // accepted it.
        waitFor(() -> !form.isDisplayable() && !profile.isEnabled());
    }

    /** A line sent to a user who is offline is shown when that user next logs in. */
    @Test
    public void storedMessage() throws Exception {
        String bName = name("ob");
        ConnectTask b = login(bName);
        // b's account now exists, but b is offline when a writes.
        onEdt(() -> { b.getContext().signOut(bName); return null; });
        waitFor(() -> !b.getConnection().isDisplayable());
        tasks.remove(b);
        ConnectTask a = login(name("oa"));
        onEdt(() -> { a.getContext().startChat(bName, null); return null; });
        ChatPanel pa = waitForPanel(a, ChatPanel.class);
        typeAndSend(pa, "while you were out");
        // The echo in a's own panel shows the line was sent before b logs in again.
        waitFor(() -> textOf(find(pa, BoardView.class)).contains("while you were out"));
        login(bName);
        // The stored line must show in a HistoryDialog after b logs in.
        waitFor(() -> {
            for (Frame f : Frame.getFrames())
                if (f instanceof HistoryDialog && f.isShowing()
                        && textOf(find((Container)f, BoardView.class)).contains("while you were out"))
                    return true;
            return false;
        });
    }

    // ---------------------------------------------------------------- helpers

    private static String name(String prefix) {
        // The prefix marks the test; the serial keeps each name unique.
        return prefix + (serial++);
    }

    /** Logs in with a password (the account is made at the first login) and waits for the main window. */
    private ConnectTask login(String name) throws Exception {
        return login(name, "pw");
    }

    private ConnectTask login(String name, String password) throws Exception {
        ConnectTask t = standin.connectTask(this, name, password);
        t.start();
        // login returns only once the main window is showing.
        waitFor(() -> t.getConnection() != null && t.getConnection().isShowing());
        tasks.add(t);
        return t;
    }

    /** The game the user has joined, or null. */
    private static ComplexRecord playing(ConnectTask t) {
        // The first loaded ComplexRecord counts as the game joined.
        for (Object o : t.getContext().objects.values())
            if (o instanceof ComplexRecord && ((ComplexRecord)o).isLoaded())
                return (ComplexRecord)o;
        return null;
    }

    /** Opens the room browser, opens the first category and joins its first room. */
    private RoomPanel joinFirstRoom(ConnectTask t) throws Exception {
        return joinRoom(t, 0);
    }

    /** Opens the room browser, opens a category and joins its first room. */
    private RoomPanel joinRoom(ConnectTask t, int category) throws Exception {
        AppContext ctx = t.getContext();
        JoinGameFrame browser = onEdt(() -> new JoinGameFrame(ctx, t.getConnection()));
        ItemSubscription dir = (ItemSubscription)ctx.getDirectories().get(category);
        // Clicking the category brings in its rooms, and the list stays empty until the server
        // replies.
        onEdt(() -> { browser.itemClicked(Integer.valueOf(dir.category)); return null; });
        waitFor(() -> dir.getItems().size() > 0);
        Session room = onEdt(() -> {
            // The room with the lowest id counts as first, so no iteration order of the map is
            // relied on.
            Session first = null;
            for (Object s : dir.getItems().values())
                if (first == null || ((Session)s).id < first.id)
                    first = (Session)s;
            return first;
        });
        onEdt(() -> { browser.itemClicked(room); return null; });
        // The context's panels map holds a RoomPanel for the room once it has been joined.
        waitFor(() -> ctx.panels.get(room) instanceof RoomPanel);
        return (RoomPanel)ctx.panels.get(room);
    }

    /** The open chat with a user in the main window, or null. */
    private static ChatPanel chatWith(ConnectTask t, String name) {
        return chatIn(t.getConnection().getContentPane(), name);
    }

    private static ChatPanel chatIn(Container c, String name) {
        for (Component k : c.getComponents()) {
            ChatPanel p = k instanceof ChatPanel ? (ChatPanel)k
                : k instanceof Container ? chatIn((Container)k, name) : null;
            // Chat panels are named from a message with the peer's name filled in.
            if (p != null && p.getName().equals(Strings.formatMessageWith(-903340774, name)))
                return p;
        }
        return null;
    }

    private static <T extends Component> T waitForPanel(ConnectTask t, Class<T> type) throws Exception {
        AtomicReference<T> found = new AtomicReference<>();
        waitFor(() -> { found.set(find(t.getConnection().getContentPane(), type)); return found.get() != null; });
        return found.get();
    }

    private static <T extends Frame> T waitForFrame(Class<T> type, String titlePart) throws Exception {
        AtomicReference<T> found = new AtomicReference<>();
        waitFor(() -> {
            // Only showing frames count, because getFrames also returns disposed ones. When
            // several match, the last one found is kept.
            for (Frame f : Frame.getFrames())
                if (type.isInstance(f) && f.isShowing() && f.getTitle().contains(titlePart))
                    found.set(type.cast(f));
            return found.get() != null;
        });
        return found.get();
    }

    private static boolean contains(ListSource list, String name) {
        for (int i = 0; i < list.getModel().getSize(); i++) {
            Object o = list.getModel().getElementAt(i);
            // Only Author rows are compared.
            if (o instanceof Author && ((Author)o).name.equals(name))
                return true;
        }
        return false;
    }

    private static String textOf(ScrollingOutput out) {
        try {
            // A missing view reads as empty text, so a wait keeps polling.
            return out == null ? "" : out.getDocument().getText(0, out.getDocument().getLength());
        } catch (Exception e) {
            return "";
        }
    }

    private static int labelCount(Container c, String text) {
        int n = 0;
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel && text.equals(((JLabel)child).getText()))
                n++;
            if (child instanceof Container)
                n += labelCount((Container)child, text);
        }
        return n;
    }

    private static javax.swing.JMenuItem menuItem(Connection c, int id) {
        javax.swing.JMenuBar bar = c.getJMenuBar();
        // Only the direct items of each top menu are searched, by localized text. A submenu is a
        // JMenuItem, so it can be found this way too.
        for (int i = 0; i < bar.getMenuCount(); i++)
            for (Component item : bar.getMenu(i).getMenuComponents())
                if (item instanceof javax.swing.JMenuItem
                        && ((javax.swing.JMenuItem)item).getText().equals(Strings.getMessage(id)))
                    return (javax.swing.JMenuItem)item;
        return null;
    }

    private static javax.swing.JButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof javax.swing.JButton && text.equals(((javax.swing.JButton)child).getText()))
                return (javax.swing.JButton)child;
            if (child instanceof Container) {
                javax.swing.JButton b = button((Container)child, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    /** Types a line in the panel's input field and sends it. */
    private static void typeAndSend(Container panel, String line) throws Exception {
        ActionTextField input = find(panel, ActionTextField.class);
        // postActionEvent fires the field's action as Enter would.
        onEdt(() -> { input.setText(line); input.postActionEvent(); return null; });
    }

    /** Types the text in the window's first text field and presses its OK button. */
    private static void typeAndPressOk(Container window, String text) throws Exception {
        onEdt(() -> {
            find(window, ActionTextField.class).setText(text);
            // The OK button is found by its text.
            button(window, Strings.getMessage(1436228518)).doClick();
            return null;
        });
    }

    /** The first component of the type in the tree, depth first. */
    private static <T extends Component> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            // A match is returned before its own children are searched.
            if (type.isInstance(child))
                return type.cast(child);
            if (child instanceof Container) {
                T t = find((Container)child, type);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    private static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        // This must not be called from the Swing thread, where invokeAndWait throws. The task's
        // exception is carried out and rethrown below.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null)
            throw error.get();
        return result.get();
    }

    /** Polls the condition on the Swing thread for up to 10 seconds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The wait polls every 50 ms for up to 10 seconds. The condition runs on the Swing thread,
        // so it may read components.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // A null result counts as not yet.
            if (Boolean.TRUE.equals(onEdt(condition)))
                return;
            Thread.sleep(50);
        }
        fail("condition not met within 10 s");
    }
}
