package unnamed;

import java.awt.BorderLayout;

/**
 * A second window showing the board of an editor. It follows the editor's current node; when
 * editable, clicks on it act like clicks on the editor's board with the tool chosen when it was
 * opened.
 */
public class ViewFrame extends MainFrame
{
    private final BoardPanel boardPanel;

    public ViewFrame(EditorHost host, EditorPanel panel, boolean editable)
    {
        super(panel.getTitle(), panel);
        // Rules stored on the game's root win; the editor board's rules are used only when the
        // root has none.
        Attribute rules = host.root.getAttribute(0);
        boardPanel = new BoardPanel(new Board(rules == null
            ? panel.getBoard().getRules() : rules.getRules()));
        new BoardUpdater(boardPanel, host, false, null, null);
        if (editable)
            boardPanel.setController(panel.getBoardPanel().getController());
        boardPanel.setEnabled(editable);
        getContentPane().add(boardPanel, BorderLayout.CENTER);
        getContentPane().add(boardPanel.passButton, BorderLayout.SOUTH);
        pack();
        positionNear(panel);
        setVisible(true);
    }
}
