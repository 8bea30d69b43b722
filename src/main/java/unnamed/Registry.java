package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A channel that holds a list of items (challenges and games): a room or a global list. The
 * server sends -12 (int id, byte FieldSet id, item body) for an item added or changed and -13
 * (int id) for one removed; listeners get 57 (added), 59 (changed) and 58 (removed) with the item.
 * The lists (Command) register here.
 */
public class Registry extends BaseObserver {
    private final HashMap items = new HashMap();

    public Registry(Context context, int id) {
        super(context, id);
    }

    public void handleMessage(short type, DataInputStream in) throws IOException {
        switch (type) {
        case -12: {
            Integer itemId = new Integer(in.readInt());
            // The FieldSet is read even for a known item, so that the stream stays aligned before
            // the body.
            FieldSet fs = FieldSet.readFrom(in);
            // An object already in the context under this id is updated in place rather than
            // replaced, so whoever holds it sees the new body.
            Object known = context.objects.get(itemId);
            if (known instanceof Item) {
                Item item = (Item) known;
                item.readBody(in);
                // put returns null only when the id was not listed yet. That decides between added
                // (57) and changed (59).
                if (items.put(itemId, item) == null) {
                    item.setRegistry(this);
                    fireEvent(57, item);
                } else {
                    fireEvent(59, item);
                }
                // The item's own listeners get 42 whether it was just added or changed.
                item.fireEvent(42);
            } else {
                Item item = ((AppContext) context).readSubRecord(in, itemId.intValue(), fs);
                item.setRegistry(this);
                items.put(itemId, item);
                fireEvent(57, item);
            }
            break;
        }
        case -13: {
            Integer itemId = new Integer(in.readInt());
            // An id that is not listed is ignored and fires nothing.
            Item item = (Item) items.remove(itemId);
            if (item != null) {
                fireEvent(58, item);
                item.fireEvent(22);
                // An item still joined keeps its channel until the server closes it.
                if (!item.isActive())
                    context.objects.remove(itemId);
            }
            break;
        }
        default:
            super.handleMessage(type, in);
        }
    }

    public void reset() {
        for (Iterator i = items.values().iterator(); i.hasNext();) {
            Item item = (Item) i.next();
            // The item is removed through the iterator, which avoids
            // ConcurrentModificationException. Listeners of 58 then see it already gone from the
            // map.
            i.remove();
            fireEvent(58, item);
        }
        super.reset();
    }

    /** The items by Integer id. */
    public HashMap getItems() {
        return items;
    }

    public void register(Command c) {
        // Removing first keeps a Command registered at most once, however often register is
        // called.
        removeListener(c);
        addListener(c);
    }

    public void unregister(Command c) {
        removeListener(c);
    }
}
