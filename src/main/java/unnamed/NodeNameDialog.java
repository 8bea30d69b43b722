/*
 * Shows a dialog whose text field starts with the user's name followed by ": ", and passes the
 * edited text to context.announce when a button other than cancel fires. Text that is empty or
 * still only that prefix is dropped, and the dialog is disposed either way.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

public class NodeNameDialog extends BaseDialog implements ActionListener
{
    private final JButton cancelButton;
    private final ActionTextField nameField;
    private final AppContext context;

    public NodeNameDialog(AppContext context, MainFrame parent)
    {
	super(Strings.getMessage(-903340802), parent);
	this.context = context;
	getContent().add(new JLabel(
	    Strings.getMessage(-903340745)));
	nameField = new ActionTextField(context.getUser().name + ": ", 40, this);
	getContent().add("x=0", nameField);
	cancelButton = addButton(Strings.getMessage(1436228510), this);
	addButton(Strings.getMessage(1436228518), this);
	pack();
	setVisible(true);
    }

    public void actionPerformed(ActionEvent ev)
    {
	// Any source other than cancelButton counts as confirming, including the field, which was
	// given this dialog as its listener.
	if (ev.getSource() != cancelButton)
	{
	    String name = nameField.getText();
	    if (name.length() > 0
		&& !name.equals(context.getUser().name + ": "))
	    {
		context.announce(name);
	    }
	}
	dispose();
    }

    public void activate()
    {
	super.activate();
	nameField.requestFocus();
    }
}
