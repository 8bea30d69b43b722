package unnamed;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * The edit tools of a review's game window: the editor's eight tools (tool 2 marks dead stones)
 * and the window's extra menu items. Each tool's click handler comes from handlerFor.
 */
public class EditToolPanel extends BoardToolPanel {
    /**
     * Empty by default, so build works before setExtraItems is called.
     */
    private JComponent[] extraItems = new JComponent[0];

    public EditToolPanel(GameWindow window) {
        super(window);
    }

    /** The click handler of tool index (-1 for none). */
    public BoardClickHandler handlerFor(int index) {
        // Calls super.createToolHandler, not this class's override, so the two methods do not
        // recurse.
        return BoardClickHandler.wrap(super.createToolHandler(index));
    }

    public AbstractFilter createToolHandler(int index) {
        // Every caller of createToolHandler gets the wrapped handler.
        return handlerFor(index);
    }

    public void setListener(BoardListener listener) {
        addListener(listener);
    }

    public void setExtraItems(JComponent[] items) {
        // The array is kept as given and read when build runs.
        extraItems = items;
    }

    /** Builds the tool menu with the extra items. */
    public void build() {
        buildMenu(extraItems);
    }

    public int getSelectedTool() {
        return getSelectedIndex();
    }

    /** Marks (or unmarks) the dead group at a point, as the scoring tool does. */
    public boolean applyTool(BoardPoint point, boolean forward) {
        return toggleMark(point, forward);
    }

    public JMenuItem getToolButton(int index) {
        return getMenuItem(index);
    }
}
