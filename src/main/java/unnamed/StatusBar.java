/*
 * Holds one label filling the component; setMessage replaces its text, and clear goes through
 * setMessage with null.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A one-line message area.
 */
public class StatusBar extends JComponent {
    private final JLabel label = new JLabel(" ");

    public StatusBar() {
        setLayout(new BorderLayout());
        add(label);
    }

    public void setMessage(String message) {
        // Null or empty text becomes a single space, so the label still holds one line of text.
        label.setText(message == null || message.length() == 0 ? " " : message);
    }

    public void clear() {
        setMessage(null);
    }
}
