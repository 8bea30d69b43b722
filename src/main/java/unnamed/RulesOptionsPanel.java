package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.JPanel;

/**
 * A panel of text options, each stored under a pair of keys, with the text fields that edit
 * them.
 */
public class RulesOptionsPanel extends JPanel {
    private final HashMap options = new HashMap();
    private final ArrayList fields = new ArrayList();

    private static Long keyOf(int lhs, int rhs) {
        // The two ints are packed into one long, lhs in the high 32 bits and rhs in the low 32.
        // Masking rhs stops its sign from filling the high half. For example, keyOf(1, -1) is
        // 0x00000001FFFFFFFF.
        return new Long(((long)lhs << 32) | (rhs & 0xFFFFFFFFL));
    }

    /** The text of the option under the two keys, or an empty text. */
    public String getOptionText(int lhs, int rhs) {
        String text = (String)options.get(keyOf(lhs, rhs));
        return text == null ? "" : text;
    }

    public static Collection getFields(RulesOptionsPanel panel) {
        // This returns the panel's own list, so changes to it change the panel.
        return panel.fields;
    }

    public static void applyOptionText(RulesOptionsPanel panel, int lhs, int rhs, String text) {
        panel.options.put(keyOf(lhs, rhs), text);
    }
}
