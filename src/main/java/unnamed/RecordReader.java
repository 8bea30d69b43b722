/*
 * Base for node records read from a data stream. After the parent reads the shared fields, this
 * reads a column byte, a row byte and a short that is halved into an offset. readNode reads a
 * leading type byte and picks the subclass from it; any code not listed falls back to a PairNode
 * whose field set comes from that code. getColor maps the record's version to a key.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class RecordReader extends DatedRecord {
    private int column;
    private int row;
    private float offset;

    static {
        // Loading the class fails with a RuntimeException if the header ordinal is negative.
        if (Constants.HEADER.ordinal < 0) {
            throw new RuntimeException();
        }
    }

    public RecordReader(DataInputStream stream, int fieldSize, ValueReader valueReader) throws IOException {
        super(stream, fieldSize, valueReader);
        // read() returns 0 to 255, or -1 at the end of the stream without throwing. readShort
        // instead throws EOFException.
        column = stream.read();
        row = stream.read();
        // The short is stored in half units: a stored 7 gives an offset of 3.5, and a stored -3
        // gives -1.5.
        offset = 0.5F * (float) stream.readShort();
    }

    /**
     * Reads a node from the stream using the default value reader.
     */
    public static RecordReader readNode(DataInputStream dis) throws IOException {
        return readNode(dis, READER);
    }

    /**
     * Reads a node from the stream; the leading type byte selects the node class.
     */
    public static RecordReader readNode(DataInputStream dis, ValueReader valueReader) throws IOException {
        byte b = dis.readByte();
        switch (b) {
            case 1:
                return new SingleValueNode(dis, valueReader);
            case 2:
                return new TripleValueNode(dis, valueReader);
            case 3:
                return new SixSlotNode(dis, valueReader);
            case 6:
                return new FourSlotNode(dis, valueReader);
            default:
                // Only codes 1, 2, 3 and 6 have fixed classes. A code such as 4 goes through
                // FieldSet.forCode.
                return new PairNode(dis, FieldSet.forCode(b), valueReader);
        }
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public float getOffset() {
        return offset;
    }

    public FieldKey getColor() {
        int version = getVersion();
        // The listed versions, which are positive, are checked before the sign test. So 0x4002
        // gives null, 0x10 gives PRIMARY and -1 gives ALTERNATE.
        if (version == 0x4002 || version == 0x4003 || version == 0x4005 || version == 0) {
            return null;
        } else if (version > 0) {
            return Mode.PRIMARY;
        } else {
            return Mode.ALTERNATE;
        }
    }

    public String getSuffix() {
        return ".sgf";
    }
}
