/*
 * Runs the board's tool selection and the arrangement of the board and game-tree views. buildMenu
 * fills a menu with eight radio items on F1–F8 and any extra items. Picking an item goes through
 * applyTool, which installs a handler from createToolHandler on the board panel. That handler's
 * measure and render turn clicks into attributes sent to the window. createTreePanel wraps the
 * tree in a scroll pane and installs BoardLayout. layoutBoard then puts the board panel, board
 * area and tree into a BoardSplitPane chosen by viewMode. Listeners on the window, board and tree
 * keep tree clicks, tool icons and the selected tool in step with the game.
 */
package unnamed;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Builds the tool menu and the tree panel layout, and tracks the selected tool. selectedIndex is -1
 * when no tool is chosen, otherwise 0..7.
 */
public class BoardToolPanel extends EventSource {
    /**
     * Assigned only in applyTool, so every change of tool also replaces the board controller and
     * fires an event.
     */
    private int selectedIndex = -1;
    /**
     * Negative modes (-1, -2) belong to non-vertical layouts and are saved under one preference
     * key. Modes 0 to 2 belong to vertical layouts and are saved under the other key. layoutBoard
     * swaps between the two families when the orientation changes.
     */
    private int viewMode = Prefs.getInt("@zXY!iI_W*", -1);
    private final GamePanelBase window;
    private final BoardPanel boardPanel;
    private final EditorHost gameTree;
    private final Board board;

    private TreePanel treePanel;
    private BoardSplitPane splitPane;
    private JScrollPane scrollPane;
    /**
     * The last divider location seen in mode 0, or -1 in any other mode. updateDividerPosition
     * compares against it so that only real changes cause a relayout.
     */
    private int dividerPosition;
    /**
     * The label dialog last opened by tool 6. It is disposed before a new one is made, so this
     * field holds at most one.
     */
    private MarkDialog dialog = null;

    /**
     * Shared by all instances and built once, by the first buildMenu call. Entries 0 and 1 are the
     * per-turn icons for tool 0, indexed by board.getTurn(). Menu item i uses entry i + 1.
     */
    private static Icon [] toolIcons;

    /**
     * Stays null until buildMenu runs, so code that may run earlier checks for null before using
     * it.
     */
    private JRadioButtonMenuItem [] menuItems;

    private final JMenu toolMenu = new JMenu(Strings.getMessage(-451068472));
    /**
     * Set while layoutBoard runs, so a nested call returns at once instead of rebuilding the
     * window's children a second time.
     */
    private boolean updating = false;

    /**
     * One detail panel shared by every instance. Each "comment" popup action attaches a new
     * CommentDialog to it.
     */
    private static final DetailPanel commentDialog = new DetailPanel();

    /**
     * On event type 1, re-reads window.isInteractive() so that tree clicks select nodes only
     * while the window is interactive.
     */
    private final BoardListener modeListener =
        new BoardListener() {
            public void onEvent(Event event)
            {
                switch (event.type) {
                case 1:
                    if (treePanel != null) {
                        treePanel.setActionListener
                            (window.isInteractive()? clickListener: null);
                    }
                    break;
                }
            }
        };

    /**
     * The event source is the clicked tree node. The listener is attached to the tree only while
     * the window is interactive.
     */
    private final ActionListener clickListener =
        new ActionListener() {
            public void actionPerformed(ActionEvent event)
            {
                window.selectNode((GameNode) event.getSource());
            }
        };

    private final BoardListener treeListener =
        new BoardListener() {
            public void onEvent(Event event)
            {
                // While tool 2 is active, tree event type 7 leaves it. It switches to tool 0 when
                // the current node has no attribute 22 and the first menu item is enabled (or no
                // menu exists). Otherwise it only unlocks the window and tool 2 stays selected.
                if (selectedIndex == 2
                    && event.type == 7) {

                    if (gameTree.getCurrent().getAttribute
                            (22) == null
                        && (menuItems == null || menuItems[0].isEnabled())
                        )
                    {
                        selectTool(0);
                    } else
                        window.setLocked(false);

                }
            }
        };

