package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the shell rests on: placeholder messages, the constraint grammar of
 * ConstraintLayout and FieldBinding's range check.
 */
public class ShellRulesTest {
    @BeforeClass
    public static void noBundle() {
        // The bundle name doesn't exist, so every message falls back to its placeholder form.
        Strings.setFormat(new MessageBundle("no.such.Bundle", Locale.US, false) { });
    }

    @Test
    public void placeholdersShowIdAndArguments() {
        // A placeholder is "[id]", or "[id: a, b, c]" when there are arguments, joined by ", ".
        assertEquals("[-382651074]", Strings.get(-382651074));
        assertEquals("[-382651056: 3, 1, 0]", Strings.formatMessage(-382651056,
            new Object[] { new Integer(3), new Integer(1), new Integer(0) }));
        assertEquals("[7: a]", Strings.format(7, "a"));
        // A message that callers split at '|' keeps its parts (a tool's label and tooltip).
        assertEquals(2, new StringTokenizer(Strings.get(1639062481), "|").countTokens());
    }

    /** J4: the help page's URL is built on the web host and handed to the page's browser. */
    @Test
    public void helpUrlIsHandedOn() throws Exception {
        // Applet is an AWT Panel, so constructing it throws in a headless environment.
        org.junit.Assume.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
        // Config.get loads the config file, as the program's start does.
        String expected = "http://" + Config.get("webHost") + "/help/app/main.html";
        final String[] shown = new String[1];
        // The context records the URL passed to showDocument, keeps the last one for any other
        // call and returns null throughout.
        final Object context = java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { java.applet.AppletContext.class }, (p, m, a) -> {
                shown[0] = m.getName().equals("showDocument") ? a[0].toString() : shown[0];
                return null;
            });
        java.applet.Applet applet = new java.applet.Applet();
        // The stub returns the recording context for getAppletContext and a fixed base URL for
        // every other call.
        applet.setStub((java.applet.AppletStub) java.lang.reflect.Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class[] { java.applet.AppletStub.class },
            (p, m, a) -> m.getName().equals("getAppletContext") ? context : new java.net.URL("http://base/")));
        // Strings' private static "applet" field is set by reflection. The finally clause clears
        // it again, so later tests don't see this applet.
        java.lang.reflect.Field page = Strings.class.getDeclaredField("applet");
        page.setAccessible(true);
        page.set(null, applet);
        try {
            Resources.openHelp("app/main.html");
        } finally {
            page.set(null, null);
        }
        assertEquals(expected, shown[0]);
    }

    @Test
    public void timePlaceholderReadsBack() throws Exception {
        // 3725 s is 1 h 2 min 5 s. Formatting and parsing it back must return the same count.
        // "2:05" is 2 × 60 + 5 = 125.
        assertEquals(3725, Strings.parseTime(Strings.formatTime(3725)));
        assertEquals(125, Strings.parseTime("2:05"));
    }

    /** A component of a fixed preferred size. */
    private static JComponent box(int w, int h) {
        JComponent c = new JComponent() { };
        c.setPreferredSize(new Dimension(w, h));
        return c;
    }

    @Test
    public void constraintGrammar() {
        JPanel p = new JPanel(new ConstraintLayout());
        Component a = box(10, 10), b = box(20, 10), c = box(10, 10), d = box(40, 10);
        p.add("xBorder=0,yBorder=0", a);
        p.add("xGrow=t", b);          // next cell; grows
        p.add("x=0,fill=0", c);       // new row; xGrow=t still in force, so column 0 grows too
        p.add("x=0,xSpan=2,xGrow=f,fill=1", d);
        // Preferred width is 40 because d, spanning both columns, is wider than a + b = 30. Height
        // is three rows of 10.
        assertEquals(new Dimension(40, 30), p.getPreferredSize());
        p.setSize(100, 30);
        p.doLayout();
        // The span's lack (40 - 30) went to both columns; the extra 60 is shared by both.
        assertEquals(new Rectangle(0, 0, 45, 10), a.getBounds());
        assertEquals(new Rectangle(45, 0, 55, 10), b.getBounds());
        // c is 10 wide and unfilled in the 45-wide column 0, so it is centred at (45 - 10) / 2 =
        // 17.5, truncated to 17.
        assertEquals(new Rectangle(17, 10, 10, 10), c.getBounds());
        assertEquals(new Rectangle(0, 20, 100, 10), d.getBounds());
        try {
            // A grow value the grammar does not take throws IllegalArgumentException when the
            // component is added.
            p.add("xGrow=yes", box(1, 1));
            fail();
        } catch (IllegalArgumentException e) {
        }
    }

    @Test
    public void fieldBindingChecksRange() throws Exception {
        FieldBinding binding = new FieldBinding();
        binding.setLabel("bad {0}");
        binding.setRange(0, 10);
        // Surrounding spaces are ignored, so " 10 " reads as 10. At the top of the range 0..10,
        // hasNext is false.
        ValueEditPanel panel = new ValueEditPanel(binding, " 10 ", 3, null);
        assertEquals(10, binding.getValue(panel));
        assertEquals(false, binding.hasNext(panel));
        for (String s : new String[] { "11", "-1", "x" }) {
            panel.setValue(s);
            try {
                binding.apply(panel);
                fail(s);
            } catch (ValueException e) {
                // The label's {0} is filled with the rejected text.
                assertEquals("bad " + s, e.getMessage());
            }
        }
        panel.setValue("9");
        // next and previous step by one from the panel's current value, 9.
        assertEquals("10", binding.next(panel));
        assertEquals("8", binding.previous(panel));
    }

    /** A listener kept under the queued key (id << 1) | 1 gets the event on the queue's thread. */
    @Test
    public void queuedListenerFiresFromItsQueue() throws Exception {
        QueuedListener q = new QueuedListener();
        final java.util.concurrent.ArrayBlockingQueue<Object> got = new java.util.concurrent.ArrayBlockingQueue<>(2);
        // Key 7 is (3 << 1) | 1, the queued key for event id 3.
        q.putInternal(7, (BoardListener) e -> got.add(Thread.currentThread()));
        q.onEvent(new Event(this, 3, null));
        Object thread = got.poll(5, java.util.concurrent.TimeUnit.SECONDS);
        // The listener must have run, within 5 s, on a thread other than the test's.
        assertEquals(true, thread != null && thread != Thread.currentThread());
    }

    /** Clearing reports the rows that were there, 0 to size - 1. */
    @Test
    public void clearedListReportsItsRows() {
        SortedListModel model = new SortedListModel(java.util.Comparator.naturalOrder());
        model.add("a");
        model.add("b");
        final int[] removed = new int[2];
        model.addListDataListener(new javax.swing.event.ListDataListener() {
            public void intervalAdded(javax.swing.event.ListDataEvent e) { }
            public void contentsChanged(javax.swing.event.ListDataEvent e) { }
            public void intervalRemoved(javax.swing.event.ListDataEvent e) {
                removed[0] = e.getIndex0();
                removed[1] = e.getIndex1();
            }
        });
        model.clear();
        // Clearing a two-element list reports the removed interval as 0 to 1.
        assertEquals("0-1", removed[0] + "-" + removed[1]);
    }
}
