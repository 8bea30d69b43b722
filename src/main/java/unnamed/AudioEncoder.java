/*
 * Packs values bit by bit, most significant bit first, into bytes held in a 2048-byte buffer;
 * flush pads any partial last byte with zero bits and writes the buffer to the stream.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class AudioEncoder extends BitReader {
    private OutputStream out;
    private byte[] buffer = new byte[2048];

    /**
     * Number of finished bytes in buffer, which is also the index the next byte goes to.
     */
    private int count;

    private byte current;
    private int bitCount;

    public AudioEncoder(OutputStream out) {
        this.out = out;
        count = 0;
    }

    public void writeInt(int value) {
        throw new UnsupportedOperationException();
    }

    public void flush() {
        try {
            if (bitCount > 0)
                flushByte();
            out.write(buffer, 0, count);
            out.flush();
            count = 0;
        } catch (IOException ex) {
            throw new AudioException(ex.toString());
        }
    }

    /** Writes the low <code>count</code> bits of <code>bits</code>, most significant first. */
    public void writeBits(int bits, int count) {
        while (count > 0) {
            --count;
            // Bits fill from the high end: writeBits(5, 3) puts 1, 0, 1 at bits 7, 6, 5, leaving
            // current at 0xA0.
            current |= ((bits >> count) & 1) << (7 - bitCount);
            if (++bitCount == 8)
                flushByte();
        }
    }

    private void flushByte() {
        try {
            buffer[count++] = current;
            current = 0;
            bitCount = 0;
        } catch (ArrayIndexOutOfBoundsException ex) {
            throw new AudioException("Overlarge audio packet");
        }
    }
}
