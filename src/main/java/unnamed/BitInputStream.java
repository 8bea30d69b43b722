package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream bit by bit, most significant bit first
 */
public class BitInputStream extends BitStream
{
    /** The underlying stream */
    private final InputStream in;

    /** Current partially read byte */
    private byte b;

    /** Bits of b already read (8 means a new byte is needed) */
    private int left = 8;


    /**
     * Constructor
     */
    public BitInputStream(InputStream in)
    {
        this.in = in;
    }


    /**
     * Skip a given number of bits in the stream
     */
    public void skipBits(int bits)
    {
        // Skip anything left over
        bits += this.left;
        // Adding left measures from the start of the current byte. For example, left 3 and
        // skipping 10 gives 13 bits, one byte, and then 5 bits into the next byte.
        int bytesLeft = bits >> 3;
        if (bytesLeft > 0)
        {
            if (bytesLeft > 1)
            {
                try
                {
                    // The current byte has already been read from the stream, and fillByte reads
                    // the last partly used one, so one less is skipped.
                    this.in.skip(bytesLeft - 1);
                }
                catch (IOException e)
                {
                    throw new AudioException(e.toString());
                }
            }
            this.left = bits & 0x07;
            // Landing on a byte boundary leaves left at 8, so the next read fetches a fresh byte.
            if (this.left == 0)
                this.left = 8;
            else
                this.fillByte();
        }
        else
            // The skip ends within the current byte.
            this.left = bits;
    }


    /**
     * Reset bits, in case the stream is re-synced, as it might be when
     * seeking.  The next bits are guaranteed to be byte-aligned
     */
    public void resetBits()
    {
        // Any unread bits of the current byte are discarded.
        this.left = 8;
    }


    /**
     * Read up to 32 bits, and return a multi-bit value
     * Bit order is MSB to LSB
     */
    public int readBits(int count)
    {
        int ret = 0;
        // Beyond 32 bits, earlier bits shift out of the result. A count of 0 or less returns 0.
        while (--count >= 0)
        {
            // Grab a fresh byte
            if (this.left == 8)
            {
                this.fillByte();
                this.left = 0;
            }

            // Grab the next bit
            ret <<= 1;
            // The mask keeps one bit, so sign extension of the byte does not matter. left 0
            // selects bit 7.
            ret |= (this.b >> (7 - this.left)) & 0x01L;
            this.left++;
        }

        return ret;
    }


    /**
     * Read in a new current byte
     */
    private void fillByte()
    {
        try
        {
            int ret = this.in.read();
            // End of stream raises an AudioException instead of returning -1.
            if (ret < 0)
                throw new AudioException("Unexpected EOF");
            this.b = (byte)ret;
        }
        catch (IOException e)
        {
            throw new AudioException(e.toString());
        }
    }
}
