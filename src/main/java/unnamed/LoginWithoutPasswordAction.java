/*
 * Button action that runs the panel's login without a password, reading only the user name,
 * through LoginPanel's static entry point.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class LoginWithoutPasswordAction extends AbstractAction {
    private final LoginPanel owner;

    public LoginWithoutPasswordAction(LoginPanel owner, String label) {
        super(label);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        LoginPanel.runLoginWithoutPassword(owner);
    }
}
