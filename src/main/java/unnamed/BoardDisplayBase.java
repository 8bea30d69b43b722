package unnamed;

import org.garbefen.go.Rules;

/**
 * A second window showing a game window's board; its clicks go to a click handler.
 */
public class BoardDisplayBase extends MainFrame {
    private final BoardPanel boardPanel;

    public BoardDisplayBase(EditorHost host, Rules rules, GameWindow window) {
        super(window.getTitle(), window);
        // With no rules given, the rules of attribute 0 on the tree root are used, or a 19-line
        // board when the root has none.
        if (rules == null) {
            Attribute r = host.root.getAttribute(0);
            rules = r == null ? new Rules(19) : r.getRules();
        }
        boardPanel = new BoardPanel(new Board(rules));
        // Made for what it does on creation; the updater itself is not kept.
        new BoardUpdater(boardPanel, host, false, null, null);
        getContentPane().add(boardPanel);
        pack();
        setVisible(true);
    }

    /** Sends the board's clicks to a handler; null makes the board read-only. */
    public void setClickHandler(AbstractFilter handler) {
        boardPanel.setController(handler);
        // The panel is enabled exactly when a handler is set.
        boardPanel.setEnabled(handler != null);
    }
}
