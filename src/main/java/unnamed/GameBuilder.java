package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * A game node position that can be built from a type, a copy or serialized
 * data.
 */
public class GameBuilder extends GameNodeBase {
    /**
     * Construct a new position of the given type.
     */
    public GameBuilder(FieldSet type) {
        super(type);
    }

    /*
     * Construct a copy of the given position.
     */
    public GameBuilder(GameBuilder t) {
        // copyPosition and changeSeatPlayer build their copies through this constructor.
        super(t);
    }

    /**
     * Construct a GameBuilder from a data stream.
     */
    public GameBuilder(DataInputStream stream, PropertyReader s) throws IOException {
        super(stream, s);
    }

    /**
     * Construct a GameBuilder from a data buffer.
     */
    public GameBuilder(byte[] ps, PropertyReader n) throws IOException {
        // The buffer is wrapped in a stream so both constructors share one decoding path. The
        // reader is passed on unchanged, and loadPosition passes null.
        this(new DataInputStream(new ByteArrayInputStream(ps)), n);
    }
}
