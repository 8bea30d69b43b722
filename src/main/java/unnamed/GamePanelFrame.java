package unnamed;

import java.awt.Component;

/**
 * The frame that hosts an editor or a game panel.
 */
public class GamePanelFrame extends AppWindow
{
    /**
     * Hands the title key, base component and panel unchanged to AppWindow.
     */
    public GamePanelFrame(int titleKey, Component base, GamePanelBase panel)
    {
        super(titleKey, base, panel);
    }
}
