package unnamed;

/**
 * Command that opens a game board for a selected item
 */
public class GameAction extends Command
{
    /**
     * Constructor
     */
    public GameAction(GameList group,
            AppContext context,
            int flags)
    {
        // Bit 2 of flags is passed to the renderer as its boolean option.
        super(group, context, flags,
            new ItemRenderer(context, (flags & 2) != 0));
    }


    /**
     * Open the game board for the selection
     */
    public void handleSelection(NodeTree data)
    {
        // The selection must be a SimpleRecord; any other NodeTree throws ClassCastException.
        new GameBoardPanel(this.context,
            (SimpleRecord)data,
            this);
    }
}
