/*
 * Shows a game's users in a dialog that becomes visible as soon as it is built, and acts on
 * requests from its panel to add or remove a user. addNotify subscribes to the game and fills the
 * list, and removeNotify unsubscribes, so game events reach the dialog only while it is
 * displayable. The add request rejects the current user's own name and any user already in the
 * game's roster. The OK button disposes the dialog.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shows a game's user list and lets you add/remove users
 */
public class UserListDialog extends BaseDialog
    implements ActionListener, BoardListener
{
    private final AppContext context;

    /** The game */
    private final NodeListener game;

    /** The dialog panel */
    private final CommandPanel panel;


    /**
     * Constructor
     */
    public UserListDialog(AppContext context,
            NodeListener game,
            Component parent)
    {
        super(Strings.formatMessageWith(112, game.getState().describe(LocalizedBase.current())),
                parent);
        this.context = context;
        this.game = game;

        this.panel = new CommandPanel(context, Strings.getMessage(-903340819));
        this.getContent().add("xGrow=t,yGrow=t", this.panel);
        this.panel.setListener(this);

        this.addButton(Strings.getMessage(1436228514), this);

        this.pack();
        // The constructor shows the dialog itself, so callers need not call setVisible.
        this.setVisible(true);
    }


    /**
     * Handle events from the game and the panel
     */
    public void onEvent(Event e)
    {
        switch (e.type)
        {
        case 23:
            // Each type 23 event clears the list and refills it from the game's current user map.
            this.panel.clearUsers();
            this.panel.setUsers(this.game.getUsers().values());
            break;

        case 25:
            String name = (String)e.data;
            // The rejected name goes back into the panel's text so it can be corrected.
            this.panel.setDefaultText(name);
            new ErrorDialog(Strings.formatMessageWith(-903340718, name),
                    this);
            break;

        case 131:
            Author user = (Author)e.data;
            // Adding your own name is refused, and the game is left unchanged.
            if (user.name.equals(this.context.getUser().name))
            {
                new ErrorDialog(Strings.getMessage(-903340670),
                        this);
                break;
            }

            // A user already in the roster is reported, not added a second time.
            if (this.game.roster.includes(this.game.findUser(user.name)))
            {
                new ErrorDialog(Strings.formatMessageWith(149, user.name),
                        this);
                break;
            }

            this.game.addUser(user.name);
            break;

        case 130:
            this.game.removeUser((String)e.data);
            break;
        }
    }


    /**
     * Ok button
     */
    public void actionPerformed(ActionEvent e)
    {
        this.dispose();
    }


    /**
     * Start listening
     */
    public void addNotify()
    {
        this.game.addListener(this);
        this.panel.clearUsers();
        this.panel.setUsers(this.game.getUsers().values());
        super.addNotify();
    }



    /**
     * Stop listening
     */
    public void removeNotify()
    {
        this.game.removeListener(this);
        super.removeNotify();
    }


    public String getTitleKey()
    {
        return "JaX@ryJM";
    }
}
