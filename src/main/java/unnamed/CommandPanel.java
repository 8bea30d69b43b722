package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A part for a command line
 */
public class CommandPanel extends JPanel implements ActionListener {
    // -----------------------------------------------------------------------
    // === Data members ===
    // -----------------------------------------------------------------------

    /** The listener for this panel */
    private BoardListener listener = null;

    /** This panel's input field */
    private final JTextField inputField = new JTextField("", 10);

    /** The list of entries shown above the input field */
    private final PlayerList userList;


    // -----------------------------------------------------------------------
    // === Constructors ===
    // -----------------------------------------------------------------------

	/**
	 * Creates a new command panel.
	 * 
     * @param appContext this application's context
	 */
	public CommandPanel(AppContext appContext) {
		// No label row is added.
		this(appContext, null);
	}
	
    /**
     * Creates a new command line part with the given label.
     * 
     * @param appContext this application's context
     * @param text the label text, or <code>null</code> for none
     */
    public CommandPanel(AppContext appContext, String text) {
        super(new ConstraintLayout());

        // A null label adds no row. Text starting with <html> goes in a TextBox, other text in a
        // JLabel.
        if(text != null)
            add("xSpan=2,xGrow=f",
                text.startsWith("<html>") ? new TextBox(text, 10)
                    : new JLabel(text));
        
        // Set up user list
        userList = new PlayerList(appContext, null) {
            // The item's listener is this panel, so it reaches the else branch of actionPerformed.
            public final JMenuItem menuItem
                = new JMenuItem(Strings.getMessage(-903340625));
            { insertItem(menuItem); menuItem.addActionListener(CommandPanel.this); }
            public void updateState(Author user) {
                // Enabled only for a real entry: a null selection or the separator turns it off.
                menuItem.setEnabled(
                    (user != null) && (user != ListItemRenderer.SEPARATOR));
                super.updateState(user);
            }
        };
        add("x=0,xSpan=2,yGrow=t,xGrow=f", userList);

        // Set up input field label
        JLabel fieldLabel = new JLabel(Strings.getMessage(-903340805));
        add("x=0,xSpan=1,yGrow=f", fieldLabel);

        // Set up input text field
        add("xGrow=t", inputField);
        inputField.addActionListener(this);
    }

    
    // -----------------------------------------------------------------------
    // === OBJECT OPERATIONS ===
    // -----------------------------------------------------------------------

    /**
     * Submits the given text.
     * 
     * @param text the text to submit
     */
    public void submitText(String text) {
        // Invalid text returns before the event and before the field is cleared, so the user's
        // input stays for editing.
        text = text.trim();
        if(!Author.isValid(text)) return;
        // 130 is the output text event
        fireEvent(130, text);
        // The field is cleared only after the event fired.
        inputField.setText("");
    }

    /**
     * Adds a user to the list of users.
     * 
     * @param user the user to add
     */
    public void addUser(Author user) {
        userList.addItem(user);
        // Each single change refreshes the model. setUsers adds everything first and refreshes
        // once.
        userList.refreshModel();
    }
    
    /**
     * Removes the user from the list of users.
     * 
     * @param user the user to remove
     */
    public void removeUser(Author user) {
        userList.removeEntry(user);
        userList.refreshModel();
    }

    /**
     * Clears the current selection and the entries in the list of users.
     */
    public void clearUsers() {
        userList.getList().clearSelection();
        userList.clearItems();
    }

    /**
     * Sets the users in the list of users.
     * 
     * @param users a {@link Collection} of {@link Author} entries
     */
    public void setUsers(Collection users) {
        userList.clearItems();
        if(users == null) return;
        for(Iterator it = users.iterator(); it.hasNext();)
            userList.addItem((Author)it.next());
        userList.refreshModel();
    }


    // -----------------------------------------------------------------------
    // === Listening management ===
    // -----------------------------------------------------------------------

    public void setListener(BoardListener bl) {
        // Chains onto any listener already set instead of replacing it.
        listener = ListenerChain.combine(listener, bl);
    }
    
    public void fireEvent(int type, Object src) {
        // Does nothing without a listener.
        if(listener != null) listener.onEvent(new Event(this, type, src));
    }


    // -----------------------------------------------------------------------
    // === ActionListener interface ===
    // -----------------------------------------------------------------------

    /**
     * If the text box was hit, submit its text.  Otherwise fire an event
     * with the selected entry of the list.
     * @see ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Only the input field and the list's menu item register this listener.
        if(e.getSource() == inputField) {
            submitText(inputField.getText().trim());
        } else {
            // 131 is the menu event
            fireEvent(131, userList.getSelectedItem());
        }
    }

    /**
	 * Sets the default entry text.
     * This will only set the text if the current user entry is zero-length.
     * 
     * @param text the text to set
     */
    public void setDefaultText(String text) {
        // Never overwrites text the user has typed.
        if(inputField.getText().length() == 0)
            inputField.setText(text);
    }

    
    // -----------------------------------------------------------------------
    // === Extended implementation ===
    // -----------------------------------------------------------------------

    /**
     * @see java.awt.Component#setEnabled(boolean)
     */
    public void setEnabled(boolean state) {
        // Disabling a JPanel does not disable its children, so the field and list are set too.
        super.setEnabled(state);
        inputField.setEnabled(state);
        userList.setEnabled(state);
    }


}
