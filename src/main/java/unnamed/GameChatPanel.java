package unnamed;

/**
 * The chat of a game window: the game's chat lines, the game's messages and the comments of the
 * moves as they are reached.
 */
public class GameChatPanel extends BoardView {
    public GameChatPanel(AppContext session, ComplexRecord game) {
        super(session, game, 500);
        setUseNames(true);
    }

    public ActionTextField getInputField() {
        return getInput();
    }

    /** Shows a line in the given style; the stamp tells when it was written. */
    public void addMessage(String text, int style, long stamp) {
        // The stamp is not used; lines show in the order they are added.
        appendText(text, style, true);
    }

    /** The stamp of text written now. */
    public long currentStamp() {
        return System.currentTimeMillis();
    }

    /** Shows a move's comment. */
    public void addComment(String text, long stamp) {
        // A missing newline is added so the next line starts fresh. Comments use style 2.
        addMessage(text.endsWith("\n") ? text : text + '\n', 2, stamp);
    }
}
