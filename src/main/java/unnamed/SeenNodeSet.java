package unnamed;

/**
 * The ids of the nodes already seen; add(int) is true only the first time.
 */
public class SeenNodeSet extends SelectionSet {
}
