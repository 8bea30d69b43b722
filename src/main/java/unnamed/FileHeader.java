package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * A header read from a data stream
 */
public class FileHeader extends EventSource
{
    /** The length passed to the constructor */
    public final int length;

    public final short majorVersion;

    public final short minorVersion;

    public final short flags;

    public final long offsetA;

    public final long offsetB;

    public final long offsetC;

    public final long offsetD;

    public final long offsetE;

    public final long offsetF;

    /** Pairs of control values */
    private int[] values;


    /**
     * Create a header
     */
    public FileHeader(DataInput in, long len) throws IOException
    {
        // The fixed layout is three shorts, six longs and eight ints, which is 86 bytes, read
        // big-endian as DataInput specifies. The length field keeps only the low 32 bits of len.
        this.values = new int[8];
        this.length = (int)len;
        this.majorVersion = in.readShort();
        this.minorVersion = in.readShort();
        this.flags = in.readShort();
        this.offsetA = in.readLong();
        this.offsetB = in.readLong();
        this.offsetC = in.readLong();
        this.offsetD = in.readLong();
        this.offsetE = in.readLong();
        this.offsetF = in.readLong();
        for (int i = 0; i < 8; i++)
            this.values[i] = in.readInt();
    }


    /**
     * Get the first value of a pair
     */
    public int getValueA(int x)
    {
        // There are four pairs, so x runs from 0 to 3; pair x occupies values[2x] and
        // values[2x+1], for example indices 2 and 3 for x = 1. A larger x throws
        // ArrayIndexOutOfBoundsException.
        return this.values[x * 2];
    }


    /**
     * Get the second value of a pair
     */
    public int getValueB(int x)
    {
        return this.values[(x * 2) + 1];
    }
   
}
