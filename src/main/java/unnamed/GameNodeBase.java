package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The constructors of a proposal: a new one of a type, a copy, or one read from the wire.
 */
public class GameNodeBase extends Node {
    public GameNodeBase(FieldSet type) {
        super(type);
    }

    public GameNodeBase(GameBuilder src) {
        super(src);
    }

    public GameNodeBase(DataInputStream in, PropertyReader r) throws IOException {
        super(in, r);
    }

    /** Sets the game type; returns this proposal so an owner can follow. */
    public GameNodeBase setMode(FieldSet type) {
        setType(type);
        // Returning this lets the caller chain further calls on the same proposal right after the
        // type change.
        return this;
    }
}
