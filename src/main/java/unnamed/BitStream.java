package unnamed;

/**
 * A stream of bits, most significant bit first. Subclasses read (BitInputStream, BitReader) or
 * write (AudioEncoder) it. It is also a bit buffer of the speech codec library, so the library's
 * quantizers and the speech encoder read and write through it directly.
 */
public abstract class BitStream extends org.xiph.speex.Bits {

    /** Reads up to 32 bits, most significant first. */
    public abstract int readBits(int count);

    /**
     * Moves past count bits without returning them.
     */
    public abstract void skipBits(int count);

    /** Drops the rest of the current byte, so the next read starts on a byte boundary. */
    public abstract void resetBits();

    /**
     * Writes the low <code>count</code> bits of <code>value</code>, most significant first. A
     * stream that is only read cannot be written.
     */
    public void writeBits(int value, int count) {
        // A stream that does not override this refuses every write, pack included.
        throw new UnsupportedOperationException();
    }

    /**
     * These three answer the codec library's own calls and pass them on to readBits, skipBits and
     * writeBits, so a subclass only implements this class's names.
     */
    public int unpack(int count) {
        return readBits(count);
    }

    public void advance(int count) {
        skipBits(count);
    }

    public void pack(int value, int count) {
        writeBits(value, count);
    }
}
