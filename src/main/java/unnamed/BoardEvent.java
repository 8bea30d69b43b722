package unnamed;

import javax.swing.Icon;

/**
 * The seat panel of the challenge dialog: a side button showing the seat's color (half the other
 * color while nigiri decides), the player chosen for the seat and its info and release buttons.
 */
public class BoardEvent extends PlayerChoicePanel {
    /** Made for a pair game; the dialog rebuilds the seats when that changes. */
    private final boolean pairSeat;

    public BoardEvent(AppContext owner, StateListener listener, boolean editable, GameBuilder node,
            int index, NodeTree game) {
        super(owner, listener, editable, node, index, game);
        // Fixed when the panel is built. A change of game type needs new seat panels.
        pairSeat = node.getType() == Constants.RENGO;
    }

    public boolean isActive() {
        return pairSeat;
    }

    public Icon getSideIcon(Node node, boolean top) {
        FieldKey role = node.getProperty(index).getKey();
        // A missing role or a negative color is shown as color 0.
        int color = role == null || role.color < 0 ? 0 : role.color;
        // The top icon shows the seat's color and the other icon shows the opponent's.
        MarkIcon icon = new MarkIcon(top ? color : Formatter.getOpponent(color), 0);
        // Highlighted for as long as the node says nigiri is deciding the colors.
        icon.setHighlighted(node.isNigiri());
        return icon;
    }

    /** The owner's seat (seat 0) keeps its user, from the setup on: its seat panel is built then. */
    public boolean isLocked() {
        // Only the panel at index 0 is locked.
        return index == 0;
    }
}
