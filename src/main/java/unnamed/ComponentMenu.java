package unnamed;

import java.awt.Component;

import javax.swing.JPopupMenu;

/**
 * A popup menu that remembers the object it was opened for. Lists open it through show with the
 * item under the mouse; subclasses update their items in showMenu before it appears.
 */
public class ComponentMenu extends JPopupMenu {
    private Object target;

    public ComponentMenu() {
    }

    public ComponentMenu(String label) {
        super(label);
    }

    /**
     * Opens the menu at (x, y) of the invoker for the given target (null for none).
     */
    public void show(Component invoker, int x, int y, Object target) {
        // Every opening goes through showMenu, so a subclass override also runs when the menu is
        // opened with show.
        showMenu(invoker, x, y, target);
    }

    /**
     * The hook that subclasses override to prepare their items; it records the target and shows
     * the menu.
     */
    public void showMenu(Component invoker, int x, int y, Object target) {
        // The target is stored before the menu appears, so code that runs while it shows already
        // sees the new target.
        this.target = target;
        super.show(invoker, x, y);
    }

    /** Returns the object the menu was last opened for. */
    public Object getTarget() {
        return target;
    }

    /** Opens the menu just below the given component, with no target. */
    public void showAt(Component component) {
        // A y of the component's height puts the menu's top edge at the component's bottom.
        showMenu(component, 0, component.getHeight(), null);
    }
}