    private final BoardListener boardListener =
        new BoardListener() {
            // Starts at 2, so the first call (made with a null event) refreshes the tool-0 icon
            // unless the turn is itself 2. The event argument is never read, which is what makes
            // the null call possible.
            public int lastTurn = 2;

            public void onEvent(Event event)
            {
                int turn = board.getTurn();

                if (turn != lastTurn) {
                    lastTurn = turn;
                    if (menuItems != null) {
                        // The tool-0 item shows the icon for whose turn it is. The menu header
                        // follows only when tool 0 is the selected tool.
                        menuItems[0].setIcon(toolIcons[turn]);
                        if (selectedIndex == 0)
                            updateToolIcon();
                    }
                }
            }
        };

    /**
     * Only the tree listener is registered here. The board listener is added later by buildMenu or
     * createTreePanel.
     */
    public BoardToolPanel(GamePanelBase window)
    {
        this.window = window;
        boardPanel = window.getBoardPanel();
        board = window.getBoard();
        gameTree = window.getTree();
        gameTree.addListener(treeListener);
    }

    /**
     * Null entries in extra become separators. Radio items that come before the first separator or
     * the first non-radio entry join the tool group and get keys after F8, so extra[0] gets F9 and
     * extra[1] gets F10. Items after that point are added without a group or key.
     */
    public void buildMenu(JComponent [] extra)
    {
        menuItems = new JRadioButtonMenuItem[8];

        toolMenu.setHorizontalTextPosition(SwingConstants.LEFT);
        // This works before toolIcons is built only because selectedIndex is still -1 here, so
        // only the arrow icon is read.
        updateToolIcon();

        if (toolIcons == null) {
            // The width of the first mark icon sets the square size the two image icons are scaled
            // to, so all entries match in size.
            Icon blackIcon = new MarkIcon(0, 0);
            toolIcons = new Icon [] {
                blackIcon,
                new MarkIcon(1, 4),
                loadToolIcon("tool1.png", blackIcon.getIconWidth()),
                loadToolIcon("tool2.png", blackIcon.getIconWidth()),
                new MarkIcon(0, 0, 4, null),
                new MarkIcon(0, 0, 8, null),
                new MarkIcon(0, 0, 16, null),
                new MarkIcon(0, 0, 2,
                             Strings.getMessage(-451068496).substring(0,1)),
                new MarkIcon(0, 0, 2,
                              Integer.toString(1))
            };
        }

        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < 8; i++) {
            // Each tool message is split on '|'. The first token is the item label and the rest
            // become tooltip lines.
            StringTokenizer tokens =
                new StringTokenizer
                    (Strings.getMessage(1639062481 + i), "|");

            JRadioButtonMenuItem item =
                new JRadioButtonMenuItem(tokens.nextToken());
            menuItems[i] = item;

            item.setAccelerator
                (KeyStroke.getKeyStroke(KeyEvent.VK_F1 + i, 0));
            item.setSelected(false);
            item.setIcon(toolIcons[i + 1]);
            // Items 1 and 2 keep Swing's default disabled look. The others show the same icon
            // whether enabled or not.
            if (i != 1 && i != 2)
                item.setDisabledIcon(toolIcons[i + 1]);
            item.setHorizontalTextPosition(SwingConstants.RIGHT);
            item.setToolTipText(buildTooltip(tokens));
            group.add(item);
            toolMenu.add(item);

            final int toolIndex = i;
            item.addItemListener
                (new ItemListener() {
                    public void itemStateChanged(ItemEvent event)
                    {
                        // A change in the group also fires DESELECTED on the old item. Only
                        // SELECTED is acted on, so each switch of tool applies once.
                        if (event.getStateChange() == ItemEvent.SELECTED)
                            applyTool(toolIndex);
                    }
                });
        }

        if (extra != null) {
            // Stays true only until the first separator or the first non-radio extra item. After
            // that, no more extras get grouped or given keys.
            boolean appendAccelerator = true;

            for (int i = 0; i < extra.length; i++) {
                if (extra[i] == null) {
                    toolMenu.addSeparator();
                    appendAccelerator = false;
                } else {
                    if (appendAccelerator) {
                        if (extra[i] instanceof JRadioButtonMenuItem) {
                            JRadioButtonMenuItem item =
                                (JRadioButtonMenuItem) extra[i];

                            group.add(item);
                            item.setAccelerator
                                (KeyStroke.getKeyStroke(KeyEvent.VK_F1 + i + 8,0));
                        } else
                            appendAccelerator = false;
                    }

                    toolMenu.add(extra[i]);
                }
            }
        }

