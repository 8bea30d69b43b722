/*
 * Hosts GameWindows as tabs in one frame, one tab per window, each titled with a player name when
 * it is added. Listeners on each window's board and game call updateTab, which paints a tab's
 * background with a UIManager color when its highlight condition holds. That same color is then
 * used to tell which tabs are highlighted. When the remember box is checked and the selected tab
 * loses its highlight, selection moves to the next highlighted tab. If there is none,
 * pendingSelect makes the next tab that becomes highlighted get selected. The box state is kept in
 * Prefs across frames.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/* Manages a tabbed panel where each tab corresponds to an open window.
 * The title of a tab gets highlighted for every window when it is myTurn.
 */
public class GameTabsFrame extends GamePanelFrame
{
    /**
     * Prefs key for the check box: read in the constructor and written in dispose.
     */
    private final String prefKey = "ng,<[MI{";
    private final JTabbedPane tabs =
        new JTabbedPane();
    private final JCheckBox rememberCheck =
        new JCheckBox(Strings.getMessage(-903340818));
    /**
     * Set only when a search for another highlighted tab found none. Any change of selected tab
     * clears it, including the one updateTab makes.
     */
    private boolean pendingSelect = false;
    

    public GameTabsFrame(MainFrame parent, GameWindow window)
    {
        super(-903340719, parent, null);
        setTitle(Strings.getMessage(-903340816));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tabs);
        getContentPane().add("South", rememberCheck);
        tabs.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                pendingSelect = false;
            }
        });
        
        rememberCheck.setSelected(Prefs.getBoolean(prefKey, false));
        rememberCheck.setBorderPainted(true);
        rememberCheck.setBorderPaintedFlat(false);
        // The first window is added before pack so the frame is sized to it.
        addTab(window);
        pack();
        setVisible(true);
    }

    /* Adds an additional window.
     */
    public void addTab(GameWindow window)
    {
        ComplexRecord record = window.getGame();

        window.setLayout(new SplitLayout(window));

        // The tab title is the name of the player for the color that Mode.opposite returns for
        // the current color.
        tabs.add(record.getPlayer(
            Mode.opposite(record.getCurrentColor())).name, window);
        attachListeners(window);
    }
    
    /* Replaces one panel with another, or adds the new one if there was
     * no old panel.
     */
    public void replacePanel(GamePanelBase oldPanel,
        GamePanelBase newPanel)
    {
        GameWindow window = (GameWindow)newPanel;

        // With no old panel this acts like addTab, and a null new panel does nothing.
        if(oldPanel == null)
        {
            if(window != null)
                addTab(window);
            return;
        }
        GameWindow oldWindow = (GameWindow)oldPanel;
        
        // The frame's listener is taken off the old window. Board and game listeners added for it
        // stay, but updateTab returns early for it because its index is then -1.
        oldWindow.removeListener(getListener());
        // The new window takes the old tab's index and keeps its title.
        tabs.setComponentAt(
            tabs.indexOfComponent(oldWindow), window);
        attachListeners(window);
        validate();
    }

    /* Attaches the necessary listeners.
     */
    private void attachListeners(final GameWindow window)
    {
        window.addListener(getListener());
        Board board = window.getBoard();
        board.addListener(new BoardListener(){
            public void onEvent(Event e)
            {
                // Board events of every type but 4 refresh the tab, while game events do so only
                // for type 40.
                if(e.type != 4)
                    updateTab(window);
            }});
        window.getGame().addListener(new BoardListener()
        {
            public void onEvent(Event e)
            {
                if(e.type == 40)
                    updateTab(window);
            }
        });
        updateTab(window);
    }
    
    private void updateTab(GameWindow window)
    {
        int idx = tabs.indexOfComponent(window);
        if(idx == -1)
            return;
        ComplexRecord g = window.getGame();
        // Inactive games keep whatever background their tab already has.
        if(!g.isActive())
            return;
        FieldKey color = g.getCurrentColor();
        Board board = window.getBoard();
        // Highlighted when the game is unfinished and the current color is TERTIARY or PRIMARY,
        // and either the board is scoring and the game has that color, or it is that color's turn
        // on the board.
        boolean hl = !g.isFinished()
            && (color == Mode.TERTIARY || color == Mode.PRIMARY)
            && ((board.isScoring() && g.hasColor(color.color))
                || (board.getTurn() == color.color));
        Color bg = UIManager.getColor("org.garbefen.selTextBg");
        Color oldColor = tabs.getBackgroundAt(idx);
        // Whether the tab was highlighted is read from its background before it is repainted.
        boolean wasHL = bg.equals(oldColor);
        tabs.setBackgroundAt(idx, hl ? bg : null);
        int sel = tabs.getSelectedIndex();
        if(hl && pendingSelect)
        {
            if(idx != sel)
                tabs.setSelectedIndex(idx);
            pendingSelect = false;
        }
        else if(!hl && wasHL && idx == sel
            && rememberCheck.isSelected())
        {
            // The selected tab has just lost its highlight and the box is checked, so another
            // highlighted tab is looked for.
            pendingSelect = false;
            int sz = tabs.getTabCount();
            // Circular search starting after idx: with 3 tabs and idx 2, it checks 0 and then 1,
            // and stops on reaching 2.
            int i = idx + 1;
            while(true)
            {
                if(i == sz)
                    i = 0;
                if(i == idx)
                { // aww, no more.
                    pendingSelect = true;
                    break;
                }
                if(bg.equals(tabs.getBackgroundAt(i)))
                {
                    tabs.setSelectedIndex(i);
                    break;
                }
                ++i;
            }
        }
    }    
    
    /* Closes every window, unless one of them still holds a game in
     * progress, in which case an error is shown instead.
     */
    public void refreshPanel()
    {
        // Every tab is checked before any is closed. A game counts as in progress when its board
        // is not scoring and it is not finished.
        for(int i = tabs.getTabCount() - 1; i >= 0; --i)
        {
            GameWindow win = (GameWindow)tabs.getComponentAt(i);
            if(!win.getBoard().isScoring()
            && !win.getGame().isFinished())
            {
                new ErrorDialog(Strings.getMessage(-903340788), this);
                return;
            }
        }
        // Going from the last index down leaves lower indices unchanged if closing a window
        // removes its tab.
        for(int i = tabs.getTabCount() - 1; i >= 0; --i)
        {
            GameWindow win = (GameWindow)tabs.getComponentAt(i);
            win.close();
        }
    }

    /**
     * Tab titles are not changed through this call.
     */
    public void updateTitle(Object title)
    {
    }

    /* Removes the tab of a panel, closing the frame when it was the last.
     */
    public void close(GamePanelBase panel)
    {
        int idx = tabs.indexOfComponent(panel);
        if(idx >= 0)
        {
            // The last tab is not removed; the whole frame is disposed instead.
            if(tabs.getTabCount() == 1)
                dispose();
            else
                tabs.remove(panel);
        }
    }

    public void dispose()
    {
        // The check matters if dispose runs during the superclass constructor, before field
        // initializers have set rememberCheck.
        if(rememberCheck != null)
            Prefs.setBoolean(prefKey, rememberCheck.isSelected());
        super.dispose();
    }
}
