/*
 * Button action that runs the panel's password login through LoginPanel's static entry point,
 * since the login methods are private.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class LoginWithPasswordAction extends AbstractAction {
    private final LoginPanel owner;

    public LoginWithPasswordAction(LoginPanel owner, String label) {
        super(label);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        LoginPanel.runLoginWithPassword(owner);
    }
}
