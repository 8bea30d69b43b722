/*
 * A login form with user name, password and buttons. On a valid user name it records the
 * credentials, disables itself and reports the command "Login" to its listener. Pressing Enter in
 * the password field, or clicking a button, leads to the private login methods, the buttons going
 * through the static entry points. Enter with an empty password field, or the skip button, logs in
 * without a password. The user name is remembered in Settings, and when a Settings flag is set the
 * password is also prefilled from and saved to Settings. A Cancel button exists only in standalone
 * mode.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

public class LoginPanel extends JPanel {
    private final ActionTextField usernameField = new ActionTextField(10);
    private final JPasswordField passwordField = new JPasswordField(10);
    private final JButton loginButton;
    private final JButton skipButton;
    private final JButton cancelButton;
    private final StatusBar statusBar;
    private ActionListener listener;
    /**
     * Set only by a successful login; password stays null for a login without password.
     */
    private String username = null, password = null;
    /**
     * painted limits the focus request in paint to the first paint.
     */
    private boolean formEnabled, painted = false;

    public LoginPanel(ActionListener listener) {
        super(new ConstraintLayout());
        setOpaque(false);
        formEnabled = true;
        this.listener = listener;

        statusBar = new StatusBar();
        add("xGrow=t,yGrow=t", statusBar);

        JPanel page = MainFrame.createPanel(new ConstraintLayout());
        add("x=0,yGrow=f", page);

        page.add("xSpan=2", new TextBox(Strings.getMessage(-903340698), 25));

        page.add("x=0,xSpan=1", new JLabel(Strings.getMessage(-903340680)));
        page.add("xGrow=t", usernameField);
        // Prefills the user name saved by the last successful login.
        usernameField.setText(Settings.getString(".Zu`kdP&", ""));

        page.add("x=0,xGrow=f", new JLabel(Strings.getMessage(-903340650)));
        page.add(passwordField);
        passwordField.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // Enter with an empty password field logs in without a password.
                if (passwordField.getPassword().length == 0) {
                    loginWithoutPassword();
                } else {
                    loginWithPassword();
                }
            }
        });

        if (Settings.getBoolean("m'~8UDTe", false)) {
            passwordField.setText(Settings.getString("W'*Diq8", ""));
        }

        JPanel buttonPanel = new JPanel(new ConstraintLayout());
        buttonPanel.setOpaque(false);
        add("x=0", buttonPanel);
        buttonPanel.add("xGrow=t",
            loginButton =
                new JButton(new LoginWithPasswordAction(this, Strings.getMessage(1436228518)))
        );
        buttonPanel.add(
            skipButton =
                new JButton(new LoginWithoutPasswordAction(this, Strings.getMessage(-903340715)))
        );
        // Only standalone mode gets a Cancel button; elsewhere cancelButton stays null, which
        // setFormEnabled checks.
        if (Strings.isStandalone()) {
            cancelButton =
                new JButton(new CancelAction(this, Strings.getMessage(1436228510), listener));
            buttonPanel.add(cancelButton);
        } else {
            cancelButton = null;
        }
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    private void loginWithPassword() {
        String username = usernameField.getText().trim();
        String password = new String(passwordField.getPassword());
        login(username, password);
    }

    private void loginWithoutPassword() {
        String username = usernameField.getText().trim();
        login(username, null);
    }

    private void login(String username, String password) {
        // On an invalid name nothing is stored and the form stays enabled; the error message shows
        // the name and the number 10.
        if (Author.isValid(username)) {
            this.username = username;
            this.password = password;
            Settings.setString(".Zu`kdP&", username);

            if (password != null && Settings.getBoolean("m'~8UDTe", false)) {
                Settings.setString("W'*Diq8", password);
            }

            Settings.setString(".Zu`kdP&", username);

            // Disabled before the listener is notified, so the buttons cannot start a second login
            // while it runs.
            setFormEnabled(false);
            listener.actionPerformed(
                new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Login")
            );
        } else {
            new ErrorDialog(
                Strings.formatMessage(-903340799, new Object[] {username, new Integer(10)})
            );
        }
    }

    public void setFormEnabled(boolean enabled) {
        // Does nothing when the state is unchanged. Disabling shows a status message except in
        // standalone mode, and enabling clears it.
        if (enabled != formEnabled) {
            formEnabled = enabled;
            if (formEnabled) {
                statusBar.clear();
            } else if (!Strings.isStandalone()) {
                statusBar.setMessage(Strings.getMessage(-903340759));
            }
            loginButton.setEnabled(formEnabled);
            skipButton.setEnabled(formEnabled);
            if (cancelButton != null) {
                cancelButton.setEnabled(formEnabled);
            }
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
        if (!painted) {
            painted = true;
            // Deferred with invokeLater, so the focus moves after painting has finished.
            SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        usernameField.requestFocus();
                    }
                }
            );
        }
    }

    public String getUserName() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    // Entry points for the button actions.
    public static void runLoginWithoutPassword(LoginPanel panel) {
        panel.loginWithoutPassword();
    }

    public static void runLoginWithPassword(LoginPanel panel) {
        panel.loginWithPassword();
    }
}
