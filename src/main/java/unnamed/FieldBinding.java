/*
 * Parses a text field as an int within [min, max] and steps it up or down by one, clamped to that
 * range. getValue is the one check: the step methods, their can/has tests and apply all go through
 * it, so unparseable or out-of-range text fails them all the same way.
 */
package unnamed;

import java.text.MessageFormat;

/**
 * A binding for a whole number within a range. The label is a MessageFormat pattern for the
 * error message, whose {0} is the text that was rejected.
 */
public class FieldBinding extends ValueBinding {
    private String label;
    /**
     * These defaults span the whole int range, so without setRange any parseable int is accepted.
     */
    private int min = Integer.MIN_VALUE, max = Integer.MAX_VALUE;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Parses the panel's trimmed text and checks it against the range.
     */
    public int getValue(ValueEditPanel panel) throws ValueException {
        int value;
        try {
            value = Integer.parseInt(panel.getValue().trim());
        } catch (NumberFormatException e) {
            throw invalid(panel);
        }
        // Both bounds are inclusive: with range 1..9, "9" passes and "10" throws.
        if (value < min || value > max)
            throw invalid(panel);
        return value;
    }

    /**
     * The error for the panel's current text.
     */
    public ValueException invalid(ValueEditPanel panel) {
        String text = panel.getValue();
        return new ValueException(label == null ? text
            : MessageFormat.format(label, new Object[] { text }));
    }

    public boolean canIncrease(ValueEditPanel panel) {
        try {
            // The test is strictly below max, so at 9 with max 9 no increase is offered; bad text
            // gives false instead of throwing.
            return getValue(panel) < max;
        } catch (ValueException e) {
            return false;
        }
    }

    public boolean canDecrease(ValueEditPanel panel) {
        try {
            return getValue(panel) > min;
        } catch (ValueException e) {
            return false;
        }
    }

    public String increase(ValueEditPanel panel) throws ValueException {
        // With range 1..9, "4" gives "5"; bad text throws from getValue before any step.
        return Integer.toString(Math.min(getValue(panel) + 1, max));
    }

    public String decrease(ValueEditPanel panel) throws ValueException {
        return Integer.toString(Math.max(getValue(panel) - 1, min));
    }

    public String next(ValueEditPanel panel) throws ValueException {
        return increase(panel);
    }

    public String previous(ValueEditPanel panel) throws ValueException {
        return decrease(panel);
    }

    public boolean hasNext(ValueEditPanel panel) {
        return canIncrease(panel);
    }

    public boolean hasPrevious(ValueEditPanel panel) {
        return canDecrease(panel);
    }

    public void apply(ValueEditPanel panel) throws ValueException {
        // Only validates: the parsed value is dropped, so apply throws for bad text and otherwise
        // does nothing.
        getValue(panel);
    }
}
