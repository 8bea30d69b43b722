package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The session as the greeting window drives it: ConnectTask against the stand-in server.
 */
public class SessionTest {
    @ClassRule
    public static final StandinFixture standin = new StandinFixture(SessionTest.class);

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
            task.getEventSource().addListener(e -> events.add(e));
            task.start();
        }

        boolean fired(int type) {
            for (Event e : new ArrayList<>(events))
                if (e.type == type)
                    return true;
            return false;
        }

        AppContext context() throws InterruptedException {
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
    public void wrongPasswordIsRefused() throws Exception {
        Login first = new Login("bob", "right");
        first.context().signOut("bob");
        waitFor(() -> first.fired(87));
        Login second = new Login("bob", "wrong");
        waitFor(() -> second.fired(87));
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
        assertTrue(!l.task.getConnection().isDisplayable());
        // The game-list tab that was open opens again at the next login.
        assertTrue(Prefs.getBoolean("Iy{jg!Rw0", false));
    }
}
