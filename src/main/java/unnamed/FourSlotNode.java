/*
 * Record node that keeps its values in a list indexed by each key's index. The list is created on
 * the first write, and each slot can be written once. describe formats four of the values into one
 * localized string.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FourSlotNode extends RecordReader {
    private ArrayList values;

    public FourSlotNode(DataInputStream dis, ValueReader valueReader) throws IOException {
        super(dis, Constants.FOUR_VALUES.size, valueReader);
    }

    public FieldSet getFieldSet() {
        return Constants.FOUR_VALUES;
    }

    public Author getValue(FieldKey key) {
        // Relies on setValue having run first, because the list starts out null.
        return (Author) this.values.get(key.index);
    }

    public void setValue(FieldKey key, Author value) {
        if (this.values == null) {
            // Padding the list with six nulls lets set() work by index; an index of 6 or more
            // throws IndexOutOfBoundsException.
            this.values = new ArrayList(6);

            while (this.values.size() < 6) {
                this.values.add(null);
            }
        }

        // A slot that already holds a value rejects a second write. A null value is stored as
        // given, so that slot can still be written again later.
        if (this.values.get(key.index) != null) {
            throw new IllegalStateException();
        } else {
            this.values.set(key.index, value);
        }
    }

    public boolean isValid() {
        return getVersion() != 0x4003;
    }

    public String describe(LocalizedBase base) {
        // The arguments go secondary, tertiary, primary, quaternary. All four must be set, because
        // localize is called on each one.
        return base.format(0x344c1827, new Object[] {
                this.getValue(Mode.SECONDARY).localize(base),
                this.getValue(Mode.TERTIARY).localize(base),
                this.getValue(Mode.PRIMARY).localize(base),
                this.getValue(Mode.QUATERNARY).localize(base)
        });
    }
}
