package unnamed;

/**
 * Another name for ConstraintLayout; the same constraint grammar.
 */
public class TableLayout extends ConstraintLayout {
}
