/*
 * Drives the game-record editor through Swing with JUnit, building each editor from SGF text
 * written to a temporary file. Every call that touches Swing goes through onEdt, which runs it on
 * the event thread and waits for it. Helpers find menu items, buttons and labels by their
 * displayed text and stand in for board clicks by calling the board controller directly. A few
 * tests use the tree, clock, tool panel or printer without a window. The class setup fixes the
 * locale, a font height and a separate preferences subdirectory, and each test ends by disposing
 * every open window.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The game-record editor: open, navigate, edit, save, score and print (J7, J10-J14). */
public class EditorTest {
    /**
     * Gives each test a fresh folder, so files from write and the save tests never clash between
     * tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void setUp() {
        // Fixing the US locale keeps formatted text such as komi and month names the same on any
        // machine.
        Strings.setFormat(new LocalizedFormat("org.garbefen.cgoban.res.Res", Locale.US, false));
        // UIManager.getInt gives 0 for a missing key, so 14 is set only when nothing has set a
        // font height yet.
        if (UIManager.getInt("org.garbefen.fontH") == 0)
            UIManager.put("org.garbefen.fontH", Integer.valueOf(14));
        GamePanelBase.appState = new AppState();
        // Preferences written during these tests go under this subdirectory until tearDown resets
        // it to the empty name.
        Prefs.setSubdir("editorTest");
    }

    @AfterClass
    public static void tearDown() {
        Prefs.setSubdir("");
    }

    @After
    public void closeWindows() throws Exception {
        // Disposes every window the JVM knows, including dialogs a test opened and never closed.
        onEdt(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
            return null;
        });
    }

    /**
     * Lambdas cannot assign local variables, so the result and any exception are passed out
     * through one-element arrays. Errors such as failed assertions are not caught here and come
     * out of invokeAndWait wrapped in an InvocationTargetException.
     */
    private static <T> T onEdt(Callable<T> c) throws Exception {
        Object[] out = new Object[1];
        Exception[] err = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                out[0] = c.call();
            } catch (Exception e) {
                err[0] = e;
            }
        });
        // Rethrows a checked exception from the callable on the test thread, so the test fails
        // with that exception.
        if (err[0] != null)
            throw err[0];
        @SuppressWarnings("unchecked") T t = (T) out[0];
        return t;
    }

    private File write(String text) throws Exception {
        // Each call creates a new temporary file and writes the text as UTF-8.
        File f = tmp.newFile();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    private EditorPanel editorFor(String sgf) throws Exception {
        File f = write(sgf);
        return onEdt(() -> {
            EditorPanel e = new EditorPanel(new SgfFile(f));
            // The frame is created only so the panel sits in a window; the panel is returned and
            // the frame is disposed after the test.
            new GamePanelFrame(1096335315, null, e);
            return e;
        });
    }

    /** Clicks on the board with the selected tool, as a mouse release on a cell does. */
    private static void click(EditorPanel e, int x, int y) throws Exception {
        onEdt(() -> {
            e.getBoardPanel().getController().render(BoardPoint.get(x, y), 0, false);
            return null;
        });
    }

    private static void press(javax.swing.AbstractButton b) throws Exception {
        onEdt(() -> {
            b.doClick();
            return null;
        });
    }

    /** The item with the given text in the menus of the editor's bar. */
    private static JMenuItem menuItem(EditorPanel e, String text) {
        // Searches only the direct children of the content pane for the bar. JMenu.getItem returns
        // null for separators, so those entries are skipped.
        for (Component c : e.contentPane.getComponents())
            if (c instanceof JMenuBar)
                for (int m = 0; m < ((JMenuBar) c).getMenuCount(); m++) {
                    JMenu menu = ((JMenuBar) c).getMenu(m);
                    for (int i = 0; i < menu.getItemCount(); i++)
                        if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText()))
                            return menu.getItem(i);
                }
        throw new AssertionError("no menu item " + text);
    }

    /** The label of a tool in the tool menu. */
    private static String toolName(int tool) {
        // Message ids for the tools follow one another from the first one. The tool's label is the
        // text before the first '|'.
        return new java.util.StringTokenizer(Strings.getMessage(1639062481 + tool), "|").nextToken();
    }

    @Test
    public void openFileShowsRootThenStepsThroughMovesAndVariations() throws Exception {
        // In SGF coordinates the letter a is 0, so cc is (2,2), gg is (6,6) and cg is (2,6). The
        // two variations branch after White's move.
        File f = write("(;GM[1]FF[4]SZ[9];B[cc];W[gg](;B[cg])(;B[gc]))");
        GamePanelFrame dialog = onEdt(() -> BoardWindow.openGame(f, null));
        assertTrue(dialog.isVisible());
        EditorPanel e = (EditorPanel) dialog.getContentPane().getComponent(0);
        Board board = e.getBoard();
        // A newly opened game starts at the root, where no stone stands yet, and such a point
        // reads 2.
        assertSame(e.getTree().root, e.getTree().getCurrent());
        assertEquals(2, board.colorAt(BoardPoint.get(2, 2)));
        // Forward steps to B[cc], then W[gg], then the first variation B[cg]. Black's stones read
        // 0 and White's read 1.
        for (int i = 0; i < 3; i++)
            press(e.forwardButton);
        assertEquals(0, board.colorAt(BoardPoint.get(2, 2)));
        assertEquals(1, board.colorAt(BoardPoint.get(6, 6)));
        assertEquals(0, board.colorAt(BoardPoint.get(2, 6)));
        // One step back takes B[cg] off, so (2,6) reads empty again.
        press(e.backButton);
        assertEquals(2, board.colorAt(BoardPoint.get(2, 6)));

        // The text breaks off mid-property. openGame returns null for it instead of a window.
        File bad = write("(;GM[1]FF[4]SZ[9];B[c");
        assertNull(onEdt(() -> BoardWindow.openGame(bad, null)));
    }

    @Test
    public void moveAndVariationAreSavedAndReopenEqual() throws Exception {
        EditorPanel e = editorFor("(;GM[1]FF[4]SZ[9])");
        // The first click on an empty root plays a Black stone and makes the new node current.
        click(e, 2, 2);
        assertEquals(0, e.getBoard().colorAt(BoardPoint.get(2, 2)));
        press(e.backButton);
        // Clicking at the root while it already has a child adds a second variation. Its current
        // line holds no stone at (2,2), and the new stone is Black's.
        click(e, 6, 6);
        assertEquals(2, e.getBoard().colorAt(BoardPoint.get(2, 2)));
        assertEquals(0, e.getBoard().colorAt(BoardPoint.get(6, 6)));
        // A triangle put on and taken off again leaves no mark.
        press(menuItem(e, toolName(3)));
        click(e, 6, 6);
        // Bit 4 of the cell value carries the triangle, so the first click sets it and the second
        // click clears it.
        assertEquals(4, e.getBoardPanel().getCellValue(BoardPoint.get(6, 6)) & 4);
        click(e, 6, 6);
        assertEquals(0, e.getBoardPanel().getCellValue(BoardPoint.get(6, 6)) & 4);
        // The comment being typed is kept by Save As.
        onEdt(() -> {
            ((javax.swing.JTextArea) ((javax.swing.JScrollPane) e.getEditor()).getViewport()
                .getView()).setText("note");
            return null;
        });
        File first = tmp.newFile(), second = tmp.newFile();
        onEdt(() -> {
            e.saveTo(first);
            return null;
        });
        // Reopening the first file and saving it again must give the same bytes, so the save has
        // to round-trip.
        EditorPanel again = onEdt(() -> new EditorPanel(new SgfFile(first)));
        assertEquals(2, again.getTree().root.childCount());
        onEdt(() -> {
            again.saveTo(second);
            return null;
        });
        String saved = new String(Files.readAllBytes(first.toPath()), "UTF-8");
        // The comment belongs to the move that is current, B[gg], and that move is the last
        // variation in the saved text.
        assertTrue(saved, saved.endsWith("(;B[gg]C[note]))\n"));
        assertEquals(saved, new String(Files.readAllBytes(second.toPath()), "UTF-8"));
    }

    @Test
    public void variationsAreReorderedCutAndPasted() throws Exception {
        EditorPanel e = editorFor("(;GM[1]FF[4]SZ[9](;B[aa])(;B[bb]))");
        GameNode root = e.getTree().root, first = root.getChild(0);
        press(e.forwardButton);
        // Forward selects the first child, aa. Moving it down puts it at index 1.
        press(EditorPanel.getMoveDownItem(e));
        assertSame(first, root.getChild(1));
        // Cut removes the current variation from the root and leaves one child.
        press(EditorPanel.getCutItem(e));
        assertEquals(1, root.childCount());
        // The pasted copy is added after the remaining child, and it carries the same attribute 14
        // value as the cut node.
        press(EditorPanel.getPasteItem(e));
        assertEquals(2, root.childCount());
        assertEquals(first.getAttribute(14), root.getChild(1).getAttribute(14));
    }

    @Test
    public void closingAChangedGameAsksFirst() throws Exception {
        EditorPanel e = editorFor("(;GM[1]FF[4]SZ[9])");
        Window dialog = SwingUtilities.getWindowAncestor(e);
        click(e, 2, 2);
        // The click changed the game, so pressing close only asks, and the window stays
        // displayable.
        press(e.closeButton);
        assertTrue(dialog.isDisplayable());
        // Looks for the button with that message text in the visible ActionRequest window.
        // Pressing it disposes the editor window without saving.
        javax.swing.JButton dontSave = onEdt(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof ActionRequest && w.isVisible())
                    for (Object b : StartProbe.find((ActionRequest) w, javax.swing.JButton.class))
                        if (Strings.getMessage(1436228522).equals(((javax.swing.JButton) b).getText()))
                            return (javax.swing.JButton) b;
            return null;
        });
        press(dontSave);
        assertFalse(dialog.isDisplayable());
    }

    @Test
    public void gameInfoEditsRanksAndKomi() throws Exception {
        EditorPanel e = editorFor("(;GM[1]FF[4]SZ[9]KM[6.5]BR[3d])");
        DetailView info = onEdt(() -> new DetailView(e.getTree(), e));
        // Fields: name, black player, black rank, white player, white rank, komi.
        java.util.List fields = StartProbe.find(info, ActionTextField.class);
        assertEquals("3d", ((ActionTextField) fields.get(2)).getText());
        java.util.List buttons = StartProbe.find(info, javax.swing.JButton.class);
        // Takes the second-to-last button of the dialog as its OK button.
        javax.swing.JButton ok = (javax.swing.JButton) buttons.get(buttons.size() - 2);
        // The OK click with the rank "x" runs before the new values are typed, all in one
        // event-thread task.
        onEdt(() -> {
            ((ActionTextField) fields.get(2)).setText("x");
            ok.doClick();
            ((ActionTextField) fields.get(2)).setText("5k");
            ((ActionTextField) fields.get(5)).setText(ClockPanel.SCORE_FORMAT.format(0.5));
            return null;
        });
        // A bad rank keeps the window open and changes nothing.
        assertTrue(info.isDisplayable());
        // The rank text 3d is stored as 33, and the dialog's check keeps that value after the bad
        // rank.
        assertEquals(33, e.getTree().root.findAttribute(3, 0).getInt());
        press(ok);
        // The rank 5k is stored as 26. The komi reaches both the root's rules and the board's
        // rules.
        assertEquals(26, e.getTree().root.findAttribute(3, 0).getInt());
        assertEquals(0.5f, e.getTree().root.getAttribute(0).getRules().getKomi(), 0f);
        assertEquals(0.5f, e.getBoard().getRules().getKomi(), 0f);
    }

    @Test
    public void gameInfoDatesKeepTheGoodOnesAndThePickedMonth() throws Exception {
        EditorPanel e = editorFor("(;GM[1]FF[4]SZ[9]DT[2004-01-31,x])");
        DetailView info = onEdt(() -> new DetailView(e.getTree(), e));
        javax.swing.JList list = (javax.swing.JList) StartProbe.find(info, javax.swing.JList.class).get(0);
        // Only the well-formed date gets into the list; x is dropped.
        assertEquals(1, list.getModel().getSize());
        // The dialog opens on the 31st; February is shown and kept with the day left blank.
        DateDialog dates = onEdt(() -> {
            list.setSelectedIndex(0);
            // With the date selected, the button with this message text opens the DateDialog.
            button(info, -478254158).doClick();
            for (Window w : Window.getWindows())
                if (w instanceof DateDialog && w.isVisible())
                    return (DateDialog) w;
            return null;
        });
        javax.swing.JComboBox months = (javax.swing.JComboBox) StartProbe.find(dates, javax.swing.JComboBox.class).get(0);
        assertEquals(new java.text.SimpleDateFormat("MMMM").format(
            new java.util.GregorianCalendar(2004, java.util.Calendar.FEBRUARY, 1).getTime()), months.getItemAt(2));
        onEdt(() -> {
            // Index 2 of the month box is February. An empty day field keeps only the year and
            // month.
            months.setSelectedIndex(2);
            ((ActionTextField) StartProbe.find(dates, ActionTextField.class).get(1)).setText("");
            button(dates, 1436228518).doClick();
            button(info, 1436228518).doClick();
            return null;
        });
        // Both the date dialog and the info dialog must be confirmed before the root's date
        // attribute changes.
        assertEquals("2004-02", e.getTree().root.getAttribute(4).getText());
    }

    /**
     * Finds a button by its message text and throws AssertionError when no button matches.
     */
    private static javax.swing.JButton button(java.awt.Container c, int text) {
        for (Object b : StartProbe.find(c, javax.swing.JButton.class))
            if (Strings.getMessage(text).equals(((javax.swing.JButton) b).getText()))
                return (javax.swing.JButton) b;
        throw new AssertionError("no button " + text);
    }

    @Test
    public void clockGoesBackToItsStartOnALineWithNoTime() throws Exception {
        EditorHost host = new SgfFile(write("(;GM[1]FF[4]SZ[9];B[cc]BL[500])")).gameTree;
        // The clock starts with 600000. BL[500] on the first move sets it to 500000.
        CountdownFormatter clock = new CountdownFormatter(600000);
        // The BoardStates object is not kept; the asserts rely on it following setCurrent.
        new BoardStates(host, new Board(host.root.getAttribute(0).getRules()), null, clock);
        host.setCurrent(host.root.child());
        assertEquals(500000, clock.timeLeft);
        // The root has no BL, so the clock returns to the value it started with.
        host.setCurrent(host.root);
        assertEquals(600000, clock.timeLeft);
    }

    @Test
    public void duplicatingALineThatHoldsTheCurrentNodeCopiesItOnce() throws Exception {
        EditorHost host = new SgfFile(write("(;GM[1]FF[4]SZ[9];B[cc];W[gg])")).gameTree;
        GameNode black = host.root.child(), white = black.child();
        host.setCurrent(white);
        // Black's line contains the current node White. The copy is hung under White and becomes
        // current, and copying stops there, so the copy's child has no children.
        GameNode copy = host.duplicate(black);
        assertSame(white, copy.parent);
        assertSame(copy, host.getCurrent());
        assertEquals(white.getAttribute(14), copy.child().getAttribute(14));
        assertEquals(0, copy.child().childCount());
    }

    @Test
    public void aClearedToolIsPickedAgainFromTheMenu() throws Exception {
        EditorPanel e = editorFor("(;GM[1]FF[4]SZ[9])");
        BoardToolPanel tools = onEdt(() -> {
            BoardToolPanel t = new BoardToolPanel(e);
            t.buildMenu(null);
            // -1 clears the selection, so item 3 ends up unselected.
            t.selectTool(3);
            t.selectTool(-1);
            return t;
        });
        assertFalse(tools.getMenuItem(3).isSelected());
        press(tools.getMenuItem(3));
        assertEquals(3, tools.getSelectedIndex());
    }

    @Test
    public void markingDeadStonesScoresTheFinishedGame() throws Exception {
        // Black stones fill column d (x 3) and White stones fill column e (x 4), plus a White
        // stone at bb (1,1) inside Black's side. The two passes end the game.
        EditorPanel e = editorFor("(;GM[1]FF[4]SZ[9]KM[6.5]RU[Japanese]"
            + "AB[da:di]AW[ea:ei][bb];B[];W[])");
        press(e.forwardButton);
        press(e.forwardButton);
        // Tool 2 marks stones dead. The click on bb adds attribute 23 at that point on the current
        // node.
        press(menuItem(e, toolName(2)));
        click(e, 1, 1);
        GameNode node = e.getTree().getCurrent();
        assertNotNull(node.findAttribute(23, BoardPoint.get(1, 1)));
        // Black: 27 points and one prisoner; white: 36 points and komi.
        assertEquals(28.0, e.getBoard().getScore(0), 0.0);
        assertEquals(42.5, e.getBoard().getScore(1), 0.0);
    }

    @Test
    public void engineEstimateGivesTheMarginOfAClearPosition() throws Exception {
        // On 19×19, Black holds column j and White holds column k. Black's 9 columns give 171
        // points and White's 8 columns give 152.
        EditorPanel e = editorFor("(;GM[1]FF[4]SZ[19]KM[6.5]AB[ja:js]AW[ka:ks])");
        // This menu item opens a ScoreDialog, and its first label with text holds the estimate.
        press(menuItem(e, Strings.getMessage(1096335318)));
        String text = onEdt(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof ScoreDialog && w.isVisible())
                    return findLabel((ScoreDialog) w);
            return null;
        });
        // 152 white points + 6.5 komi - 171 black points: black leads by 12.5.
        assertEquals(Strings.formatMessage(1096335333, new Object[] { e.getTitle(),
            Strings.formatMessage(1096335325, new Object[] { 0, 12.5f }) }), text);
    }

    /**
     * Depth-first, returns the first JLabel with non-null text, or null when the tree has none.
     */
    private static String findLabel(java.awt.Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof JLabel && ((JLabel) k).getText() != null)
                return ((JLabel) k).getText();
            if (k instanceof java.awt.Container) {
                String s = findLabel((java.awt.Container) k);
                if (s != null)
                    return s;
            }
        }
        return null;
    }

    @Test
    public void printRendersOnePage() throws Exception {
        EditorPanel e = editorFor("(;GM[1]FF[4]SZ[9];B[cc])");
        press(e.forwardButton);
        // A 612×792 RGB image is painted white first, so any black pixel comes from the printer.
        BufferedImage img = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
        PageFormat pf = new PageFormat();
        BoardPrinter printer = new BoardPrinter(e.getTree());
        int result = onEdt(() -> {
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(java.awt.Color.white);
            g.fillRect(0, 0, 612, 792);
            g.setColor(java.awt.Color.black);
            // Page 0 is drawn with the printer's own page format; the pixels are checked with a
            // default PageFormat's imageable area.
            return printer.print(g, printer.getPageFormat(0), 0);
        });
        assertEquals(Printable.PAGE_EXISTS, result);
        // Only page 0 exists.
        assertEquals(Printable.NO_SUCH_PAGE, printer.print(img.createGraphics(), pf, 1));
        // The side of one cell is the smaller imageable side over 9. At 2.3 cells from the corner
        // the pixel lies in cell (2,2), on the stone from B[cc].
        double cell = Math.min(pf.getImageableWidth(), pf.getImageableHeight()) / 9;
        int cx = (int) (pf.getImageableX() + 2.3 * cell), cy = (int) (pf.getImageableY() + 2.3 * cell);
        assertEquals(0x000000, img.getRGB(cx, cy) & 0xffffff);
        // At 5.25 cells from the corner the pixel lies in cell (5,5), where no stone stands, so it
        // must stay white.
        int ex = (int) (pf.getImageableX() + 5.25 * cell), ey = (int) (pf.getImageableY() + 5.25 * cell);
        assertEquals(0xffffff, img.getRGB(ex, ey) & 0xffffff);
    }
}
