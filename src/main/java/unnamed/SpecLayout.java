package unnamed;

/**
 * Another name for ConstraintLayout; the same constraint grammar.
 */
public class SpecLayout extends ConstraintLayout {
}
