package unnamed;

/**
 * A recorded game being played back: its tree, the client it came from and the controller that
 * tracks the position in the recording.
 */
public class PlaybackPane
{
    private final AppContext frame;
    private final Controller controller;
    private final EditorHost tree;

    public PlaybackPane(AppContext frame, EditorHost tree, DatedRecord position)
    {
        this.frame = frame;
        this.tree = tree;
        // Each pane owns its controller, which starts at the given record.
        this.controller = new Controller(position);
    }

    public static AppContext getFrame(PlaybackPane p)
    {
        return p.frame;
    }

    public static Controller getController(PlaybackPane p)
    {
        return p.controller;
    }

    public static EditorHost getTree(PlaybackPane p)
    {
        return p.tree;
    }

    /** Tracks the record being played and goes back to its start on reset. */
    public static class Controller
    {
        public DatedRecord position;
        private final DatedRecord start;

        Controller(DatedRecord position)
        {
            // start is fixed here. position may be reassigned freely, and reset returns to this
            // record.
            this.position = this.start = position;
        }

        public void reset()
        {
            position = start;
        }
    }
}
