package unnamed;

import org.garbefen.go.Rules;

/**
 * The second board view of a game: plays through the game window's click handler.
 */
public class PlayBoardView extends BoardDisplayBase {
    public PlayBoardView(ComplexRecord game, Rules rules, CapturingSelection tree, GameWindow window) {
        super(tree, rules, window);
        // Clicks on this view go to the same controller as the window's own board control.
        setClickHandler(window.getBoardControl().getController());
    }
}
