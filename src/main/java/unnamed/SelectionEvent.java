package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A change of a game tree, as a GameNode fires it and as EditorHost records and replays it. The
 * node acted on is named by its id; the types and their data are those of GameNode (0-2 an
 * Attribute, 4 the child ids, 5 {id, index} of the new child, 7 an Integer, 8/9 a Collection of
 * Attributes). TypedValue adds the types from 10 on.
 */
public class SelectionEvent extends Event {
    public final int nodeId;

    public SelectionEvent(Object source, int nodeId, int type, Object data) {
        super(source, type, data);
        this.nodeId = nodeId;
    }

    public SelectionEvent(int nodeId, int type, Object value) {
        this(null, nodeId, type, value);
    }

    /**
     * Reads the data of a record of a type below 10 whose type byte has already been read, as
     * writeValue wrote it.
     *
     * @param nodeId the node id of the record
     */
    public static SelectionEvent readBase(DataInput in, int type, int nodeId) throws IOException {
        Object data = null;
        switch (type) {
        case 0:
        case 1:
        case 2:
            data = Attribute.read(in);
            break;
        case 4: {
            // The count is a signed short. Lists longer than 32767 do not read back, since
            // writeValue keeps only the low 16 bits.
            int[] ids = new int[in.readShort()];
            for (int i = 0; i < ids.length; i++)
                ids[i] = in.readInt();
            data = ids;
            break;
        }
        case 5:
            // The order is {id, index}, as writeValue writes them.
            data = new int[] { in.readInt(), in.readInt() };
            break;
        case 8:
        case 9: {
            int n = in.readShort();
            ArrayList list = new ArrayList(n);
            for (int i = 0; i < n; i++)
                list.add(Attribute.read(in));
            data = list;
            break;
        }
        // Nothing follows the type byte for 3, 6 and 7, so they are read back with null data.
        case 3:
        case 6:
        case 7:
            break;
        default:
            // Any other type, 10 and up included, is refused with the type number as the message.
            throw new IOException(Integer.toString(type));
        }
        return new SelectionEvent(nodeId, type, data);
    }

    /** Writes the type byte, then the data. */
    public void writeValue(DataOutput out) throws IOException {
        // write(int) keeps only the low 8 bits, so every type must fit in one byte.
        out.write(type);
        switch (type) {
        case 0:
        case 1:
        case 2:
            ((Attribute) data).write(out);
            break;
        case 4: {
            int[] ids = (int[]) data;
            out.writeShort(ids.length);
            for (int i = 0; i < ids.length; i++)
                out.writeInt(ids[i]);
            break;
        }
        case 5:
            out.writeInt(((int[]) data)[0]);
            out.writeInt(((int[]) data)[1]);
            break;
        case 8:
        case 9: {
            Collection c = (Collection) data;
            // The same 32767 limit as the count of type 4 applies here.
            out.writeShort(c.size());
            for (Iterator it = c.iterator(); it.hasNext();)
                ((Attribute) it.next()).write(out);
            break;
        }
        case 3:
        case 6:
        case 7:
            break;
        default:
            throw new IOException(Integer.toString(type));
        }
    }
}
