package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * An {@link SelectionEvent} that also handles the types from 10 upwards.
 */
public class TypedValue extends SelectionEvent {
    // -----------------------------------------------------------------------
    // === Constructors ===
    // -----------------------------------------------------------------------

    /**
     * Creates a new typed value.
     * 
     * @param type the type of the property
     * @param value the value of the property
     */
    public TypedValue(int type, Object value) {
        // The first argument is always -1 for these values.
        super(-1, type, value);
    }

    
    // -----------------------------------------------------------------------
    // === Parsing ===
    // -----------------------------------------------------------------------

    /**
     * Reads a value of a given type.
     * 
     * @param in the {@link DataInput} to read from
     * @param type the type to read
     * @param pos passed on to the base reader for types below 10
     * @return the value that was read
     * @throws IOException if anything goes wrong/strange
     */
    public static SelectionEvent readValue(DataInput in, int type, int pos)
        throws IOException {
        // Check for base value
        if(type < 10)
            return SelectionEvent.readBase(in, type, pos);

        // Switch on the others
        switch(type) {
        // Simple properties with no value
        case 10:
        case 11:
        case 12:
        case 15:
            // These types carry no payload; writeValue writes nothing after the type.
            return new TypedValue(type, null);
        // Properties that are specified as points
        case 13:
            // A NaN first float stands for a null point, and then no second float follows. This
            // matches writeValue.
            float x = in.readFloat();
            return new TypedValue(type,
                Float.isNaN(x) ? null : new float[] {x, in.readFloat()});
        // Properties that are single integers
        case 14:
        case 16:
            return new TypedValue(type, new Integer(in.readInt()));
        case 17:
            return new TypedValue(type, new Boolean(in.readBoolean()));
        case 18:
            // The length prefix is the unsigned short that writeValue writes.
            byte[] ba = new byte[in.readUnsignedShort()];
            in.readFully(ba);
            return new TypedValue(type, ba);
        default:
            // An unknown type fails with the type number as the message.
            throw new IOException(Integer.toString(type));
        }
    }
    
    /**
     * Writes this node's value.
     * 
     * @param out the {@link DataOutput} to write this node's value to
     */
    public void writeValue(DataOutput out) throws IOException {
        // Use super if we're a simple property
        if(type < 10) {
            super.writeValue(out);
            return;
        }

        // Now we're definitely a complex property
        out.write(type);
        // The type byte was just written, so callers of readValue must read it before passing the
        // type.
        switch(type) {
        // All property values with no value
        case 10:
        case 11:
        case 12:
        case 15:
            break;
        // Properties that are specified as points
        case 13:
            float[] f = (float[])value;
            if(f == null) {
                // One NaN marks a null point; readValue then stops after one float.
                out.writeFloat(Float.NaN);
            } else {
                out.writeFloat(f[0]);
                out.writeFloat(f[1]);
            }
            break;
        // Properties that are single integers
        case 14:
        case 16:
            out.writeInt(((Integer)value).intValue());
            break;
        case 17:
            out.writeBoolean(((Boolean)value).booleanValue());
            break;
        case 18:
            byte[] ba = (byte[])value;
            // The length is written as a short, matching readValue.
            out.writeShort(ba.length);
            out.write(ba);
            break;
        default:
            // Unknown types cannot be written.
            throw new RuntimeException();        
        }
    }


}
