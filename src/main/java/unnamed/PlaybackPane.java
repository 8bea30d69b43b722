package unnamed;

/**
 * A recorded game being played back: its tree, the client it came from and the controller that
 * tracks the position in the recording.
 */
public class PlaybackPane
{
    private final AppContext frame;
    private final Controller controller;
    private final EditorHost board;

    public PlaybackPane(AppContext frame, EditorHost board, DatedRecord position)
    {
        this.frame = frame;
        this.board = board;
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

    public static EditorHost getBoard(PlaybackPane p)
    {
        return p.board;
    }

    /** Tracks the record being played and goes back to its start on reset. */
    public static class Controller
    {
        public DatedRecord position;
        private final DatedRecord start;

        Controller(DatedRecord position)
        {
            this.position = this.start = position;
        }

        public void reset()
        {
            position = start;
        }
    }
}
