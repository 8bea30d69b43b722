package unnamed;

/**
 * Reads bits, most significant first, from a byte array in memory.
 */
public class BitReader extends BitStream {
    private byte[] data = new byte[0];
    /** Position in bits from the start of data. */
    private int position;

    public void setData(byte[] data) {
        this.data = data;
        position = 0;
    }

    public int readBits(int count) {
        int ret = 0;
        while (--count >= 0) {
            // Checked per bit, so bits read before the end stay consumed when this throws.
            if ((position >> 3) >= data.length)
                throw new AudioException("Unexpected EOF");
            ret = (ret << 1) | ((data[position >> 3] >> (7 - (position & 7))) & 1);
            position++;
        }
        return ret;
    }

    public void skipBits(int count) {
        // Not checked. Skipping past the end makes the next read throw.
        position += count;
    }

    public void resetBits() {
        // Rounds up to a byte boundary: 13 becomes 16, and 16 stays 16.
        position = (position + 7) & ~7;
    }
}
