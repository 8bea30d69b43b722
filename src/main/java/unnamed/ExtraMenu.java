/*
 * Builds a menu item whose click hands an editor panel's board, the panel and its title to the
 * shared handler in GamePanelBase.appState.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * The menu item that has the position of an editor estimated (GamePanelBase.appState) and shows
 * the result.
 */
public class ExtraMenu
{
    private ExtraMenu()
    {
    }

    public static JMenuItem create(final EditorPanel panel)
    {
        JMenuItem item = new JMenuItem(Strings.getMessage(1096335318));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // The handler is read on each click, not when the item is made, so a null handler
                // or one that refuses the board shows an error dialog instead.
                ContextHandler handler = GamePanelBase.appState;
                if (handler != null && handler.canHandle(panel.getBoard()))
                    handler.handle(panel.getBoard(), panel, panel.getTitle());
                else
                    new ErrorDialog(Strings.getMessage(1096335305), panel);
            }
        });
        return item;
    }
}
