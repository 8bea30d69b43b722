package unnamed;

/**
 * What an SGF property code stands for: the attribute type and the code's index within it.
 */
public class PropertyCode {
    /**
     * Both fields are final, so a code's meaning cannot change after it is built.
     */
    public final int type;
    public final int index;

    public PropertyCode(int type, int index) {
        this.type = type;
        this.index = index;
    }
}