        JMenuBar bar = new JMenuBar();
        bar.add(toolMenu);
        bar.setBorder(null);
        // The menu bar goes into the window's content pane under the constraint string "Before".
        window.contentPane.add("Before", bar);

        board.addListener(boardListener);
        // The null event forces an immediate icon sync with the current turn.
        boardListener.onEvent(null);
        // Until a tool is picked, the board uses the tool -1 handler, whose measure returns 2 for
        // every point.
        boardPanel.setController(createToolHandler(-1));
    }

    /**
     * When a menu exists, setSelected fires the item listener, which calls applyTool first. The
     * applyTool call below then returns early because the index already matches. An index of -1
     * clears the whole group, and that fires no SELECTED event.
     */
    public void selectTool(int index)
    {
        if (menuItems != null) {
            if (index == -1) {
                // A grouped item cannot be unselected by itself; the group is cleared instead.
                if (selectedIndex != -1)
                    ((DefaultButtonModel) menuItems[selectedIndex].getModel()).getGroup().clearSelection();
            } else
                menuItems[index].setSelected(true);
        }

        applyTool(index);
    }

    private void applyTool(int toolIndex)
    {
        // Without this check, selecting a tool would install a new controller and fire an event
        // twice.
        if (selectedIndex == toolIndex)
            return;

        selectedIndex = toolIndex;
        updateToolIcon();

        if (toolIndex == -1) {
            toolMenu.setToolTipText(null);
        } else
            toolMenu.setToolTipText
                (buildTooltip
                    (new StringTokenizer
                        (Strings.getMessage(1639062481 + toolIndex), "|")));

        // Tool 2 unlocks the window, and the two toggles are active only while tool 2 is selected.
        if (toolIndex == 2)
            window.setLocked(false);

        boardPanel.setController(createToolHandler(selectedIndex));
        window.getToggle(0).setActive
            (toolIndex == 2);
        window.getToggle(1).setActive
            (toolIndex == 2);
        // Listeners get event type 0 with the new index, which may be -1.
        fireEvent(0, new Integer(selectedIndex));
    }

    private void updateToolIcon()
    {
        // With no tool, only the arrow is shown. Otherwise the tool icon is paired with the arrow.
        // For example, tool 3 uses toolIcons[4], and tool 0 uses the icon for the current turn.
        ButtonAction arrow = new ButtonAction(2);
        toolMenu.setIcon(selectedIndex == -1? (Icon) arrow
                            : new IconPair
                                  (toolIcons[selectedIndex == 0? board.getTurn()
                                                               : selectedIndex + 1],
                                   arrow));
    }

    private ImageIcon loadToolIcon(String name, int size)
    {
        return new ImageIcon
                    (Resources.loadImage("org/garbefen/go/swing/images/" + name)
                        . getScaledInstance(size, size, Image.SCALE_SMOOTH));
    }

    /**
     * Reads every remaining token and joins them with line breaks. For example, tokens "A" and "B"
     * give "<html><p>A<br>B</p></html>". At least one token must be left, or nextToken throws
     * NoSuchElementException.
     */
    private String buildTooltip(StringTokenizer tokenizer)
    {
        StringBuffer buf = new StringBuffer("<html><p>");
        while (true) {
            buf.append(tokenizer.nextToken());
            if (tokenizer.hasMoreTokens())
                buf.append("<br>");
            else
                return buf.append("</p></html>").toString();
        }
    }

    /**
     * Adds (forward) or removes type-23 attributes on the stones connected to p. It returns false
     * with nothing changed when p has color 2, or when p's marked state already matches forward. A
     * PASS point gives two empty lists, so it returns false after an applyChanges call with no
     * changes.
     */
    public boolean toggleMark(BoardPoint p, boolean forward)
    {
        GameNode node = gameTree.getCurrent();

        ArrayList inserted = new ArrayList();
        ArrayList removed = new ArrayList();

        if (p != BoardPoint.PASS) {
            int c = board.colorAt(p);
            if (c == 2
                || ((node.findAttribute(23, p) != null)
                   == forward))
            {
                return false;
            }
            // Collecting the current type-23 points serves two purposes. They go to reachable, and
            // they decide, point by point, whether an attribute is new or can be removed.
            HashSet currentInc = new HashSet();
            for (Iterator i = node.attributes();
                                         i.hasNext();)
            {
                Attribute a = (Attribute) i.next();
                if (a.type == 23)
                    currentInc.add(a.getPoint());
            }

            // The search starts at p, with a bitmask that has the opponent color's bit set. Of the
            // points it returns, only those with p's own color are marked or unmarked.
            HashSet points = board.reachable
                (p, 1 << Formatter.getOpponent(c),
                 currentInc);

            for (Iterator i = points.iterator(); i.hasNext();) {
                BoardPoint q = (BoardPoint) i.next();
                if (board.colorAt(q) == c) {
                    Attribute att = new Attribute(23, q);
                    if (forward) {
                        if (!currentInc.contains(q))
                            inserted.add(att);
                    } else if (currentInc.contains(q))
                        removed.add(att);
                }
            }
        }

        // The node is changed first, then the window is told about each removal and each
        // insertion, in that order.
        node.applyChanges(board, inserted, removed);
        for (Iterator i = removed.iterator(); i.hasNext();)
            window.removeAttribute(node, (Attribute) i.next());

        for (Iterator i = inserted.iterator(); i.hasNext();)
            window.addAttribute(node, (Attribute) i.next());

        return !inserted.isEmpty() || !removed.isEmpty();
    }

    /**
     * Uses the first letter of the alphabet message that is not already a label on the board. With
     * "A" and "B" in use, it picks "C". When every letter is taken, an error dialog is shown
     * instead.
     */
    private void addLetterLabel(BoardPoint p)
    {
        HashSet used = collectLabelNames();

        String alphabet = Strings.getMessage(-451068496);
        for (int i = 0; i < alphabet.length(); i++) {
            String letter = alphabet.substring(i, i+1);
            if (!used.contains(letter)) {
                window.submit(new Attribute(19, p, letter));
                return;
            }
        }

        new ErrorDialog(Strings.getMessage(-451068493),
                        window);
    }

    /**
     * Uses the smallest positive number not yet in use as a label. With {"1", "2", "4"} in use, it
     * gives "3". The loop always stops, because the set of used labels is finite.
     */
    private void addNumberLabel(BoardPoint p)
    {
        HashSet used = collectLabelNames();

        int n;
        String label;

        for (n = 0; true; n++) {
            label = Integer.toString(n + 1);
            if (!used.contains(label))
                break;
        }

        window.submit(new Attribute(19, p, label));
    }

    /**
     * Gathers the text of every cell whose value has bit 2 set.
     */
    private HashSet collectLabelNames()
    {
        HashSet used = new HashSet();
        for (Iterator i = board.cellIterator(); i.hasNext();) {
            BoardPoint q = (BoardPoint) i.next();
            if ((boardPanel.getCellValue(q) & 2) != 0)
                used.add(boardPanel.getCellLabel(q));
        }

        return used;
    }

    /**
     * Walks from the current node up toward the root. The first node that has a type-14 attribute
     * at p gives the move number, so the nearest move wins.
     */
    private void addMoveNumberLabel(BoardPoint p)
    {
        for (GameNode node = gameTree.getCurrent();
                      node != null;
                      node = node.parent)
        {
            Iterator itr = node.attributes();
            while (itr.hasNext()) {
                Attribute a = (Attribute) itr.next();
                if (a.type == 14
                    && a.getPoint().equals(p))
                {
                    int n = node.getMoveNumber();
                    String label;
                    // Below 100 the number is used as it is. From 100 up only the last two digits
                    // are kept, zero-padded: 105 gives "05" and 123 gives "23".
                    if (n < 100)
                        label = Integer.toString(n);
                    else if ((n % 100) < 10)
                        label = "0" + Integer.toString(n % 100);
                    else
                        label = Integer.toString(n % 100);
                    window.submit
                        (new Attribute(19, p, label));
                    return;
                }

                itr.hasNext();
            }
        }

        new ErrorDialog(Strings.getMessage(-451068492), window);
    }

    /**
     * The scroll pane must exist before any BoardSplitPane is laid out, because its setBounds
     * reads the scroll pane's minimum height. BoardLayout must be installed before the final
     * layoutBoard call, which asks it for the orientation.
     */
    public TreePanel createTreePanel()
    {
        scrollPane = new JScrollPane
            (JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
             JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        treePanel = new TreePanel(gameTree, createPopupMenu());
        scrollPane.setViewport(new TiledViewport());
        scrollPane.setViewportView(treePanel);

        window.setLayout(new BoardLayout());

        treePanel.setActionListener
            (window.isInteractive()? clickListener: null);
        board.addListener(boardListener);
        boardListener.onEvent(null);
        window.addListener(modeListener);
        JButton b = new JButton(new ButtonAction(5));
        b.setToolTipText(Strings.getMessage(-451068471));
        b.addActionListener
            (new ActionListener() {
                    public void actionPerformed(ActionEvent event)
                    {
                        // The button only cycles within the current family. viewMode ^= 1 switches
                        // -1 and -2 back and forth. (viewMode + 1) % 3 cycles 0, 1, 2, 0. The mode
                        // is saved under that family's key.
                        if (viewMode < 0) {
                            viewMode ^= 1;
                            layoutBoard(false);
                            Prefs.putInt("@zXY!iI_W*", viewMode);
                        } else {
                            viewMode = (viewMode + 1) % 3;
                            layoutBoard(true);
                            Prefs.putInt("Zu<BcY/d", viewMode);
                        }

                        window.invalidate();
                        RepaintManager.currentManager(window)
                                              .addInvalidComponent(window);
                    }
                });

        scrollPane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, b);
        layoutBoard(((BoardLayout) window.getLayout()).isVertical());

        return treePanel;
    }

    /**
     * Clears the window, adds the top bar, side bar, board panel and board area back, and builds a
     * new split pane for the current mode. The split pane is added last.
     */
    private void layoutBoard(boolean vertical)
    {
        if (updating)
            return;

        updating = true;
        try {
            window.removeAll();
            window.add(window.getTopBar());
            window.add(window.getSideBar());
            window.add(boardPanel);
            window.add(window.getBoardArea());

            // Switching orientation saves the mode of the family being left and loads the other
            // one. For example, going vertical while in mode -2 saves -2 and loads the vertical
            // mode, which defaults to 1.
            if (vertical) {
                if (viewMode < 0) {
                    Prefs.putInt("@zXY!iI_W*", viewMode);
                    viewMode = Prefs.getInt("Zu<BcY/d", 1);
                }
            } else {
                if (viewMode >= 0) {
                    Prefs.putInt("Zu<BcY/d", viewMode);
                    viewMode = Prefs.getInt("@zXY!iI_W*", -1);
                }
            }

            switch (viewMode) {

                // Adding the four parts to the nested panel moves them out of the window. The
                // window is then left with only the split pane, which BoardLayout.layoutChildren
                // relies on. The panel shares the window's layout object.
                case 2: {
                    boardPanel.setBorder(null);
                    JPanel panel = new JPanel(window.getLayout());
                    panel.setBorder
                        (BorderFactory.createEmptyBorder(0, 0, 2, 0));
                    panel.setOpaque(false);
                    panel.add(window.getTopBar());
                    panel.add(window.getSideBar());
                    panel.add(boardPanel);
                    panel.add(window.getBoardArea());

                    splitPane =
                        new BoardSplitPane
                            (this, JSplitPane.VERTICAL_SPLIT, panel,
                             scrollPane, false);
                    break;
                }
                // The tree panel and board area share the split, and the board panel stays directly in
                // the window. Mode -2 splits side by side.
                case -1:
                case -2: {
                    boardPanel.setBorder(null);
                    splitPane =
                        new BoardSplitPane
                            (this, viewMode == -2? JSplitPane.HORIZONTAL_SPLIT
                                                 : JSplitPane.VERTICAL_SPLIT,
                             scrollPane, window.getBoardArea(), true);
                    window.add(boardPanel);
                    break;
                }

                // The board panel and tree panel share a split. Re-adding the board area moves it to
                // the end of the window's children.
                case 0: {
                    boardPanel.setBorder
                        (BorderFactory.createEmptyBorder(0, 0, 2, 0));
                    splitPane =
                        new BoardSplitPane
                            (this, JSplitPane.VERTICAL_SPLIT,
                             boardPanel, scrollPane, false);
                    window.add(window.getBoardArea());
                    break;
                }

                // The board area sits above the tree, and the board panel goes back directly into
                // the window.
                case 1: {
                    boardPanel.setBorder(null);
                    splitPane =
                        new BoardSplitPane
                            (this, JSplitPane.VERTICAL_SPLIT,
                             window.getBoardArea(), scrollPane, false);
                    window.add(boardPanel);
                    break;
                }

                default:
                    break;
            }

            window.add(splitPane);
            window.invalidate();
            RepaintManager.currentManager(window).addInvalidComponent(window);
        } finally {
            updating = false;
        }
    }


    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public JMenuItem getMenuItem(int index)
    {
        return menuItems[index];
    }

    /**
     * Only mode 0 tracks the divider, because only there is the split pane the left component,
     * whose divider minOf reads. A relayout is scheduled only when the location really changed.
     */
    private void updateDividerPosition()
    {
        if (viewMode == 0) {
            int newLocation = splitPane.getDividerLocation();
            if (newLocation != dividerPosition) {
                dividerPosition = newLocation;
                ((BoardLayout) window.getLayout()).scheduleRevalidate();
            }
        } else
            dividerPosition = -1;
    }

    /**
     * measure returns a code from 0 to 3 for a point. In render, 2 means there is nothing to do.
     * For tool 0, a secondary press gives 3. A point with validityOf 0 gives the current turn.
     * Anything else falls through to the 2 of tool -1. An unknown tool throws
     * IllegalArgumentException.
     */
    public AbstractFilter createToolHandler(final int i)
    {
        return
            new AbstractFilter() {
                public final int tool = i;

                public int measure(BoardPoint p, int keyMask, boolean secondary)
                {
                    switch (tool) {
                    case 1:
                        if (p != BoardPoint.PASS
                            && board.colorAt(p) == 2)
                        {
                            return secondary? 1: 0;
                        }

                        return 3;

                    case 0:
                        if (secondary)
                            return 3;
                        if (board.validityOf(p) == 0)
                            return board.getTurn();
                        // Drop through

                    case -1:
                        return 2;

                    case 2:
                        if ((keyMask & 3) == 3)
                            return 3;
                        // Tool 2 returns the opponent of the stone's color only when the secondary
                        // flag differs from whether bit 0x80 of the cell is clear. Otherwise it
                        // returns 2.
                        if (p != BoardPoint.PASS
                            && board.colorAt(p) != 2
                            && (secondary
                                != ((boardPanel.getCellValue(p)
                                      & 0x80)
                                   == 0)))
                        {
                            return Formatter.getOpponent(board.colorAt(p));
                        }
                        return 2;

                    case 3:
                    case 4:
                    case 5:
                        return secondary? 2: 3;

                    case 6:
                    case 7:
                        return 3;
                    }
                    throw new IllegalArgumentException();
                }

                public boolean isEnabled()
                {
                    return tool == 1;
                }

                public boolean isReversible()
                {
                    return false;
                }

                public void render(final BoardPoint p, int keyMask, boolean secondary)
                {
                    window.beginChange();
                    try {

                        // A pass with any tool but 0 passes at once. Tool 0 goes on and may submit
                        // a move at the PASS point.
                        if (p == BoardPoint.PASS) {
                            if (tool != 0) {
                                window.pass();
                                return;
                            }
                        } else {
                            if (p != BoardPoint.PASS
                                && (keyMask & 3) == 2)
                            {

                                window.selectPoint(p);
                                return;
                            }

                            // Only real points are checked against measure. A 2 means the click
                            // has no effect.
                            if (measure(p, keyMask, secondary) == 2)
                                return;
                        }

                        int type = -1;
                        int color = 0;
                        Attribute attribute;

                        switch (tool) {
                        case 2:
                            if ((keyMask & 3) == 3) {
                                window.setLocked(true);
                                return;
                            }

                            // A primary press adds marks and a secondary press removes them.
                            toggleMark(p, secondary == false);
                            return;

                        case 1:
                            if (p != BoardPoint.PASS
                                && board.colorAt(p) == 2)
                            {
                                // The stone is sent only when at least one neighbor has color 2,
                                // belongs to a same-color group with more than one liberty, or
                                // belongs to an opposing group with one liberty. Each opposing
                                // group with one liberty first gets a color-2 attribute 17 on
                                // every one of its points.
                                int stoneColor = secondary? 1: 0;
                                boolean removeReferenced = true;

                                for (Iterator itr = p.neighbors(board.size);
                                     itr.hasNext();)
                                {
                                    BoardPoint q = (BoardPoint) itr.next();
                                    int c = board.colorAt(q);
                                    if (c == 2)
                                        removeReferenced = false;
                                    else if (c == stoneColor) {
                                        if (board.groupAt(q).liberties() > 1)
                                            removeReferenced = false;
                                    } else if (c == Formatter.getOpponent(stoneColor))
                                    {
                                        if (board.groupAt(q).liberties() == 1) {
                                            removeReferenced = false;
                                            for (Iterator i =
                                                    board.groupAt(q).iterator();
                                                 i.hasNext();)
                                            {
                                                window.submit
                                                    (new Attribute
                                                         (17,
                                                          2,
                                                          (BoardPoint) i.next()));
                                            }
                                        }
                                    }
                                }

                                if (removeReferenced == false) {
                                    window.submit
                                        (new Attribute(17, stoneColor, p));
                                }

                                return;
                            }

                            // On a point whose color is not 2, a color-2 attribute 17 is sent for
                            // p instead.
                            window.submit(new Attribute(17,
                                                        2, p));
                            return;

                        case 0:
                            // Pressing both modifier bits sets the pending color to the opponent
                            // of the current turn, without touching the board.
                            if ((keyMask & 3) == 3) {
                                window.setPendingColor
                                    (Formatter.getOpponent(board.getTurn()));
                                return;
                            }

                            if (secondary) {
                                if (p != BoardPoint.PASS) {
                                    // The second argument tells the tree search whether p has
                                    // color 2. When no node is found, the bell sounds.
                                    GameNode node =
                                        gameTree.findNodeByPoint
                                            (p,
                                             board.colorAt(p) == 2);
                                    if (node == null)
                                        Strings.playBell();
                                    else
                                        window.selectNode(node);
                                }

                                return;
                            }

                            int turn = board.getTurn();

                            // If a child of the current node already has this turn's move at p,
                            // that child is selected, so no duplicate variation is created.
                            for (Iterator i =
                                    gameTree.getCurrent().getChildren().iterator();
                                 i.hasNext();)
                            {
                                GameNode node = (GameNode) i.next();
                                attribute = node.getAttribute(14);
                                if (attribute != null
                                    && attribute.getArgument() == turn
                                    && attribute.getPoint().equals(p))
                                {
                                    window.selectNode(node);
                                    return;
                                }
                            }

                            window.submit(new Attribute(14, turn, p));
                            return;

                        // Tools 3, 4 and 5 only choose the attribute type 20, 21 or 15. The code
                        // after the switch builds and sends the attribute.
                        case 3:
                            type = 20;
                            break;

                        case 4:
                            type = 21;
                            break;

                        case 5:
                            type = 15;
                            break;

                        case 6:
                            // A cell that already has a label (bit 2) sends the existing type-19
                            // attribute as an update instead of adding a new label.
                            if ((boardPanel.getCellValue(p) & 2) != 0) {
                                window.sendUpdate
                                    (gameTree.getCurrent().findAttribute
                                         (19, p));
                                return;
                            }

                            if (secondary) {
                                // Only one label dialog is kept open at a time. The old one is
                                // disposed before the new one is made.
                                if (dialog != null)
                                    dialog.dispose();

                                dialog = new MarkDialog(p, window,
                                                        boardPanel.getCell(p));
                            } else
                                addLetterLabel(p);
                            return;

                        case 7:
                            if ((boardPanel.getCellValue(p) & 2) != 0) {
                                window.sendUpdate
                                    (gameTree.getCurrent().findAttribute
                                         (19, p));
                                return;
                            }

                            if (secondary) {
                                addMoveNumberLabel(p);
                                return;
                            }

                            addNumberLabel(p);

                            return;

                        default:
                            throw new IllegalArgumentException();
                        }

                        // takesPoint picks which constructor to use. Color stays 0 for every tool
                        // that reaches this point.
                        if (Attribute.takesPoint(type))
                            attribute = new Attribute(type, color, p);
                        else
                            attribute = new Attribute(type, p);

                        Attribute existing =
                            gameTree.getCurrent().findAttribute
                                (attribute.type, attribute.getPoint());

                        // An existing attribute of the same type at the same point is sent as an
                        // update rather than added a second time.
                        if (existing == null)
                            window.submit(attribute);
                        else
                            window.sendUpdate(existing);
                    } finally {
                        // Every path through render opens a change with beginChange, including
                        // early returns and exceptions, so endChange here always closes it.
                        window.endChange();
                    }
                }
            };
    }

    /**
     * Both actions take the tree node from the PointView that opened the popup. The first selects
     * that node, and the second opens a comment dialog in the shared detail panel.
     */
    public JPopupMenu createPopupMenu()
    {
        final JPopupMenu popup
              = new JPopupMenu(Strings.getMessage(-451068466));
        JMenuItem item;

        item = new JMenuItem(Strings.getMessage(-451068503));
        item.addActionListener
            (new ActionListener() {
                public void actionPerformed(ActionEvent event)
                {
                    window.selectNode
                        (((PointView) popup.getInvoker()).node);
                }
            });

        popup.add(item);

        item = new JMenuItem(Strings.getMessage(-451068467));
        item.addActionListener
            (new ActionListener() {
                public void actionPerformed(ActionEvent event)
                {
                    GameNode node = ((PointView) popup.getInvoker()).node;
                    commentDialog.attach(new CommentDialog(node, window));
                }
            });

        popup.add(item);
        return popup;
    }

    /**
     * Lets BoardSplitPane read the scroll pane's minimum height when it restores its divider.
     */
    public static JScrollPane scrollPaneOf(BoardToolPanel panel)
    {
        return panel.scrollPane;
    }

    /**
     * Called by BoardSplitPane on every divider move.
     */
    public static void dividerMoved(BoardToolPanel panel)
    {
        panel.updateDividerPosition();
    }

    /**
     * Lays out both the window and, in mode 2, the nested panel that shares this layout object.
     * active is true from a scheduleRevalidate call until the next real layout pass.
     */
    private class BoardLayout extends SplitLayout implements Runnable {
        private boolean active = false;
        final private BoardToolPanel owner;

        public BoardLayout()
        {
            super(window);
            owner = BoardToolPanel.this;
        }

        public void layoutChildren(Container container,
                                   Dimension size,
                                   Insets insets)
        {
            // In mode 2 the window's only child is the split pane, which fills the area inside the
            // insets, and the nested panel gets the split layout. In other modes the window gets
            // the split layout, and any other container is left alone.
            if (container == owner.window) {
                if (owner.viewMode == 2) {
                    container.getComponent(0).setBounds
                        (insets.left, insets.top,
                         size.width - (insets.left + insets.right),
                         size.height - (insets.top + insets.bottom));
                } else {
                    active = false;
                    super.layoutChildren(container, size, insets);
                }
            } else {
                if (owner.viewMode == 2) {
                    active = false;
                    super.layoutChildren(container, size, insets);
                }
            }
        }

        /**
         * In mode 0 the split pane (board panel plus tree panel) takes the left side. Otherwise the
         * board panel does.
         */
        public JComponent getLeftComponent()
        {
            return owner.viewMode == 0? (JComponent) owner.splitPane:
                       (JComponent) owner.boardPanel;
        }

        public JComponent getRightComponent()
        {
            // The split pane is on the right in mode 1 and in both negative modes. In modes 0 and
            // 2 the board area is on the right.
            return owner.viewMode == 1? (JComponent) owner.splitPane:
                   owner.viewMode < 0? owner.splitPane:
                       (JComponent) owner.window.getBoardArea();
        }

        /**
         * The components are rebuilt for the new orientation before the superclass stores it. This
         * is why layoutBoard is given the value directly instead of asking isVertical.
         */
        public void setVertical(boolean vertical)
        {
            layoutBoard(vertical);
            super.setVertical(vertical);
        }

        /**
         * In mode 0 with a tree, the given minimum is replaced by the divider location, but never
         * below the board panel's minimum width. A divider at 300 with a board minimum of 350
         * gives 350.
         */
        public int minOf(int index, int min)
        {
            if (owner.treePanel != null && owner.viewMode == 0)
                return super.minOf
                    (index,
                     (min = owner.splitPane.getDividerLocation()) <
                            owner.boardPanel.getMinimumSize().width?
                       owner.boardPanel.getMinimumSize().width: min);
            return super.minOf(index, min);
        }

        /**
         * Calls made before the next layout pass add up to a single invalidate and one deferred
         * follow-up.
         */
        public void scheduleRevalidate()
        {
            if (!active) {
                active = true;
                owner.window.invalidate();
                RepaintManager.currentManager(owner.window)
                                  . addInvalidComponent(owner.window);
                SwingUtilities.invokeLater(this);
            }
        }

        public void run()
        {
            // The follow-up revalidates only if no layout pass has cleared active since it was
            // scheduled.
            if (active) {
                owner.window.invalidate();
                RepaintManager.currentManager(owner.window)
                                  . addInvalidComponent(owner.window);
            }
        }
    }
}
