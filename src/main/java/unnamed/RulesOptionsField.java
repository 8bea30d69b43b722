package unnamed;

/**
 * A FormField for text option.
 */
public class RulesOptionsField extends FormField {

    private final RulesOptionsPanel panel;
    private final ActionTextField field;
    private final int leftHandSide;
    private final int rightHandSide;

    /**
     * Construct a RulesOptionsField.
     * @param panel The panel that holds the option.
     * @param title The message ID of the title shown beside the field
     * @param leftHandSide The first key of the option
     * @param rightHandSide The second key of the option
     * @param validator The validator of the field
     */
    public RulesOptionsField(RulesOptionsPanel panel, int title, int leftHandSide, int rightHandSide, FieldValidator validator) {
        // The field is 15 columns wide and starts with the panel's text for the key pair.
        super(Strings.getMessage(title), new ActionTextField(panel.getOptionText(leftHandSide, rightHandSide), 15), validator
        );
        // Assumes component 1 is the text field handed to the superclass constructor.
        this.field = (ActionTextField) getComponent(1);
        this.panel = panel;
        // Registered in the panel's field list.
        RulesOptionsPanel.getFields(panel).add(field);
        this.leftHandSide = leftHandSide;
        this.rightHandSide = rightHandSide;
    }

    /**
     * Apply the text of this field to the option.
     */
    public void applyValue() {
        // The text is written back under the key pair given at construction.
        RulesOptionsPanel.applyOptionText(panel, leftHandSide, rightHandSide, field.getText());
    }
}
