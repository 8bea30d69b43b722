package unnamed;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A labelled field of a form: component 0 is the label, component 1 the field.
 */
public abstract class FormField extends javax.swing.JPanel {
    public FormField(String label, JComponent field, FieldValidator validator) {
        super(new ConstraintLayout());
        setOpaque(false);
        // Added first so it is component 0; the field added after it is component 1.
        add(new JLabel(label));
        add("xGrow=t", field);
    }

    /** Writes the field's value back to what it edits. */
    public abstract void applyValue();
}
