package unnamed;

import java.awt.event.ActionListener;

import javax.swing.JTextField;

/**
 * A text field that sends an ActionEvent, with itself as the source, when Enter is pressed.
 */
public class ActionTextField extends JTextField {
    public ActionTextField() {
        // Zero columns lets the text and the layout decide the width.
        this("", 0, null);
    }

    public ActionTextField(int columns) {
        this("", columns, null);
    }

    public ActionTextField(String text) {
        this(text, 0, null);
    }

    public ActionTextField(ActionListener l) {
        this("", 0, l);
    }

    public ActionTextField(String text, ActionListener l) {
        this(text, 0, l);
    }

    public ActionTextField(String text, int columns) {
        this(text, columns, null);
    }

    /**
     * @param editable false makes a field the user can read but not change
     */
    public ActionTextField(String text, int columns, boolean editable) {
        // No listener is attached; setEditable runs after the field is built.
        this(text, columns, null);
        setEditable(editable);
    }

    public ActionTextField(String text, int columns, ActionListener l) {
        super(text, columns);
        // A null listener attaches nothing.
        if (l != null)
            addActionListener(l);
    }
}
