/*
 * Collects a broadcast message and a delay in seconds and passes both to the AppContext. Both
 * buttons share this object as their listener, so OK is recognised by its source, and any other
 * action just disposes the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
* Dialog for scheduling a shutdown
*/
public class ShutdownDialog extends BaseDialog implements ActionListener {
    public ShutdownDialog(AppContext server, MainFrame owner) {
	super(Strings.getMessage(-903340597), owner);
	this.server = server;
	getContent().add("xSpan=2", new TextBox(
	    Strings.getMessage(-903340803), 30));
	getContent().add("x=0,xSpan=1", new JLabel(
	    Strings.getMessage(-903340693)));
	getContent().add("xGrow=t", messageField);
	getContent().add("x=0,xGrow=f", new JLabel(
	    Strings.getMessage(-903340582)));
	getContent().add(secondsField);
	okButton = addButton(Strings.getMessage(1436228518), this);
	addButton(Strings.getMessage(1436228510), this);

	setResizable(false);
	pack();
	setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
	if (e.getSource() == okButton) {
	    String message = messageField.getText();
	    String secondString = secondsField.getText();

	    int seconds;
	    // Unparsable text becomes -1, so the single negative check rejects it along with negative
	    // numbers and shows an error while the dialog stays open.
	    try {
                    seconds = Integer.parseInt(secondString);
	    } catch (NumberFormatException ex) {
		seconds = -1;
	    }
	    if (seconds < 0) {
		new ErrorDialog(Strings.formatMessageWith(
			-903340798, secondString));
		return;
	    }
	    // An empty message sends no broadcast, but the shutdown is still scheduled.
	    if (message.length() > 0)
		server.broadcast(message);
	    server.scheduleShutdown(seconds);
	}
	dispose();
    }

    /**
     * Focus moves to the message field after the base class's focus handling.
     */
    public void focusInput() {
        super.focusInput();
	messageField.requestFocus();
    }

    private final ActionTextField messageField = new ActionTextField(
	    "WARNING: Server will shut down in 30 seconds.");
    private final ActionTextField secondsField = new ActionTextField("30");
    private final AppContext server;
    private final JButton okButton;
}
