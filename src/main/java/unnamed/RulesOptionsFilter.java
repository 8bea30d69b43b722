package unnamed;

import org.garbefen.go.Rules;

/**
 * A SettingsPanel for the rules of a RulesOptionsPanel.
 */
public class RulesOptionsFilter extends SettingsPanel {
    private final RulesOptionsPanel owner;

    /**
     * Construct a RulesOptionsFilter.
     */
    public RulesOptionsFilter(RulesOptionsPanel owner, Rules rules, boolean editable) {
        super(rules, true, true, editable);
        this.owner = owner;
    }

    /**
     * Return true if the given rule is editable; rule 1 never is.
     */
    public boolean isEditable(int rule) {
        // Rule 1 stays locked even when the superclass and the editable flag would allow it.
        return rule != 1 && super.isEditable(rule);
    }
}
