package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * One message to the server: an 8-byte header (u16 total length, s16 type, s32 channel) and a body
 * written through the DataOutput methods, which cannot fail on the byte buffer. The length is filled
 * in when the packet is written out.
 */
public class Packet implements DataOutput {
    public final short type;
    public final int channel;
    /**
     * Buffer exposes its internal array so writeTo can patch the length without copying.
     */
    private final Buffer buffer = new Buffer();
    /**
     * Used only by writeUTF, so its encoding lands in the same buffer after the header.
     */
    private final DataOutputStream data = new DataOutputStream(buffer);

    /** A packet for the global channel 0. */
    public Packet(short type) {
        this(type, 0);
    }

    public Packet(short type, int channel) {
        this.type = type;
        this.channel = channel;
        // Placeholder for the total length, filled in by writeTo.
        writeShort(0);
        writeShort(type);
        writeInt(channel);
    }

    /** The frame so far; the first two bytes hold the length once writeTo has run. */
    public byte[] getBytes() {
        // This is the live internal array and may be longer than size(); only the first size()
        // bytes are the frame.
        return buffer.array();
    }

    public int size() {
        return buffer.size();
    }

    /** Patches the length into the header and writes the whole frame. */
    public void writeTo(OutputStream os) throws IOException {
        byte[] b = buffer.array();
        int len = buffer.size();
        // The length counts the 8 header bytes: a 12-byte body gives 20, written 0x00 0x14. Frames
        // must stay within 65535 bytes, since only 16 bits are stored.
        b[0] = (byte) (len >> 8);
        b[1] = (byte) len;
        os.write(b, 0, len);
    }

    public void write(int b) { buffer.write(b); }
    public void write(byte[] b) { buffer.write(b, 0, b.length); }
    public void write(byte[] b, int off, int len) { buffer.write(b, off, len); }
    public void writeBoolean(boolean v) { buffer.write(v ? 1 : 0); }
    public void writeByte(int v) { buffer.write(v); }
    /**
     * Big-endian, as DataOutput requires; write(int) keeps only the low eight bits.
     */
    public void writeShort(int v) { buffer.write(v >> 8); buffer.write(v); }
    public void writeChar(int v) { writeShort(v); }
    public void writeInt(int v) { writeShort(v >> 16); writeShort(v); }
    public void writeLong(long v) { writeInt((int) (v >> 32)); writeInt((int) v); }
    public void writeFloat(float v) { writeInt(Float.floatToIntBits(v)); }
    public void writeDouble(double v) { writeLong(Double.doubleToLongBits(v)); }
    /**
     * Only the low byte of each char is written, as DataOutput.writeBytes specifies.
     */
    public void writeBytes(String s) { for (int i = 0; i < s.length(); i++) buffer.write(s.charAt(i)); }
    public void writeChars(String s) { for (int i = 0; i < s.length(); i++) writeChar(s.charAt(i)); }

    public void writeUTF(String s) {
        try {
            // Writes a u16 byte count, then modified UTF-8. More than 65535 encoded bytes throws.
            data.writeUTF(s);
        } catch (IOException e) {
            // Only a string too long for the format gets here.
            throw new IllegalArgumentException(e.toString());
        }
    }

    private static final class Buffer extends ByteArrayOutputStream {
        byte[] array() {
            return buf;
        }
    }
}
