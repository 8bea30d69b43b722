package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.garbefen.go.Rules;

/**
 * Base of the panels that show a game tree on a board: the editor, the playback menu and the game
 * window. It holds the tree, the board that follows the current node, the board panel, the comment
 * pane and the four parts that SplitLayout places: the header over the board (menus), the side
 * header (buttons, status and players), the board and the board area (comments).
 *
 * Edits go through submit/sendUpdate/addAttribute/removeAttribute to the addProperty and
 * removeProperty hooks, which subclasses replace. StateEvent 0 carries a new title and StateEvent 2
 * asks the hosting dialog to close; board listeners get event 1 when isInteractive changes.
 */
public abstract class GamePanelBase extends JPanel implements ActionListener
{
    /** Scores a position on request (the engine estimate). */
    public static ContextHandler appState;

    /** The bar over the board; the tool menu goes "Before" and the file menu in the centre. */
    public final JPanel contentPane = new JPanel(new BorderLayout());
    /** The same bar, as SplitLayout names it. */
    public final JPanel header = contentPane;
    /** The bar over the board area: buttons, status line and players. */
    public final JPanel sideHeader = new JPanel(new BorderLayout());

    public final JButton backButton = new JButton(new ButtonAction(0));
    public final JButton forwardButton = new JButton(new ButtonAction(1));
    public final JButton closeButton = new JButton(Strings.getMessage(1436228510));

    /** Opens a second view of the board; subclasses relabel it. */
    public final JMenuItem infoItem = new JMenuItem(Strings.getMessage(1096335316));
    /** Copies the tree into a new editor window. */
    public final JMenuItem exportItem = new JMenuItem(Strings.getMessage(-903340570));
    /** Saves a copy of the tree to a file. */
    public final JMenuItem extraMenuItem = new JMenuItem(Strings.getMessage(1096335332));
    private final JMenuItem helpItem = new JMenuItem(Strings.getMessage(1436228516));

    private final JMenu fileMenu = new JMenu();
    private final JPanel boardArea = new JPanel(new BorderLayout());
    private final JPanel buttonPanel = new JPanel(new GridLayout(2, 0, 2, 2));
    private final JPanel playerPanel = new JPanel(new GridLayout(1, 2));
    private final JPanel togglePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    private final JLabel statusLabel = new JLabel(" ");
    /**
     * Index 0 drops the marks (clearAll true) and index 1 scores again, as set in the constructor.
     */
    private final Toggle[] toggles = new Toggle[2];
    private final EventSource boardEvents = new EventSource();
    private final StateEventSource stateEvents = new StateEventSource();
    private final DetailPanel displayFrame = new DetailPanel();

    private EditorHost host;
    private Board board;
    private BoardPanel boardPanel;
    private NoteEditorPane editor;
    private Navigation navigation;
    private Object[] players = new Object[2];
    private boolean editable = false;
    private boolean interactive = true;
    private boolean locked = false;
    /**
     * addNotify runs each time the panel joins a displayable parent, so this flag keeps
     * layoutPanels to the first time only.
     */
    private boolean laidOut = false;
    private int changeDepth = 0;

    /** Follows the tree: every tree event reaches onBoardEvent. */
    private final BoardListener treeListener = new BoardListener() {
        public void onEvent(Event e)
        {
            onBoardEvent(e);
        }
    };

    /** Keeps the status line and the players in step with the board. */
    private final BoardListener positionListener = new BoardListener() {
        public void onEvent(Event e)
        {
            updateStatus();
        }
    };

    public GamePanelBase()
    {
        setOpaque(false);
        // Made here, not in setup, so both toggles exist before setup adds them to the toggle
        // panel.
        toggles[0] = new Toggle(Strings.getMessage(1096335324), true);
        toggles[1] = new Toggle(Strings.getMessage(1096335318), false);
    }

    // ------------------------------------------------------------------
    // Set up
    // ------------------------------------------------------------------

