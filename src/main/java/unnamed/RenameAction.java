/*
 * Handles the rename item of a PlayerList by showing a two-button request about the author the
 * menu targets. The name is read when the item is clicked and is held by the dialog's listener, so
 * the menu opening on another author afterwards does not change who is acted on.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Asks for confirmation and only then calls setUserLevel with the selected name.
 */
public final class RenameAction
    implements ActionListener
{

    private final AppContext host;
    private final PlayerList owner;

    public RenameAction(PlayerList playerlist, AppContext appcontext)
    {
        owner = playerlist;
        host = appcontext;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        final String itemName = owner.getSelectedItem().name;
        new ActionRequest(StringTable.getMessage(-903340724), StringTable.formatMessageWith(-903340637, itemName), 3, null, new String[] {
            StringTable.getMessage(1436228521), StringTable.getMessage(1436228510)
        }, new ActionListener() {

            private final String name;
            private final RenameAction action;
            {
                action = RenameAction.this;
                name = itemName;
            }
            public void actionPerformed(ActionEvent actionevent)
            {
                // Only a command equal to the first button's text proceeds; the second button or
                // any other command does nothing.
                if(actionevent.getActionCommand().equals(StringTable.getMessage(1436228521)))
                    RenameAction.getHost(action).setUserLevel(name, 0, "");
            }
        }
);
    }

    public static AppContext getHost(RenameAction renameaction)
    {
        return renameaction.host;
    }

}
