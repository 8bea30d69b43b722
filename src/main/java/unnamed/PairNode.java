/*
 * Record node holding two values under the PRIMARY and ALTERNATE keys. The caller passes in the
 * field set rather than the class fixing it. Each key can be set once, getValue and findRole map
 * between keys and values, and describe formats both values.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class PairNode extends RecordReader {
    private Author firstValue;
    private Author secondValue;
    private final FieldSet type;

    public PairNode(DataInputStream dis, FieldSet fieldSet, ValueReader valueReader) throws IOException {
        super(dis, fieldSet.size, valueReader);
        this.type = fieldSet;
    }

    public FieldSet getFieldSet() {
        return this.type;
    }

    public Author getValue(FieldKey key) {
        // Any key other than PRIMARY or ALTERNATE yields null.
        return key == Mode.PRIMARY ? this.firstValue : (key == Mode.ALTERNATE ? this.secondValue : null);
    }

    public FieldKey findRole(String name) {
        // The first value's name is checked first, so when both values share a name, PRIMARY wins.
        // Both values must be set before this is called.
        return name.equals(this.firstValue.name) ? Mode.PRIMARY : (name.equals(this.secondValue.name) ? Mode.ALTERNATE : null);
    }

    public void setValue(FieldKey key, Author value) {
        // Setting a key a second time, or passing any other key, throws IllegalStateException.
        if (key == Mode.PRIMARY && this.firstValue == null) {
            this.firstValue = value;
        } else if (key == Mode.ALTERNATE && this.secondValue == null) {
            this.secondValue = value;
        } else {
            throw new IllegalStateException();
        }
    }

    public boolean isValid() {
        return getVersion() != 0x4003;
    }

    public String describe(LocalizedBase localizer) {
        // The second value is passed as the first format argument.
        return localizer.format(0xb04e25d1, new Object[] {
                this.secondValue.localize(localizer),
                this.firstValue.localize(localizer)
        });
    }
}
