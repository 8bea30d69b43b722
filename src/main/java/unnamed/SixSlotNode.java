/*
 * Record node that stores values in a six-slot list indexed by key index. Each slot is written
 * once and never with null. describe formats five of the slots into one localized string.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SixSlotNode extends RecordReader {
    private ArrayList values;

    public SixSlotNode(DataInputStream dis, ValueReader valueReader) throws IOException {
        super(dis, Constants.SIX_VALUES.size, valueReader);
    }

    public FieldSet getFieldSet() {
        return Constants.SIX_VALUES;
    }

    public Author getValue(FieldKey key) {
        return (Author) this.values.get(key.index);
    }

    public void setValue(FieldKey key, Author value) {
        if (this.values == null) {
            // The first write creates the list and fills it with six nulls, so indices 0 to 5 can
            // be written and index 6 throws IndexOutOfBoundsException.
            this.values = new ArrayList(6);

            while (this.values.size() < 6) {
                this.values.add(null);
            }
        }

        // Null is refused before the occupancy check, so a slot that is filled can never be
        // cleared or written again.
        if (value == null) {
            throw new IllegalArgumentException();
        } else if (this.values.get(key.index) != null) {
            throw new IllegalStateException();
        } else {
            this.values.set(key.index, value);
        }
    }

    public String describe(LocalizedBase base) {
        // The root value comes first, then secondary, tertiary, primary and quaternary. All five
        // must be set.
        return base.format(0x2982c2c5, new Object[] {
                this.getValue(FieldKey.ROOT).localize(base),
                this.getValue(Mode.SECONDARY).localize(base),
                this.getValue(Mode.TERTIARY).localize(base),
                this.getValue(Mode.PRIMARY).localize(base),
                this.getValue(Mode.QUATERNARY).localize(base)
        });
    }

    public boolean isValid() {
        return true;
    }
}
