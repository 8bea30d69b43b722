package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * Stored-game records as the archive rows and the resume menu read them: the type byte picks
 * the record class and the FieldSet's roles say which names follow.
 */
public class RecordReaderTest {
    /** type, time, version, variant, flags, the names, size, handicap, komi x2. */
    private static DatedRecord read(int type, int version, String... names) throws IOException {
        // DataOutputStream writes big-endian, in the order the reader expects; each name is
        // followed by an int.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(type);
        d.writeLong(1000L);
        d.writeShort(version);
        d.writeShort(0);
        d.writeByte(0);
        for (int i = 0; i < names.length; i++) {
            d.writeUTF(names[i]);
            d.writeInt(i + 1);
        }
        d.writeByte(19);
        d.writeByte(0);
        // Komi is stored doubled: 13 reads as 6.5.
        d.writeShort(13);
        return RecordReader.readNode(new DataInputStream(new ByteArrayInputStream(b.toByteArray())));
    }

    @Test
    public void rankedGameRecordHasWhiteThenBlackAndAnUnfinishedVersion() throws IOException {
        // Version 0x4003 marks the record as unfinished, so isValid is false.
        RecordReader r = (RecordReader) read(Constants.RANKED.id, 0x4003, "white", "black");
        assertEquals("white", r.getValue(Mode.WHITE).name);
        assertEquals("black", r.getValue(Mode.BLACK).name);
        assertEquals(6.5f, r.getOffset(), 0f);
        assertFalse(r.isValid());
    }

    @Test
    public void reviewRecordKeepsOwnerWhiteAndBlackApart() throws IOException {
        // This type's roles read three names: owner, white, black.
        DatedRecord r = read(Constants.TRIPLE.id, 1, "owner", "white", "black");
        assertEquals("owner", r.getValue(Mode.SINGLE).name);
        assertEquals("white", r.getValue(Mode.PRIMARY).name);
        assertEquals("black", r.getValue(Mode.ALTERNATE).name);
    }
}
