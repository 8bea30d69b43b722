package unnamed;

/**
 * Keeps a game window's board panel on the game's tree and its clocks on the players' panels,
 * and carries the game's scores onto the board. Moves that arrive sound the stone while the user
 * plays, the result goes into the chat, and a dialog it tracks is closed when the game moves on.
 */
public class GameUpdater extends BoardUpdater {
    private final BoardPanel panel;
    private GameChatPanel chat;
    private ComplexRecord game;
    private boolean playing;
    private boolean ready;
    private BaseFrame dialog;

    /**
     * Hears the game record itself, not the board panel's events.
     */
    private final BoardListener gameListener = new BoardListener() {
        public void onEvent(Event e) {
            switch (e.type) {
            // Copies both colours' scores from the game's board onto the panel's board.
            case 41:
                Board b = panel.getBoard();
                b.setScore(0, game.getBoard().getScore(0));
                b.setScore(1, game.getBoard().getScore(1));
                break;
            case 65:
                // The result goes to the chat only once a chat is attached.
                if (chat != null)
                    chat.addMessage(LocalizedBase.current().formatResult(game.getResult()) + '\n', 2,
                        chat.currentStamp());
                break;
            case 40:
                // Event 40 leaves a tracked dialog open while the game goes on and closes it only
                // once the game is over.
                if (dialog != null && game.isOver()) {
                    dialog.dispose();
                    dialog = null;
                }
                break;
            }
        }
    };

    public GameUpdater(ComplexRecord game, BoardPanel panel, EditorHost host) {
        super(panel, host, false, null, null);
        this.panel = panel;
        this.game = game;
    }

    /** Sets the clock a color's time attributes go to. */
    public void setClockLabel(int color, TimedClock clock) {
        setView(color, clock);
    }

    public void attachChat(GameChatPanel chat) {
        this.chat = chat;
    }

    public void attachGame(ComplexRecord game) {
        this.game = game;
        game.addListener(gameListener);
    }

    /** True while this user plays in the game. */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /** The window has replayed what it had to send; the board panel is brought up to date. */
    public void setReady(boolean ready) {
        this.ready = ready;
        if (ready)
            panel.refresh();
    }

    /** A dialog about the current move, closed when a move is added to the tree. */
    public void trackDialog(BaseFrame dialog) {
        this.dialog = dialog;
    }

    public void onEvent(Event e) {
        super.onEvent(e);
        // The stone sounds only for attribute type 14, while this user plays, after replay is
        // done, and with sound on. Replayed moves stay silent.
        if (e.type == 0 && playing && ready && e.data instanceof Attribute
                && ((Attribute) e.data).type == 14 && Strings.isSoundEnabled())
            GoFormatter.getStoneSound(0).play();
        // Event 5 closes a tracked dialog whatever the game state, unlike event 40 above.
        if (e.type == 5 && dialog != null) {
            dialog.dispose();
            dialog = null;
        }
    }
}
