/*
 * Reads one Author from a data stream; each node constructor receives one.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public interface ValueReader {
    Author read(DataInputStream is) throws IOException;
}
