/*
 * Logs in through connect tasks from the class-wide fixture and checks the session each yields:
 * the user's name and guest flag, a refused second login under another password, the end of a
 * session on sign-out, and the banner the login dialog paints. Each Login starts its task at
 * construction and records every event the task's source fires. Tests poll with waitFor until a
 * connection, an event type or a painted pixel appears. The fixture is a class rule, so all tests
 * share one server and its logins.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;

import standin.WebStandin;

/**
 * The session as the greeting window drives it: ConnectTask against the stand-in server.
 */
public class SessionTest {
    @ClassRule
    public static final StandinFixture standin = new StandinFixture(SessionTest.class);

    /**
     * Polls up to 200 times at 50 ms, about 10 s, then asserts once more, so a condition still
     * false after the last sleep fails the test instead of returning quietly.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    /** A started task and the events its source fired. */
    static class Login {
        final SessionFactory task;
        final List<Event> events = new ArrayList<>();

        Login(String name, String password) {
            task = standin.connectTask(this, name, password);
            // The listener is added before start so that events fired as the task starts are
            // recorded too.
            task.getEventSource().addListener(e -> events.add(e));
            task.start();
        }

        boolean fired(int type) {
            // Scans a copy rather than the live list, which the listener keeps appending to while
            // the task runs.
            for (Event e : new ArrayList<>(events))
                if (e.type == type)
                    return true;
            return false;
        }

        AppContext context() throws InterruptedException {
            // getConnection stays null until the task has connected; the session is then taken
            // from that connection.
            waitFor(() -> task.getConnection() != null);
            return Connection.getSession(task.getConnection());
        }
    }

    @Test
    public void loginOpensTheMainWindowWithTheUser() throws Exception {
        AppContext ctx = new Login("alice", "secret").context();
        assertEquals("alice", ctx.getUser().name);
        assertTrue(!ctx.getUser().isGuest());
    }

    @Test
    public void loginDialogShowsTheWebHostsBanner() throws Exception {
        String web = Config.get("webHost");
        // The port is whatever follows the first ':' of the webHost value, read in host:port form.
        WebStandin.start(Integer.parseInt(web.substring(web.indexOf(':') + 1)));
        AdDialog[] dialog = new AdDialog[1];
        AdImage[] banner = new AdImage[1];
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new AdDialog(null);
            // The banner is taken from the NORTH slot of the content pane's BorderLayout, so the
            // cast assumes that layout.
            banner[0] = (AdImage) ((BorderLayout) dialog[0].getContentPane().getLayout())
                .getLayoutComponent(BorderLayout.NORTH);
        });
        // The banner draws the image that the dialog's own reader fetched; before that, nothing.
        BufferedImage shot = new BufferedImage(468, 60, BufferedImage.TYPE_INT_ARGB);
        waitFor(() -> {
            try {
                // Painting runs on the event thread; checked exceptions are wrapped because a
                // BooleanSupplier cannot throw them.
                SwingUtilities.invokeAndWait(() -> banner[0].paint(shot.getGraphics()));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Alpha of the centre pixel of the 468x60 image, which starts fully transparent, so
            // 255 means opaque pixels were painted there.
            return shot.getRGB(234, 30) >>> 24 == 255;
        });
        SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Login first = new Login("bob", "right");
        // The first session is signed out and its event 87 awaited before the second login starts.
        first.context().signOut("bob");
        waitFor(() -> first.fired(87));
        Login second = new Login("bob", "wrong");
        waitFor(() -> second.fired(87));
        // The second login also fires type 88 and never gets a connection.
        assertTrue(second.fired(88));
        assertTrue(second.task.getConnection() == null);
    }

    @Test
    public void guestLogin() throws Exception {
        AppContext ctx = new Login("visitor", null).context();
        assertTrue(ctx.getUser().isGuest());
    }

    @Test
    public void signOutEndsTheSession() throws Exception {
        Prefs.putBoolean("Iy{jg!Rw0", true);
        Login l = new Login("carol", "pw");
        AppContext ctx = l.context();
        boolean[] listed = { false };
        // Waits until a Counter appears among the context's objects, read on the event thread.
        waitFor(() -> {
            try {
                javax.swing.SwingUtilities.invokeAndWait(() ->
                    listed[0] = ctx.objects.values().stream().anyMatch(o -> o instanceof Counter));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return listed[0];
        });
        ctx.signOut("carol");
        waitFor(() -> l.fired(87));
        // After sign-out the connection's window is no longer displayable.
        assertTrue(!l.task.getConnection().isDisplayable());
        // The game-list tab that was open opens again at the next login.
        assertTrue(Prefs.getBoolean("Iy{jg!Rw0", false));
    }
}
