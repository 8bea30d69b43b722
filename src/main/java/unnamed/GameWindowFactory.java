package unnamed;

/**
 * An InputValidator whose game list rows are drawn by a TabCellRenderer.
 */
public class GameWindowFactory extends InputValidator {
    public GameWindowFactory(ProjectRecord record, MainFrame parent, AppContext context) {
        super(record, parent, context);
    }
    
    /** Create the cell renderer. */
    public CellRenderer createRenderer() {
        // Each call builds a new renderer; none is cached.
        return new TabCellRenderer();
    }
}
