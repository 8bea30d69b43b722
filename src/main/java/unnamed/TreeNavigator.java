package unnamed;

/**
 * The game window's view of a game tree: a CapturingSelection that can hold its own selection
 * (branch mode) while the game's selection moves on.
 */
public class TreeNavigator extends CapturingSelection {
    public TreeNavigator(EditorHost source) {
        super(source);
    }

    public void select(GameNode node) {
        setCurrent(node);
    }

    public void setBranchMode(boolean on) {
        setCapturing(on);
    }

    public GameNode findNode(BoardPoint point, boolean back) {
        return findNodeByPoint(point, back);
    }
}
