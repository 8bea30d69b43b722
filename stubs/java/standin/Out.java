/*
 * Part of the stand-in for the online Go server (see StandinServer): a message body being built.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** A message body: DataOutput methods that cannot fail, plus the Author wire form. */
public class Out {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream data = new DataOutputStream(bytes);

    public Out b(int v) { try { data.writeByte(v); } catch (IOException e) { throw new RuntimeException(e); } return this; }
    public Out bool(boolean v) { return b(v ? 1 : 0); }
    public Out s(int v) { try { data.writeShort(v); } catch (IOException e) { throw new RuntimeException(e); } return this; }
    public Out i(int v) { try { data.writeInt(v); } catch (IOException e) { throw new RuntimeException(e); } return this; }
    public Out l(long v) { try { data.writeLong(v); } catch (IOException e) { throw new RuntimeException(e); } return this; }
    public Out f(float v) { try { data.writeFloat(v); } catch (IOException e) { throw new RuntimeException(e); } return this; }
    public Out utf(String v) { try { data.writeUTF(v); } catch (IOException e) { throw new RuntimeException(e); } return this; }
    public Out raw(byte[] v) { return raw(v, 0, v.length); }
    public Out raw(byte[] v, int off, int len) { try { data.write(v, off, len); } catch (IOException e) { throw new RuntimeException(e); } return this; }

    /** An Author: UTF name, int id, int flags, short rank. */
    public Out author(Account a) {
        return utf(a.name).i(a.id).i(a.flags()).s(a.rank);
    }

    public byte[] toBytes() {
        return bytes.toByteArray();
    }
}
