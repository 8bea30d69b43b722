package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * Games between two clients logged in to the stand-in server: a challenge posted in a room and
 * accepted, moves, clocks, passes to scoring, resigning, and a third user observing.
 */
public class GameTest {
    /**
     * A class rule, so one server serves every test here; user names keep counting across tests
     * and never repeat on it.
     */
    @ClassRule
    public static final StandinFixture standin = new StandinFixture(GameTest.class);
    /**
     * Not reset between tests: three users in the first test are player1 to player3, and the next
     * test starts at player4.
     */
    private static int users;

    /**
     * Polls up to 200 times at 50 ms, about 10 s. The condition is always read on the event
     * thread, and a last read after the loop fails the test instead of returning quietly.
     */
    static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (onEdt(() -> condition.getAsBoolean()))
                return;
            // Sleeps on the test thread, so events and server replies are handled between polls.
            Thread.sleep(50);
        }
        assertTrue(onEdt(() -> condition.getAsBoolean()));
    }

    /**
     * invokeAndWait blocks until the supplier has run, so the list holds exactly one value when
     * read. It throws if called from the event thread itself, so none of these helpers may be used
     * inside run or onEdt.
     */
    static <T> T onEdt(Supplier<T> s) throws Exception {
        // A list carries the value out because the lambda cannot assign a local.
        final List<T> r = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> r.add(s.get()));
        return r.get(0);
    }

    static void run(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** A mouse event of a kind on a board cell, as the pointer over it gives. */
    static void mouse(Cell cell, int id) throws Exception {
        // A plain button-1 press at 0,0 with one click; the cell's own handling, timing included,
        // still applies.
        run(() -> cell.dispatchEvent(new MouseEvent(cell, id, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
    }

    /** A user logged in with the greeting window's task, in the first room. */
    static class User {
        final AppContext ctx;
        final Session room;

        /**
         * The waits go in order: connection, then sessions, then the room loaded. Each step reads
         * what the one before produced.
         */
        User() throws Exception {
            String name = "player" + (++users);
            SessionFactory task = standin.connectTask(this, name, "pw");
            task.start();
            waitFor(() -> task.getConnection() != null);
            ctx = Connection.getSession(task.getConnection());
            waitFor(() -> !ctx.getSessions().isEmpty());
            // Takes whichever session the set yields first.
            room = (Session) ctx.getSessions().iterator().next();
            run(() -> room.start());
            waitFor(() -> room.isLoaded());
        }

        /** The first item of a class in the room's list that is joined or not (on the event thread). */
        <T extends Item> T item(Class<T> c, boolean joined) {
            // Gives the first match in the map's iteration order, or null. With joined false, only
            // items not yet loaded are picked.
            for (Object o : room.getItems().values())
                if (c.isInstance(o) && ((Item) o).isLoaded() == joined)
                    return c.cast(o);
            return null;
        }

        ComplexRecord game(int id) {
            // The map is keyed by a boxed id.
            return (ComplexRecord) room.getItems().get(new Integer(id));
        }

        /** The game window showing a game, or null. */
        GameWindow window(ComplexRecord game) {
            // Frame.getFrames covers the whole JVM, so this finds either user's windows. Disposed
            // frames are skipped.
            for (Frame f : Frame.getFrames())
                if (f.isDisplayable()) {
                    GameWindow w = find(f, game);
                    if (w != null)
                        return w;
                }
            return null;
        }

        private GameWindow find(Container c, ComplexRecord game) {
            // Identity: the window must show this very record, since each client has its own
            // record of a game.
            if (c instanceof GameWindow && ((GameWindow) c).getGame() == game)
                return (GameWindow) c;
            for (Component k : c.getComponents())
                if (k instanceof Container) {
                    GameWindow w = find((Container) k, game);
                    if (w != null)
                        return w;
                }
            return null;
        }
    }

    /** Two users: the first posts a challenge, the second answers, the first picks, they play. */
    static ComplexRecord[] startGame(User poster, User taker) throws Exception {
        // Time system 1 with 600 main time, so the clock runs without ending any test here.
        return startGame(poster, taker, r -> {
            r.setTimeSystem(1);
            r.setMainTime(600);
        });
    }

    /** The same with the time settings given. */
    static ComplexRecord[] startGame(User poster, User taker, java.util.function.Consumer<org.garbefen.go.Rules> time)
            throws Exception {
        // A one-element array lets the listener hand the posted tree to the polling thread.
        final NodeTree[] posted = new NodeTree[1];
        run(() -> {
            GameBuilder g = new GameBuilder(Constants.FREE);
            g.getRules().setSize(9);
            time.accept(g.getRules());
            g.getPlayer(0).setUser(poster.ctx.getUser());
            // Only an event of type 118 carries the posted tree.
            poster.room.createGame(g, "game", false, e -> {
                if (e.type == 118)
                    posted[0] = (NodeTree) e.data;
            });
        });
        // The taker looks for the challenge only after the poster's tree reaches level4.
        waitFor(() -> posted[0] != null && posted[0].getState() == Rank.level4);
        waitFor(() -> taker.item(SimpleRecord.class, false) != null);
        SimpleRecord challenge = onEdt(() -> taker.item(SimpleRecord.class, false));
        run(() -> challenge.start());
        waitFor(() -> challenge.isLoaded());
        run(() -> {
            // The answer copies the challenge's settings and seats the taker as player 1.
            GameBuilder answer = new GameBuilder((GameBuilder) challenge.getRoot());
            answer.getPlayer(1).setUser(taker.ctx.getUser());
            challenge.send((short) 62, answer);
        });
        // The answer has arrived once the poster's challenge lists a player.
        waitFor(() -> !posted[0].getPlayers().isEmpty());
        run(() -> {
            GameBuilder choice = new GameBuilder((GameBuilder) posted[0].getRoot());
            // The poster seats the first listed answerer in seat 1.
            choice.getPlayer(1).setUser((Author) posted[0].getPlayers().get(0));
            posted[0].send((short) 29, choice);
        });
        // The taker accepts only once the proposal exists, since it sends the proposed position
        // back.
        waitFor(() -> challenge.getState() == Rank.level6 && challenge.getProposal() != null);
        run(() -> challenge.send((short) 61, challenge.getProposedPosition()));
        // The taker's record is found by the poster's id, because the two clients hold separate
        // records of the game.
        waitFor(() -> poster.item(ComplexRecord.class, true) != null);
        ComplexRecord mine = onEdt(() -> poster.item(ComplexRecord.class, true));
        waitFor(() -> taker.game(mine.id) != null && taker.game(mine.id).isLoaded());
        // Ordered {poster's, taker's}, not by colour.
        return new ComplexRecord[] { mine, onEdt(() -> taker.game(mine.id)) };
    }

    /** The side to move of two players' records: {black, white}. */
    static ComplexRecord[] byColor(ComplexRecord[] g) throws Exception {
        // Which user plays Black does not follow the argument order, so the pair is swapped when
        // the first record is not Black.
        return onEdt(() -> g[0].getMyRole() == Mode.BLACK ? g : new ComplexRecord[] { g[1], g[0] });
    }

    @Test
    public void challengeAcceptedStartsTheGameOnBothSidesAndMovesCross() throws Exception {
        User alice = new User(), bob = new User();
        ComplexRecord[] g = byColor(startGame(alice, bob));
        final ComplexRecord black = g[0], white = g[1];
        assertEquals(Mode.WHITE, onEdt(() -> white.getMyRole()));
        // The Black record's owner is found through whose item map holds that very record.
        User blackUser = onEdt(() -> alice.room.getItems().containsValue(black)) ? alice : bob;
        User whiteUser = blackUser == alice ? bob : alice;
        waitFor(() -> blackUser.window(black) != null && whiteUser.window(white) != null);
        waitFor(() -> black.getRank() == Rank.PLAYER);
        // Black's clock runs, White's waits.
        assertTrue(onEdt(() -> black.getClock(Mode.BLACK).isRunning()));
        assertFalse(onEdt(() -> black.getClock(Mode.WHITE).isRunning()));
        run(() -> black.playMove(BoardPoint.get(4, 4)));
        // getColor reads 0 at the point once Black's stone is there.
        waitFor(() -> whiteUser.window(white).getBoard().getColor(BoardPoint.get(4, 4)) == 0);
        waitFor(() -> white.getClock(Mode.WHITE).isRunning() && !white.getClock(Mode.BLACK).isRunning());
        // A running flag is not enough: White's time left must fall across 300 ms.
        long before = onEdt(() -> white.getClock(Mode.WHITE).getTimeLeft());
        Thread.sleep(300);
        assertTrue(onEdt(() -> white.getClock(Mode.WHITE).getTimeLeft()) < before);
        // The file menu's export opens the game in an editor window.
        final java.lang.reflect.Field export = GameWindow.class.getDeclaredField("exportItem");
        export.setAccessible(true);
        run(() -> {
            try {
                ((javax.swing.JMenuItem) export.get(whiteUser.window(white))).doClick();
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        });
        // The editor is any showing AppWindow whose content holds an EditorPanel with the same
        // stone.
        waitFor(() -> {
            for (Frame f : Frame.getFrames())
                if (f instanceof AppWindow && f.isShowing())
                    for (Component c : ((AppWindow) f).getContentPane().getComponents())
                        if (c instanceof EditorPanel)
                            return ((EditorPanel) c).getBoard().getColor(BoardPoint.get(4, 4)) == 0;
            return false;
        });
    }

    /** The first component of a class in a window. */
    static <T> T find(Container c, Class<T> type) {
        // Depth first; a matching container is returned before its children are searched.
        for (Component k : c.getComponents()) {
            T t = type.isInstance(k) ? type.cast(k) : k instanceof Container ? find((Container) k, type) : null;
            if (t != null)
                return t;
        }
        return null;
    }

    /** Presses the button with that text in a window. */
    static boolean press(Container c, String text) {
        for (Component k : c.getComponents()) {
            // Disabled buttons with the text are skipped, and the search goes on.
            if (k instanceof javax.swing.JButton && text.equals(((javax.swing.JButton) k).getText())
                    && k.isEnabled()) {
                ((javax.swing.JButton) k).doClick();
                return true;
            }
            if (k instanceof Container && press((Container) k, text))
                return true;
        }
        return false;
    }

    @Test
    public void challengeDialogsPostAnswerAndStartAGame() throws Exception {
        User poster = new User(), taker = new User();
        // OK is found by its localised text, the same on both dialogs.
        final String ok = Strings.getMessage(1436228518);
        final GameBoardPanel mine = onEdt(() -> new GameBoardPanel(poster.ctx, poster.room, null));
        // The seats are laid out; byo-yomi opens its time fields, which take typed values.
        run(() -> {
            // A width above 0 shows the seats have been laid out.
            assertTrue(find(mine, PlayerChoicePanel.class).getComponent(0).getWidth() > 0);
            TimeWarningBoard t = find(mine, TimeWarningBoard.class);
            ((javax.swing.JComboBox) t.getField(4)).setSelectedIndex(0);
            assertFalse(t.getField(5).isEnabled());
            ((javax.swing.JComboBox) t.getField(4)).setSelectedIndex(2);
            String[] typed = { "2:00", "0:30", "3" };
            for (int i = 0; i < 3; i++) {
                assertTrue(t.getField(5 + i).isEnabled());
                ((ValueEditPanel) t.getField(5 + i)).getTextField().setText(typed[i]);
            }
        });
        // press returns false when no enabled OK is found, which fails here.
        assertTrue(onEdt(() -> press(mine, ok)));
        waitFor(() -> mine.getGame() != null && mine.getLevel() == Rank.level4);
        // The poster's own seat shows the poster.
        assertEquals(poster.ctx.getUser(), onEdt(() -> mine.getSeat(0).getSelectedPlayer()));
        waitFor(() -> taker.item(SimpleRecord.class, false) != null);
        final SimpleRecord challenge = onEdt(() -> taker.item(SimpleRecord.class, false));
        run(() -> challenge.start());
        waitFor(() -> challenge.isLoaded());
        final GameBoardPanel answer = onEdt(() -> new GameBoardPanel(taker.ctx, challenge, null));
        assertTrue(onEdt(() -> press(answer, ok)));
        // With the challenger seated, the poster's side button of seat 0 takes nigiri off.
        waitFor(() -> mine.getPosition().isReady() && sideButton(mine.getSeat(0)) != null
            && sideButton(mine.getSeat(0)).isEnabled());
        assertTrue(onEdt(() -> mine.getPosition().isNigiri()));
        // The wait above made sure the button exists and is enabled.
        run(() -> sideButton(mine.getSeat(0)).doClick());
        assertFalse(onEdt(() -> mine.getPosition().isNigiri()));
        // The poster's seat 1 takes the challenger; the poster's OK offers the game. (OK does
        // nothing while the settings panel waits for its layout, so it is pressed until it acts.)
        waitFor(() -> mine.getLevel() == Rank.level7
            || mine.getPosition().isReady() && press(mine, ok) && false);
        waitFor(() -> challenge.getState() == Rank.level6);
        // "&& false" keeps a poll that pressed OK from ending the wait. OK is pressed again each
        // round until the game appears.
        waitFor(() -> poster.item(ComplexRecord.class, true) != null || press(answer, ok) && false);
        final ComplexRecord game = onEdt(() -> poster.item(ComplexRecord.class, true));
        // The taker's window is looked up with the taker's own record of the game.
        waitFor(() -> poster.window(game) != null && taker.game(game.id) != null
            && taker.game(game.id).isLoaded() && taker.window(taker.game(game.id)) != null);
        // Both dialogs close when the challenge goes.
        waitFor(() -> !mine.isDisplayable() && !answer.isDisplayable());
    }

    /** The side button a seat shows (the upper one), or null when it shows a label. */
    static javax.swing.JButton sideButton(PlayerChoicePanel seat) {
        // Only the seat's first child is searched, and a hidden button counts as absent.
        for (Component k : ((Container) seat.getComponent(0)).getComponents())
            if (k instanceof javax.swing.JButton && k.isVisible())
                return (javax.swing.JButton) k;
        return null;
    }

    @Test
    public void aPairChallengerSeatedByThePosterOwnsTheOffer() throws Exception {
        // The dialog keeps the posted settings for the next one; the other tests post two seats.
        byte[] template = Prefs.getBytes("'4r]|j2S", (byte[]) null);
        try {
            postPairChallenge();
        } finally {
            if (template == null)
                Prefs.remove("'4r]|j2S");
            else
                Prefs.putBytes("'4r]|j2S", template);
        }
    }

    private void postPairChallenge() throws Exception {
        User poster = new User(), taker = new User();
        final String ok = Strings.getMessage(1436228518);
        final GameBoardPanel mine = onEdt(() -> new GameBoardPanel(poster.ctx, poster.room, null));
        // The type is chosen by its localised name, as the combo box lists it.
        run(() -> find(mine, javax.swing.JComboBox.class).setSelectedItem(
            LocalizedBase.current().formatToken(Constants.RENGO)));
        waitFor(() -> mine.getPosition().getType() == Constants.RENGO);
        assertTrue(onEdt(() -> press(mine, ok)));
        waitFor(() -> mine.getGame() != null && mine.getLevel() == Rank.level4);
        waitFor(() -> taker.item(SimpleRecord.class, false) != null);
        final SimpleRecord challenge = onEdt(() -> taker.item(SimpleRecord.class, false));
        run(() -> challenge.start());
        waitFor(() -> challenge.isLoaded());
        final GameBoardPanel answer = onEdt(() -> new GameBoardPanel(taker.ctx, challenge, null));
        // The answer seats the challenger as player 1; taking it into seat 1 makes them the owner.
        final String name = taker.ctx.getUser().name;
        // The answer's OK is pressed each round until seat 1 holds the taker's name, with "&&
        // false" as above.
        waitFor(() -> mine.getPosition().getPlayer(1).getUser() != null
            && name.equals(mine.getPosition().getPlayer(1).getUser().name) || press(answer, ok) && false);
        final Author them = onEdt(() -> mine.getPosition().getPlayer(1).getUser());
        // Equal to a copy with only the owner set: seating the challenger changed the owner and
        // nothing else.
        assertEquals(onEdt(() -> new GameBuilder((GameBuilder) mine.getPosition()).setOwner(them)),
            onEdt(() -> mine.getPosition()));
        // The poster signing out takes the challenge off the room's list.
        run(() -> poster.ctx.signOut(poster.ctx.getUser().name));
        waitFor(() -> !taker.room.getItems().containsValue(challenge));
    }

    @Test
    public void twoPassesLeadToScoringAndACountedResult() throws Exception {
        User a = new User(), b = new User();
        ComplexRecord[] g = byColor(startGame(a, b));
        final ComplexRecord black = g[0], white = g[1];
        // Both windows open in this JVM, so a's lookup finds White's window as well.
        waitFor(() -> a.window(black) != null && a.window(white) != null);
        final GameWindow bw = onEdt(() -> a.window(black)), ww = onEdt(() -> a.window(white));
        // Moves are board clicks; passes the pass button.
        waitFor(() -> black.getRank() == Rank.PLAYER);
        // Each side waits for its PLAYER rank before moving; a click out of turn would not reach
        // the game.
        run(() -> bw.getBoardControl().getController().render(BoardPoint.get(2, 2), 0, false));
        waitFor(() -> white.getRank() == Rank.PLAYER);
        run(() -> ww.getBoardControl().getController().render(BoardPoint.get(6, 6), 0, false));
        waitFor(() -> black.getRank() == Rank.PLAYER);
        run(() -> bw.pass());
        waitFor(() -> white.getRank() == Rank.PLAYER);
        run(() -> ww.pass());
        waitFor(() -> white.getRank() == Rank.SCORER && black.getRank() == Rank.SCORER
            && bw.getBoard().isScoring());
        // Black clicks White's stone dead: the whole board is Black's.
        run(() -> bw.getBoardControl().getController().render(BoardPoint.get(6, 6), 0, false));
        // Done waits until the dead mark reaches White's record, or the count could miss it.
        waitFor(() -> white.getTree().getCurrent().findAttribute(23, BoardPoint.get(6, 6)) != null);
        final List<Object> results = new ArrayList<>();
        // The listener goes on before Done is pressed, so the result event cannot be missed.
        run(() -> white.addListener(e -> {
            if (e.type == 65)
                results.add(e.data);
        }));
        // Done is the board's mode button while scoring.
        run(() -> bw.getBoardControl().modeButton.doClick());
        // One acceptance does not end the game; both sides must press Done.
        waitFor(() -> white.hasAccepted(0));
        assertFalse(onEdt(() -> white.isOver()));
        run(() -> ww.getBoardControl().modeButton.doClick());
        waitFor(() -> white.isOver() && !results.isEmpty());
        // Japanese count: 80 points of territory and one prisoner for Black, 6.5 komi for White.
        assertEquals(Short.valueOf((short) -149), results.get(0));
        // Black's record carries the same result as the event.
        assertEquals(-149, onEdt(() -> black.getResult()).intValue());
    }

    @Test
    public void byoYomiPeriodsCountDownAndRunningOutLosesOnTime() throws Exception {
        User a = new User(), b = new User();
        // Two periods of overtime 1 must run out within waitFor's 10 s, so longer settings would
        // fail the test.
        final ComplexRecord black = byColor(startGame(a, b, r -> {
            r.setTimeSystem(2);
            r.setOvertime(1);
            r.setByoYomiPeriods(2);
        }))[0];
        // No main time: Black's first period runs out and the second one is counted down.
        waitFor(() -> ((SegmentTimer) black.getClock(Mode.BLACK)).currentCount() == 1
            && black.getClock(Mode.BLACK).getTimeLeft() > 0);
        waitFor(() -> black.isOver());
        // White wins on time; Black's clock shows its last period at 0.
        assertEquals(16385, onEdt(() -> black.getResult()).intValue());
        assertEquals(1, onEdt(() -> ((SegmentTimer) black.getClock(Mode.BLACK)).currentCount()).intValue());
    }

    @Test
    public void resignEndsTheGameWithTheResultAndAnObserverSeesIt() throws Exception {
        User a = new User(), b = new User(), c = new User();
        ComplexRecord[] g = byColor(startGame(a, b));
        final ComplexRecord black = g[0], white = g[1];
        waitFor(() -> black.getRank() == Rank.PLAYER);
        run(() -> black.playMove(BoardPoint.get(3, 3)));
        // The observer's record has the same id but stays unloaded until started.
        final ComplexRecord watched = onEdt(() -> c.game(black.id));
        run(() -> watched.start());
        waitFor(() -> watched.isLoaded() && watched.getBoard().getColor(BoardPoint.get(3, 3)) == 0);
        // An observer has no role.
        assertEquals(null, onEdt(() -> watched.getMyRole()));
        waitFor(() -> c.window(watched) != null);
        // Discarding White's record is the resignation, and the observer's record ends too.
        run(() -> white.discard());
        waitFor(() -> black.isOver() && watched.isOver());
        // White resigned: Black wins, -16384.
        assertEquals(-16384, onEdt(() -> black.getResult()).intValue());
    }

    @Test
    public void aPlayerWhoLeavesAnUnfinishedGameResumesItFromRecentGames() throws Exception {
        User a = new User(), b = new User();
        final ComplexRecord left = startGame(a, b)[0];
        waitFor(() -> a.window(left) != null);
        // Leaving closes the window; the server keeps the game as the leaver's recent game.
        run(() -> left.leave());
        // The record object stays in use after leaving; loadGame fills the same object again.
        waitFor(() -> !left.isLoaded() && a.window(left) == null && !a.ctx.getRecentGames().isEmpty());
        // The last key of the recent games, a Long game id.
        run(() -> a.ctx.loadGame(((Long) a.ctx.getRecentGames().lastKey()).longValue()));
        waitFor(() -> left.isLoaded() && left.getMyRole() != null && a.window(left) != null);
    }

    @Test
    public void anEditorsChangesInAReviewReachTheOtherUsers() throws Exception {
        User editor = new User(), viewer = new User();
        // A proposal without players opens a review that its poster owns and edits.
        run(() -> editor.room.createGame(new GameBuilder(Constants.FREE), "review", false, e -> { }));
        waitFor(() -> editor.item(ComplexRecord.class, true) != null);
        final ComplexRecord mine = onEdt(() -> editor.item(ComplexRecord.class, true));
        waitFor(() -> mine.getRank() == Rank.EDITOR && editor.window(mine) != null);
        assertTrue(onEdt(() -> editor.window(mine).isEditMode()));
        final ComplexRecord seen = onEdt(() -> viewer.game(mine.id));
        run(() -> seen.start());
        waitFor(() -> seen.isLoaded() && viewer.window(seen) != null);
        // A stone played by the editor: a new node, selected, with the move.
        run(() -> {
            ArrayList actions = new ArrayList();
            actions.add(new TreeAction(-1, 5, new int[] { -1, -1 }));
            actions.add(new TreeAction(-1, 7));
            actions.add(new TreeAction(-1, 0, new Attribute(14, 0, BoardPoint.get(3, 3))));
            mine.sendActions(actions);
        });
        waitFor(() -> viewer.window(seen).getBoard().getColor(BoardPoint.get(3, 3)) == 0
            && editor.window(mine).getBoard().getColor(BoardPoint.get(3, 3)) == 0);
        // The three actions make one node, not one each.
        assertEquals(1, onEdt(() -> seen.getTree().root.childCount()).intValue());
        // The owner hands control to the viewer: the viewer's board takes a click, the owner's not.
        run(() -> mine.assignRole(viewer.ctx.getUser().name, FieldKey.CONTROL));
        waitFor(() -> viewer.window(seen).isEditMode() && !editor.window(mine).isEditMode());
        Cell cell = onEdt(() -> viewer.window(seen).getBoardControl().getCell(BoardPoint.get(5, 5)));
        mouse(cell, MouseEvent.MOUSE_ENTERED);
        // A press within 250 ms of entering a cell only rings the bell.
        Thread.sleep(300);
        mouse(cell, MouseEvent.MOUSE_PRESSED);
        mouse(cell, MouseEvent.MOUSE_RELEASED);
        // Shows the viewer's click reached the owner's board.
        waitFor(() -> editor.window(mine).getBoard().getColor(BoardPoint.get(5, 5)) != 2);
        // The owner takes control back.
        run(() -> mine.assignRole(editor.ctx.getUser().name, FieldKey.CONTROL));
        waitFor(() -> editor.window(mine).isEditMode() && !viewer.window(seen).isEditMode());
    }
}