    /**
     * Builds the board for the tree's root rules, the board panel, the comment pane, the buttons
     * and menus, and installs the layout. Called once by the subclass constructor.
     */
    public void setup(EditorHost host, LayoutManager layout)
    {
        this.host = host;
        Attribute rulesAttr = host.root.getAttribute(0);
        // The board must exist before createPlayers, which reads its capture counts, and before
        // the board panel is built on it.
        board = new Board(rulesAttr == null ? new Rules(19) : rulesAttr.getRules());
        boardPanel = new BoardPanel(board);
        createPlayers();
        attachBoard(boardPanel, host);
        editor = new NoteEditorPane(host, true);
        // Navigation must exist before the first updateStatus below, which calls
        // navigation.update().
        navigation = new Navigation();

        backButton.addActionListener(this);
        forwardButton.addActionListener(this);
        closeButton.addActionListener(this);
        infoItem.addActionListener(this);
        exportItem.addActionListener(this);
        extraMenuItem.addActionListener(this);
        helpItem.addActionListener(this);

        fileMenu.setIcon(new ButtonAction(2));
        JMenuBar bar = new JMenuBar();
        bar.setBorder(null);
        bar.add(fileMenu);
        contentPane.setOpaque(false);
        contentPane.add(bar, BorderLayout.CENTER);

        buttonPanel.setOpaque(false);
        togglePanel.setOpaque(false);
        playerPanel.setOpaque(false);
        for (int i = 0; i < toggles.length; i++)
            togglePanel.add(toggles[i]);
        statusLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        JPanel lower = new JPanel(new BorderLayout());
        lower.setOpaque(false);
        lower.add(statusLabel, BorderLayout.CENTER);
        lower.add(togglePanel, BorderLayout.EAST);
        lower.add(playerPanel, BorderLayout.SOUTH);
        sideHeader.setOpaque(false);
        sideHeader.add(buttonPanel, BorderLayout.NORTH);
        sideHeader.add(lower, BorderLayout.CENTER);

        boardArea.setOpaque(false);
        boardArea.add(editor, BorderLayout.CENTER);

        // Starts empty; an overriding addToolbarButtons adds its buttons and calls up, and the
        // help button is appended after them.
        ArrayList buttons = new ArrayList();
        addToolbarButtons(buttons);

        // The layout receives the parts in this order: top bar, side bar, board, board area.
        setLayout(layout);
        add(getTopBar());
        add(getSideBar());
        add(boardPanel);
        add(getBoardArea());

        // Listeners go on last, so no event reaches updateStatus before every part exists; the
        // direct call then fills the initial state, since no event has fired yet.
        host.addListener(treeListener);
        board.addListener(positionListener);
        updateStatus();
    }

    /** Connects the board panel to the tree; the board then follows the current node. */
    public void attachBoard(BoardPanel display, EditorHost host)
    {
        // Nothing here keeps a reference to the updater.
        new BoardUpdater(display, host, false, null, null);
    }

    /**
     * Called once when the panel is first shown, after the subclass has finished setting up;
     * subclasses fill their own parts here. The four parts are already in place.
     */
    public void layoutPanels(boolean showExtra)
    {
    }

    public void addNotify()
    {
        super.addNotify();
        if (!laidOut) {
            laidOut = true;
            // showExtra is always false from here.
            layoutPanels(false);
        }
    }

    /** Collects the buttons of the side header; subclasses add theirs and call this. */
    public void addToolbarButtons(ArrayList list)
    {
        addButtons(list);
    }

    /** Collects the buttons of the side header; subclasses add theirs and call this. */
    public void addButtons(ArrayList list)
    {
        addButtons(buttonPanel, list, false);
        buttonPanel.add(helpButton());
    }

    /**
     * Adds the components of the list to the panel; a null entry leaves a gap. Special asks for
     * the extras a subclass puts beside the buttons; the side header is built without them.
     */
    public void addButtons(JPanel panel, ArrayList list, boolean special)
    {
        // special is not read here; every entry goes to the panel in list order.
        for (Iterator i = list.iterator(); i.hasNext();) {
            Component c = (Component) i.next();
            // In the side header's GridLayout the strut still takes a whole cell.
            if (c == null)
                panel.add(Box.createHorizontalStrut(8));
            else
                panel.add(c);
        }
    }

