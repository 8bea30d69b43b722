/*
 * Button action that reports cancellation to the listener given at construction. It sends that
 * listener an ACTION_PERFORMED event with the panel as source and the command "Cancel", so
 * LoginPanel.setListener does not change where Cancel goes.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

public final class CancelAction extends AbstractAction {
    private final LoginPanel owner;
    private final ActionListener listener;

    public CancelAction(LoginPanel owner, String label, ActionListener listener) {
        super(label);
        this.owner = owner;
        this.listener = listener;
    }

    public void actionPerformed(ActionEvent e) {
        // signal cancellation
        listener.actionPerformed(
            new ActionEvent(owner, ActionEvent.ACTION_PERFORMED, "Cancel")
        );
    }
}
