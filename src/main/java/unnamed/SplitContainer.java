package unnamed;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

/**
 * The chat side of a review in sync mode 2: the chat above the game's users.
 */
public class SplitContainer {
    public static JComponent wrap(AppContext session, JComponent chat, ComplexRecord game) {
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, chat,
            new PlayerList(session, game.getUsers().values()));
        // A resize weight of 1.0 gives all extra height to the chat, while the user list keeps its
        // preferred size.
        split.setResizeWeight(1.0);
        split.setOpaque(false);
        return split;
    }
}
