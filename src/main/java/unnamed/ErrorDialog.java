package unnamed;

import java.awt.Component;

/**
 * A frame showing an error message with an OK button.
 */
public class ErrorDialog extends ActionRequest {
    /**
     * Same as the two-argument form with no parent component.
     */
    public ErrorDialog(String message) {
        this(message, null);
    }

    public ErrorDialog(String message, Component parent) {
        super(Strings.get(1436228515), message, 0, parent);
    }
}
