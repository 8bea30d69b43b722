package unnamed;

import java.awt.Component;

/**
 * A frame holding one game panel; a panel finds it by climbing its parents to swap itself for
 * another.
 */
public class AppWindow extends PanelDialog
{
    public AppWindow(int titleKey, Component base, GamePanelBase panel)
    {
        // Adds nothing to PanelDialog; its type is what a panel looks for among its parents.
        super(titleKey, base, panel);
    }
}