    private JButton helpButton()
    {
        JButton b = new JButton(Strings.getMessage(1436228516));
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                Resources.openHelp(getHelpPage());
            }
        });
        return b;
    }

    /** Fills the file menu; a null entry becomes a separator. */
    public void addMenuItems(JMenuItem[] items)
    {
        // Clearing first makes a second call replace the menu rather than append to it. Even with
        // an empty array the menu ends with a separator and the help item.
        fileMenu.removeAll();
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null)
                fileMenu.addSeparator();
            else
                fileMenu.add(items[i]);
        }
        fileMenu.addSeparator();
        fileMenu.add(helpItem);
    }

    /** The game window's name for addMenuItems. */
    public void setFileMenu(JMenuItem[] items)
    {
        addMenuItems(items);
    }

    /** The playback menu's name for addMenuItems. */
    public void setMenuItems(JMenuItem[] items)
    {
        addMenuItems(items);
    }

    // ------------------------------------------------------------------
    // Parts
    // ------------------------------------------------------------------

    public EditorHost getTree()
    {
        return host;
    }

    /** The tree the game window hands to its board views. */
    public EditorHost getBoardSource()
    {
        return host;
    }

    public Board getBoard()
    {
        return board;
    }

    public BoardPanel getBoardPanel()
    {
        return boardPanel;
    }

    /** The game window's name for getBoardPanel. */
    public BoardPanel getBoardControl()
    {
        return boardPanel;
    }

    public JComponent getEditor()
    {
        return editor;
    }

    public Navigation getNavigation()
    {
        return navigation;
    }

    public JComponent getTopBar()
    {
        return header;
    }

    /** The bar over the board; it takes "Before" and "After" components. */
    public JComponent getInfoBar()
    {
        return header;
    }

    public JComponent getSideBar()
    {
        return sideHeader;
    }

    public JComponent getBoardArea()
    {
        return boardArea;
    }

    /** The game window puts its chat here: the comments make room for it. */
    public JComponent getSidePanel()
    {
        // Only the first call finds the editor in the board area; later calls leave wherever it is
        // now alone.
        if (editor != null && editor.getParent() == boardArea)
            boardArea.remove(editor);
        return boardArea;
    }

    /** The component SplitLayout puts on the left: the board. */
    public JComponent left()
    {
        return boardPanel;
    }

    /** The component SplitLayout puts on the right or below: the board area. */
    public JComponent right()
    {
        return boardArea;
    }

    /** Called by SplitLayout when the orientation changes. */
    public void applyOrientation(boolean vertical)
    {
    }

    public Toggle getToggle(int index)
    {
        return toggles[index];
    }

    /** The window of the open second board view, or null. */
    public MainFrame getBoardDisplay()
    {
        return (MainFrame) displayFrame.getFrame();
    }

    /** A second view of the board; the editor opens a ViewFrame. */
    public MainFrame createBoardDisplay()
    {
        return createView();
    }

    public MainFrame createView()
    {
        return null;
    }

    /** Shows the board display (view 1); view 2 closes the panel (the game channel closed). */
    public void selectView(int view)
    {
        // An open display is only brought to the front; a new one is made only when none is open.
        // With the default createView returning null, nothing opens. Views other than 1 and 2 are
        // ignored.
        if (view == 1 && !displayFrame.bringToFront()) {
            MainFrame f = createBoardDisplay();
            if (f != null)
                displayFrame.attach(f);
        } else if (view == 2)
            applyState(2);
    }

    /** The player display of a color; null unless createPlayerDisplay makes one. */
    public PlayerDisplay getPlayerPanel(int color)
    {
        // color must be 0 or 1; other values throw ArrayIndexOutOfBoundsException. Entries are
        // whatever createPlayerDisplay returned, so they may be null.
        return (PlayerDisplay) players[color];
    }

    /** Makes the display of one player; the editor shows none. */
    public PlayerDisplay createPlayerDisplay(int color, String playerName, int count)
    {
        return null;
    }

    /** Makes the player displays from the root's player names and the captures. */
    private void createPlayers()
    {
        // Attribute 2 of the root is looked up per color. A missing one passes a null name rather
        // than skipping the display.
        for (int c = 0; c < 2; c++) {
            Attribute name = host.root.findAttribute(2, c);
            players[c] = createPlayerDisplay(c, name == null ? null : name.getText(),
                board.captureCount(c));
            // A display that is not a Component is kept in players but never shown.
            if (players[c] instanceof Component)
                playerPanel.add((Component) players[c]);
        }
    }

    /** Shows the player displays again. */
    public void updatePlayers()
    {
        playerPanel.revalidate();
        playerPanel.repaint();
    }

    // ------------------------------------------------------------------
    // State
    // ------------------------------------------------------------------

    public void setEditable(boolean editable)
    {
        this.editable = editable;
        boardPanel.setEnabled(editable);
    }

    public boolean isEditable()
    {
        return editable;
    }

    public boolean canEdit()
    {
        return editable;
    }

    /** Whether clicks in the tree select nodes; a change sends event 1 to board listeners. */
    public boolean isInteractive()
    {
        return interactive;
    }

    public void setInteractive(boolean interactive)
    {
        // Setting the same value again fires nothing.
        if (this.interactive != interactive) {
            this.interactive = interactive;
            boardEvents.fireEvent(1);
        }
    }

    /** Set by the scoring tool when the marking is finished. */
    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    public boolean isLocked()
    {
        return locked;
    }

    public void addListener(BoardListener l)
    {
        boardEvents.addListener(l);
    }

    public void removeListener(BoardListener l)
    {
        boardEvents.removeListener(l);
    }

    public void addListener(StateListener l)
    {
        stateEvents.addListener(l);
    }

    public void removeListener(StateListener l)
    {
        stateEvents.removeListener(l);
    }

    /** Sends a StateEvent with this panel as its source: 0 with the title, 2 to close. */
    public void applyState(int state)
    {
        // Only the single listener held by the source is called, and nothing happens when there is
        // none. The title is computed only for state 0.
        BoardListener l = stateEvents.listener;
        if (l != null)
            l.onEvent(new StateEvent(this, state, state == 0 ? getTitle() : null));
    }

    public void updateTitle()
    {
        applyState(0);
    }

    /** The game name from the root, or an empty string. */
    public String getTitle()
    {
        Attribute name = host == null ? null : host.root.getAttribute(1);
        // Guards a call before setup, when host is still null.
        return name == null ? "" : name.getText();
    }

    public String getHelpPage()
    {
        return getHelpUrl();
    }

    public String getHelpUrl()
    {
        return "app/editor.html#goban";
    }

    /** The window is closing: the subclass may ask first. */
    public void refresh()
    {
        close();
    }

    public void close()
    {
        confirmClose();
    }

    public void confirmClose()
    {
        applyState(2);
    }

    /** Describes the position: the score while scoring, otherwise the last move. */
    public String getStatusText()
    {
        if (board.isScoring()) {
            // A positive margin means color 1 is ahead. For example, scores of 6.5 for color 1 and
            // 4 for color 0 give a margin of 2.5, so the message gets color 1 and 2.5. An exact
            // zero has its own message.
            double margin = board.getScore(1) - board.getScore(0);
            if (margin == 0)
                return Strings.getMessage(1096335317);
            return Strings.formatMessage(1096335325, new Object[] {
                new Integer(margin > 0 ? 1 : 0), new Float(Math.abs(margin)) });
        }
        String last = board.describeLastMove();
        // A single space rather than an empty string keeps the label one line high, matching its
        // initial text.
        return last == null ? " " : last;
    }

    private void updateStatus()
    {
        statusLabel.setText(getStatusText());
        GameNode current = host.getCurrent();
        // Back is enabled only away from the root, and forward only when the node has children.
        backButton.setEnabled(current.parent != null);
        forwardButton.setEnabled(current.childCount() > 0);
        navigation.update();
    }

    /** Tree events: the status follows the node, and a new game name retitles the window. */
    public void onBoardEvent(Event e)
    {
        // Types 7, 4, 5 and 6 refresh the status whatever their data.
        if (e.type == 7 || e.type == 4 || e.type == 5 || e.type == 6)
            updateStatus();
        if ((e.type == 0 || e.type == 1) && e.data instanceof Attribute) {
            int type = ((Attribute) e.data).type;
            // Only attribute type 1 on the root retitles, the same attribute getTitle reads. Types
            // 22 and 23 refresh the status on any node.
            if (e.source == host.root && type == 1)
                updateTitle();
            if (type == 22 || type == 23)
                updateStatus();
        }
    }

    public void removeNotify()
    {
        // Closed before super.removeNotify, so the second view does not outlive the panel.
        displayFrame.closeFrame();
        super.removeNotify();
    }

    // ------------------------------------------------------------------
    // Navigation and edits
    // ------------------------------------------------------------------

    public void selectNode(GameNode node)
    {
        host.setCurrent(node);
    }

    /** The game window's name for selectNode. */
    public void gotoNode(GameNode node, boolean selectStage)
    {
        selectNode(node);
    }

    /** Ctrl-click on a point; the editor has nothing to do with it. */
    public void selectPoint(BoardPoint p)
    {
    }

    /** Plays a pass for the side to move. */
    public void pass()
    {
        // The pass is an attribute of type 14 for the side to move at BoardPoint.PASS. Like every
        // submit, it goes to addProperty with a null node.
        submit(new Attribute(14, board.getTurn(), BoardPoint.PASS));
    }

    /** Makes the given color the side to move. */
    public void setPendingColor(int color)
    {
        applyColor(color);
    }

    public boolean applyColor(int color)
    {
        return setTurn(color);
    }

    /** Sets whose turn it is at the current node; false if refused. */
    public boolean setTurn(int color)
    {
        // The default refuses, so setPendingColor and applyColor change nothing unless a subclass
        // overrides this.
        return false;
    }

    public void beginChange()
    {
        changeDepth++;
    }

    public void endChange()
    {
        changeDepth--;
    }

    /** Adds an attribute to the current node (or a new child, for moves). */
    public void submit(Attribute a)
    {
        // A null node stands for the current node; addProperty resolves it.
        addProperty(null, a);
    }

    /** The game window's name for submit. */
    public void applyProperty(Attribute a)
    {
        submit(a);
    }

    /** Takes an attribute off the current node again (the markup tools toggle). */
    public void sendUpdate(Attribute a)
    {
        // A null attribute is ignored. Removal always targets the current node, never a given one.
        if (a != null)
            removeProperty(host.getCurrent(), a);
    }

    public void addAttribute(GameNode node, Attribute a)
    {
        addProperty(node, a);
    }

    public void removeAttribute(GameNode node, Attribute a)
    {
        removeProperty(node, a);
    }

    /** Adds an attribute to the node, or to the current node if null. */
    public void addProperty(GameNode node, Attribute a)
    {
        (node == null ? host.getCurrent() : node).addAttribute(a);
    }

    public void removeProperty(GameNode node, Attribute a)
    {
        // Unlike addProperty, a null node is not replaced by the current node and throws
        // NullPointerException.
        node.removeAttribute(a);
    }

    /** Scoring: true drops the dead-stone and territory marks, false scores again. */
    public void clearMarkup(boolean all)
    {
    }

    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
        GameNode current = host.getCurrent();
        if (src == backButton) {
            // These checks repeat the button enabling, so a stray action at the root or at a leaf
            // does nothing.
            if (current.parent != null)
                selectNode(current.parent);
        } else if (src == forwardButton) {
            if (current.childCount() > 0)
                selectNode(current.child());
        } else if (src == closeButton) {
            close();
        } else if (src == infoItem) {
            selectView(1);
        } else if (src == exportItem) {
            // The new window works on a new EditorHost built from this tree, not on this panel's
            // host.
            new AppWindow(1096335315, null,
                new EditorPanel(new SgfFile(new EditorHost(host))));
        } else if (src == extraMenuItem) {
            File file = FileChooser.chooseFile(this, Strings.getMessage(1096335309),
                (String) null, true);
            // Nothing is saved when the chooser returns no file. A failed write is reported with
            // the file and the exception text instead of being thrown.
            if (file != null) {
                try {
                    new SgfFile(new EditorHost(host)).saveTo(file);
                } catch (IOException ex) {
                    new ErrorDialog(Strings.formatMessage(1096335306,
                        new Object[] { file, ex.toString() }));
                }
            }
        } else if (src == helpItem) {
            Resources.openHelp(getHelpPage());
        }
    }

    // ------------------------------------------------------------------
    // Helper classes
    // ------------------------------------------------------------------

    /**
     * A button shown only while the scoring tool is active: the first drops the marks, the
     * second scores again.
     */
    public class Toggle extends JButton implements ActionListener
    {
        private final boolean clearAll;

        Toggle(String label, boolean clearAll)
        {
            super(label);
            this.clearAll = clearAll;
            // Hidden until setActive(true).
            setVisible(false);
            addActionListener(this);
        }

        public void setActive(boolean active)
        {
            setVisible(active);
        }

        public void actionPerformed(ActionEvent e)
        {
            clearMarkup(clearAll);
        }
    }

    /**
     * Buttons that jump to the start or the end of the line and to the previous or next
     * variation at the nearest branch above the current node.
     */
    public class Navigation implements ActionListener
    {
        public final JPanel component = new JPanel(new GridLayout(1, 4));
        private final JButton start = new JButton(new ButtonAction(6));
        private final JButton previous = new JButton(new ButtonAction(9));
        private final JButton next = new JButton(new ButtonAction(10));
        private final JButton end = new JButton(new ButtonAction(8));

        Navigation()
        {
            component.setOpaque(false);
            JButton[] all = { start, previous, next, end };
            for (int i = 0; i < all.length; i++) {
                all[i].addActionListener(this);
                component.add(all[i]);
            }
        }

        /** The node at the start of the current variation (a child of a branching node). */
        private GameNode branch()
        {
            GameNode n = host.getCurrent();
            // Climb while the parent has fewer than two children. For example, with root children
            // A and C and A's only child B: from B, A has one child, so n becomes A; root has two,
            // so A is returned.
            while (n.parent != null && n.parent.childCount() < 2)
                n = n.parent;
            // Null means no node above the current one branches.
            return n.parent == null ? null : n;
        }

        void update()
        {
            GameNode current = host.getCurrent();
            start.setEnabled(current.parent != null);
            end.setEnabled(current.childCount() > 0);
            GameNode b = branch();
            // An index of -1 disables both variation buttons; next needs a later sibling at the
            // branch.
            int index = b == null ? -1 : b.parent.getChildren().indexOf(b);
            previous.setEnabled(index > 0);
            next.setEnabled(b != null && index < b.parent.childCount() - 1);
        }

        public void actionPerformed(ActionEvent e)
        {
            Object src = e.getSource();
            GameNode n = host.getCurrent();
            if (src == start) {
                selectNode(host.root);
            } else if (src == end) {
                // Follows child() until a node without children.
                while (n.childCount() > 0)
                    n = n.child();
                selectNode(n);
            } else {
                GameNode b = branch();
                if (b == null)
                    return;
                // This moves to the sibling at the branch itself, not to the same depth in it. An
                // index out of range selects nothing.
                int index = b.parent.getChildren().indexOf(b) + (src == next ? 1 : -1);
                if (index >= 0 && index < b.parent.childCount())
                    selectNode(b.parent.getChild(index));
            }
        }
    }
}
