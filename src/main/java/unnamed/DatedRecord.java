/*
 * Reads a dated record from a binary stream and turns it into display text. The fixed header comes
 * first, then one attribute value for each bit set in a presence mask, and each value is handed to
 * the subclass through setValue. The same subclass-owned field set later drives both the display
 * string and the name search in findRole. Equality and hashing look only at the concrete class and
 * the timestamp.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public abstract class DatedRecord extends EventSource
{
    public final long timestamp;
    private int variant;
    private int version;
    private int flags;

    /**
     * The stream order is fixed: an 8-byte timestamp, then version, then variant (both shorts),
     * then one flag byte, then the values; changing any step shifts every later read.
     */
    public DatedRecord(DataInputStream in, int descPresent, ValueReader attrReader) throws IOException
    {
        timestamp = in.readLong();
        version = in.readShort();
        variant = in.readShort();
        flags = in.readByte();
        int mask = 1;
        int fid = 0;

        // Bits are walked from lowest to highest while the mask doubles. For example, descPresent
        // 5 (binary 101) reads values for field ids 0 and 2, then stops when the mask reaches 8. A
        // zero or negative descPresent reads no values.
        while (mask <= descPresent)
        {
            if ((descPresent & mask) != 0)
                setValue(FieldKey.of(fid), attrReader.read(in));

            mask += mask;
            fid++;
        }
    }

    /**
     * The calendar is fixed to UTC, so the text does not depend on the local time zone. The month
     * is shifted to run from 1; for example, timestamp 0 starts the string with "1970/1/1/".
     */
    public String toDisplayString()
    {
        GregorianCalendar cal = new GregorianCalendar(UTC, Locale.US);
        cal.setTime(new Date(timestamp));
        StringBuffer builder = new StringBuffer();
        builder.append(cal.get(Calendar.YEAR)).append('/');
        builder.append(cal.get(Calendar.MONTH) - Calendar.JANUARY + 1).append('/');
        builder.append(cal.get(Calendar.DAY_OF_MONTH)).append('/');
        appendFlags(builder);
        // Variant 0 adds nothing and variant 1 appends "-2", so any suffix shown is the stored
        // variant plus one.
        if (variant > 0)
            builder.append('-').append(variant + 1);
        builder.append(getSuffix());

        return builder.toString();
    }

    /**
     * Present fields are visited in key index order, and their value names are joined with '-' and
     * no leading separator.
     */
    private void appendFlags(StringBuffer builder)
    {
        FieldSet desc = getFieldSet();
        boolean firstFlag = true;

        for (int i = 0; i < FieldKey.count(); i++)
        {
            FieldKey info = FieldKey.of(i);
            if (desc.contains(info))
            {
                if (!firstFlag)
                    builder.append('-');

                firstFlag = false;
                builder.append(getValue(info).name);
            }
        }
    }

    /**
     * Records of different subclasses never compare equal, even with the same timestamp; version,
     * variant, flags and values are ignored.
     */
    public boolean equals(Object o)
    {
        return (o != null && o.getClass().equals(getClass()) && timestamp == ((DatedRecord) o).timestamp);
    }

    public int hashCode()
    {
        // The low 32 bits are multiplied and the high 32 bits are added, so the hash depends on
        // nothing but the timestamp, as equals does.
        return (int) timestamp * 0x9e379349 + (int) (timestamp >> 32);
    }

    public int getVersion()
    {
        return (version);
    }

    public boolean isValid()
    {
        return true;
    }

    public abstract void setValue(FieldKey key, Author value);

    public abstract FieldSet getFieldSet();

    public abstract Author getValue(FieldKey key);

    public abstract String getSuffix();

    public abstract String describe(LocalizedBase lb);

    /**
     * Set bits of the field-set mask are scanned from low to high, and the first key whose value
     * name equals name is returned; if none matches, the result is null.
     */
    public FieldKey findRole(String name)
    {
        FieldSet d = getFieldSet();
        int bits = d.mask;
        int i = 0;

        while ((1 << i) <= bits)
        {
            if ((bits & (1 << i)) != 0)
            {
                FieldKey cur = FieldKey.of(i);
                if (getValue(cur).name.equals(name))
                    return (cur);
            }

            i++;
        }

        return (null);
    }

    /**
     * Bit 0 of the stored flag byte marks a temporary record and bit 1 marks a hidden one.
     */
    public final boolean isTemporary()
    {
        return ((flags & 1) != 0);
    }

    public final boolean isHidden()
    {
        return ((flags & 2) != 0);
    }

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * Each value is read as a UTF string followed by an int id, so it can be passed as attrReader
     * to the constructor.
     */
    public static final ValueReader READER = new ValueReader() {
        public Author read(DataInputStream in) throws IOException
        {
            String s = in.readUTF();
            int id = in.readInt();

            return new Author(s, id);
        }
    };
}
