package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * Reads authors from a stream of data.
 */
public interface PropertyReader {

    /** Returns the author read from the stream. */
    Author readUser(DataInput i) throws IOException;

}
