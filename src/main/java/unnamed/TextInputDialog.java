/*
 * A dialog that asks for a name: a prompt, a text field and two buttons, shown as soon as it is
 * constructed. Any action other than Cancel, from the first button or from the field's own action,
 * trims the text and checks it with Author.isValidName. A valid name reaches onSave as the command
 * of a new ActionEvent and closes the dialog. An invalid one opens an error naming the input and
 * the number 10, and leaves the dialog open.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class TextInputDialog extends BaseDialog implements ActionListener {

    private final JButton cancelButton;
    private final ActionTextField inputField;
    private final ActionListener listener;

    public TextInputDialog(final int promptId, final Component parent,
            final ActionListener onSave, final AppContext context) {
        // Without a hint, the field starts empty.
        this(promptId, parent, "", onSave, context);
    }

    public TextInputDialog(final int promptId, final Component parent, final String hint,
            final ActionListener onSave, final AppContext context) {
        super(Strings.getMessage(-903340571), parent);

        listener = onSave;
        getContent().add(new TextBox(Strings.getMessage(promptId), 15));

        // The text field reports to this dialog, so its action is handled like the first button.
        getContent().add("x=0", inputField = new ActionTextField(hint, this));

        addButton(Strings.getMessage(1436228518), this);
        cancelButton = addButton(Strings.getMessage(1436228510), this);

        centerOn(parent);
        setResizable(false);
        ItemAction.create(context, this);
        setVisible(true);
    }

    public void actionPerformed(final ActionEvent evt) {
        if (evt.getSource() == cancelButton) {
            dispose();
            return;
        }
        final String username = inputField.getText().trim();
        if (Author.isValidName(username)) {
            listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                    username));
            dispose();
        } else
            new ErrorDialog(Strings.formatMessage(-903340799, new Object[] { username,
                    new Integer(10) }), this);
    }

    public void onShow() {
        super.onShow();
        // Focus moves to the field each time the dialog is shown, so typing can start at once.
        inputField.requestFocus();
    }

}
