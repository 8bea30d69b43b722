package unnamed;

import java.awt.Component;

/**
 * A frame showing a message of the given JOptionPane type with an OK button.
 */
public class MessageDialog0 extends ActionRequest {
    public MessageDialog0(String title, String message, int type, Component parent) {
        super(title, message, type, parent);
    }
}
