/*
 * Supplies ItemSource with its per-record reader, which reads each value from the stream with
 * RecordReader.readNode.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads records from a stream.
 */
public class NodeReader extends ItemSource {

    public NodeReader(DataInputStream in, Context c) throws IOException {
        super(in, c);
    }

    public DatedRecord readValue(DataInputStream i) throws IOException {
        return RecordReader.readNode(i);
    }

}
