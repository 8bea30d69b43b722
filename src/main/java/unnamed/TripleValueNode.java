/*
 * Record node with three values under the SINGLE, ALTERNATE and PRIMARY keys, each set once. Its
 * field set is fixed, and describe formats all three values in field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class TripleValueNode extends RecordReader {
    private Author valueOne;
    private Author valueTwo;
    private Author valueThree;

    public TripleValueNode(DataInputStream dis, ValueReader valueReader) throws IOException {
        super(dis, Constants.THREE_VALUES.size, valueReader);
    }

    public FieldSet getFieldSet() {
        return Constants.THREE_VALUES;
    }

    public Author getValue(FieldKey key) {
        // Lookup goes by key index: 1 maps to the first value, 2 to the third and 4 to the second.
        // Any other index, 0 for example, gives null.
        switch (key.index) {
            case 1:
                return this.valueOne;
            case 2:
                return this.valueThree;
            case 4:
                return this.valueTwo;
            default:
                return null;
        }
    }

    public FieldKey findRole(String name) {
        // Names are checked in the order first, second, third, so a shared name resolves to the
        // earliest match. All three values must be set before this is called.
        return name.equals(this.valueOne.name) ? Mode.SINGLE : (name.equals(this.valueTwo.name) ? Mode.ALTERNATE : (name.equals(this.valueThree.name) ? Mode.PRIMARY : null));
    }

    public void setValue(FieldKey key, Author value) {
        // The setter matches key objects rather than indexes: SINGLE fills the first value,
        // PRIMARY the third and ALTERNATE the second. A repeat write or any other key throws.
        if (key == Mode.SINGLE && this.valueOne == null) {
            this.valueOne = value;
        } else if (key == Mode.PRIMARY && this.valueThree == null) {
            this.valueThree = value;
        } else if (key == Mode.ALTERNATE && this.valueTwo == null) {
            this.valueTwo = value;
        } else {
            throw new IllegalStateException();
        }
    }

    public String describe(LocalizedBase localizer) {
        return localizer.format(0xd81ea345, new Object[] {
                this.valueOne.localize(localizer),
                this.valueTwo.localize(localizer),
                this.valueThree.localize(localizer)
        });
    }

    public boolean isValid() {
        return true;
    }
}
