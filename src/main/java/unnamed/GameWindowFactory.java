package unnamed;

/**
 * An InputValidator whose state is a TabCellRenderer.
 */
public class GameWindowFactory extends InputValidator {
    public GameWindowFactory(ProjectRecord record, MainFrame s, AppContext context) {
        super(record, s, context);
    }
    
    /** Create the cell renderer. */
    public CellRenderer createState() {
        // Each call builds a new renderer; none is cached.
        return new TabCellRenderer();
    }
}
