package unnamed;

/**
 * The second board view of a review: edits through the game window while the user edits.
 */
public class EditBoardView extends BoardDisplayBase {
    private final GameWindow window;

    public EditBoardView(EditorHost host, GameWindow window, GameWindow editor, boolean editable) {
        super(host, null, window);
        // The field keeps editor, not the window given to super. setEditable takes its controller
        // from it.
        this.window = editor;
        setEditable(editable);
    }

    public void setEditable(boolean editable) {
        // A null handler makes the board ignore clicks.
        setClickHandler(editable ? window.getBoardControl().getController() : null);
    }
}
