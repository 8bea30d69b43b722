package unnamed;

import java.awt.Component;

/**
 * The frame that hosts an editor or a game panel, under the name its callers use.
 */
public class GameDialog2 extends AppWindow
{
    public GameDialog2(int titleKey, Component base, GamePanelBase panel)
    {
        super(titleKey, base, panel);
    }
}
