package unnamed;

import java.util.HashSet;

/**
 * A set of components (add reports whether the component was new).
 */
public class ComponentSet extends HashSet {
}
