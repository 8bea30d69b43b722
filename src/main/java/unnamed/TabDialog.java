package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Shows one of the user's three lists (0 friends, 1 ignored, 2 the third list) and follows it as
 * users are added and removed. The list's menu can take a user off the list again.
 */
public class TabDialog extends MainFrame
    implements StateListener, ActionListener
{
    private final AppContext context;
    private final ItemRegistry registry;
    private final PlayerList playerList;
    private final JButton closeButton;

    public TabDialog(Connection parent, AppContext context, int listIndex) {
        // The title id is offset by listIndex, so the titles of lists 0 to 2 must sit at three
        // consecutive message ids.
        super(Strings.getMessage(-1538213164 + listIndex), parent);
        this.context = context;
        registry = context.getRegistry(listIndex);
        playerList = new PlayerList(context, registry.getItems());
        // This is registered only after playerList exists, because onEvent writes to it.
        registry.addListener(this);
        getContentPane().setLayout(new ConstraintLayout());
        getContentPane().add("xGrow=t,yGrow=t", playerList);
        getContentPane().add("x=0,yGrow=f", closeButton = new JButton(Strings.getMessage(1436228518)));
        closeButton.addActionListener(this);
        attachTo(parent);
    }

    /** Event 6 adds a user to the list shown, 7 takes one off. */
    public void onEvent(StateEvent e) {
        switch (e.type) {
        case 6:
            playerList.addUser((Author)e.data);
            break;
        case 7:
            playerList.removeUser((Author)e.data);
            break;
        }
    }

    public void actionPerformed(ActionEvent e) {
        // The close button is the only action source, so any action closes the window.
        dispose();
    }

    public void dispose() {
        // Without this the registry would keep the dialog and go on updating a list that is no
        // longer shown.
        registry.removeListener(this);
        super.dispose();
    }
}
