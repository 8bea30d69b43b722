package unnamed;

import javax.swing.JTextPane;

/**
 * A styled text area that wraps its lines.
 */
public class TextArea extends JTextPane {
    /**
     * This adds no setup of its own.
     */
    public TextArea() {
    }
}
