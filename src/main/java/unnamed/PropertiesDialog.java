/*
 * Builds, lays out and shows the dialog in its constructor; actionPerformed reads the spinner and
 * note only when a change is submitted, sends them through AppContext.setUserLevel and closes the
 * window. Whether anything can be changed is decided once, at construction, from the viewing
 * user's level.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The account properties of a user, for administrators (user list menu, level 3 and up): shows
 * the user's name and level and, at level 4 and up, sets a new level with a note through
 * setUserLevel.
 */
public class PropertiesDialog extends MainFrame implements ActionListener {
    /** Message ids of the labels. */
    private static final int LEVEL = 2100000030, NOTE = 2100000031;

    private final AppContext context;
    private final String name;
    private final JSpinner levelField;
    private final ActionTextField noteField = new ActionTextField("", 30, this);
    private final JButton okButton;
    private final JButton cancelButton;

    public PropertiesDialog(String name, AppContext context, PlayerList list) {
        super(Strings.getMessage(-903340734), list);
        this.context = context;
        this.name = name;
        ItemAction.attachFrame(context, this);
        Author user = list.getSelectedItem();
        // The selected list entry gives the starting level only when it is the named user; with
        // another row or none selected the spinner starts at 0.
        int level = user != null && user.name.equals(name) ? user.getLevel() : 0;
        levelField = new JSpinner(new SpinnerNumberModel(level, 0, 9, 1));
        // Below level 4 the spinner, note and OK button are all disabled, so only Cancel is left.
        boolean editable = context.getUser().getLevel() >= 4;
        levelField.setEnabled(editable);
        noteField.setEnabled(editable);
        getContentPane().setLayout(new ConstraintLayout());
        JLabel nameLabel = new JLabel(name);
        nameLabel.setFont(nameLabel.getFont().deriveFont(java.awt.Font.BOLD));
        getContentPane().add("xSpan=2,xGrow=t", nameLabel);
        getContentPane().add("x=0,xSpan=1,xGrow=f", new JLabel(Strings.getMessage(LEVEL)));
        getContentPane().add("xGrow=t", levelField);
        getContentPane().add("x=0,xGrow=f", new JLabel(Strings.getMessage(NOTE)));
        getContentPane().add("xGrow=t", noteField);
        getContentPane().add("x=0", okButton = new JButton(Strings.getMessage(1436228518)));
        getContentPane().add(cancelButton = new JButton(Strings.getMessage(1436228510)));
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        okButton.setEnabled(editable);
        // pack fixes the size before centerOver places the window over the list.
        pack();
        centerOver(list);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        // Any action but Cancel submits, yet only while OK is enabled, so a read-only dialog never
        // calls setUserLevel; the window is disposed either way.
        if (e.getSource() != cancelButton && okButton.isEnabled())
            context.setUserLevel(name, ((Number)levelField.getValue()).intValue(), noteField.getText());
        dispose();
    }
}
