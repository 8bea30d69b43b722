/*
 * Record node holding a single value under the SINGLE key. The value is set once, the node always
 * reports itself valid, and describe is just that value localized.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class SingleValueNode extends RecordReader {
    private Author value;

    public SingleValueNode(DataInputStream dis, ValueReader valueReader) throws IOException {
        super(dis, Constants.ONE_VALUE.size, valueReader);
    }

    public FieldSet getFieldSet() {
        return Constants.ONE_VALUE;
    }

    public Author getValue(FieldKey key) {
        return key == Mode.SINGLE ? this.value : null;
    }

    public FieldKey findRole(String name) {
        // The value must be set before this is called.
        return name.equals(this.value.name) ? Mode.SINGLE : null;
    }

    public void setValue(FieldKey key, Author value) {
        // Any key other than SINGLE, or a second write, throws IllegalStateException.
        if (key == Mode.SINGLE && this.value == null) {
            this.value = value;
        } else {
            throw new IllegalStateException();
        }
    }

    public String describe(LocalizedBase localizer) {
        return this.value.localize(localizer);
    }

    public boolean isValid() {
        return true;
    }
}
