package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.garbefen.cgoban.CGoban;

/**
 * Test helper run in its own JVM by StartTest: starts the program from its main class, then
 * acts on its windows and prints what it finds, one line per frame:
 * "frame CLASS buttons=N fields=TEXT|TEXT...". Its first argument picks the act:
 * "look" (only print), "open" (greeting's fourth button), "set HOST PORT" (the same, then type
 * host and port and press OK), "board" (greeting's third button, then OK in the new-board window),
 * "exit" (greeting's sixth button). The other arguments go to the program.
 */
public class StartProbe {
    public static void main(String[] args) throws Exception {
        final String act = args[0];
        // "set" takes a host and a port, so the program's arguments start at index 3. For every
        // other act they start at 1.
        int skip = act.equals("set") ? 3 : 1;
        String[] rest = new String[args.length - skip];
        System.arraycopy(args, skip, rest, 0, rest.length);
        CGoban.main(rest);
        // Three empty round trips through the event queue, so events queued by startup are handled
        // before the probe acts.
        settle();
        if (!act.equals("look")) {
            final String host = skip == 3 ? args[1] : null, port = skip == 3 ? args[2] : null;
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    List buttons = find(greeting(), JButton.class);
                    if (act.equals("exit")) {
                        ((JButton) buttons.get(5)).doClick();
                        return;
                    }
                    if (act.equals("board")) {
                        ((JButton) buttons.get(2)).doClick();
                        List b = find(frame(GameFrame.class), JButton.class);
                        ((JButton) b.get(b.size() - 2)).doClick();
                        return;
                    }
                    ((JButton) buttons.get(3)).doClick();
                    if (act.equals("open"))
                        return;
                    // The dialog opened by the fourth button. Its first two text fields take host
                    // and port.
                    ConnectionDialog d = (ConnectionDialog) frame(ConnectionDialog.class);
                    List fields = find(d, ActionTextField.class);
                    ((ActionTextField) fields.get(0)).setText(host);
                    ((ActionTextField) fields.get(1)).setText(port);
                    d.okButton.doClick();
                }
            });
            settle();
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Frame[] frames = Frame.getFrames();
                for (int i = 0; i < frames.length; i++) {
                    if (!frames[i].isShowing())
                        continue;
                    // StartTest reads these lines, so the format must stay "frame CLASS buttons=N
                    // fields=A|B".
                    StringBuffer line = new StringBuffer("frame ")
                        .append(frames[i].getClass().getSimpleName()).append(" buttons=")
                        .append(find(frames[i], JButton.class).size()).append(" fields=");
                    List fields = find(frames[i], ActionTextField.class);
                    for (int f = 0; f < fields.size(); f++)
                        line.append(f == 0 ? "" : "|").append(((ActionTextField) fields.get(f)).getText());
                    System.out.println(line);
                }
            }
        });
        // Flushes before exit so every line reaches the parent process.
        System.out.flush();
        System.exit(0);
    }

    private static void settle() throws Exception {
        for (int i = 0; i < 3; i++)
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
    }

    private static Frame greeting() {
        return frame(BoardWindow.class);
    }

    /**
     * Returns the first showing frame of the type, and throws if there is none.
     */
    private static Frame frame(Class type) {
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++)
            if (type.isInstance(frames[i]) && frames[i].isShowing())
                return frames[i];
        throw new IllegalStateException("no " + type.getSimpleName());
    }

    /** The components of the type in the container, in the order they were added. */
    static List find(Container c, Class type) {
        List found = new ArrayList();
        Component[] comps = c.getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (type.isInstance(comps[i]))
                found.add(comps[i]);
            // Buttons are containers, but find does not look inside them, so nothing within a
            // button is counted.
            if (comps[i] instanceof Container && !(comps[i] instanceof AbstractButton))
                found.addAll(find((Container) comps[i], type));
        }
        return found;
    }
}
