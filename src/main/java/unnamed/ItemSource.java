package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of records read from the rest of a message body, one readValue at a time.
 */
public abstract class ItemSource extends EventSource {
    public final Context context;
    private final ArrayList items = new ArrayList();

    public ItemSource(DataInputStream in, Context context) throws IOException {
        this.context = context;
        // Reads records while in.available() is above zero, so the list must be the last thing in
        // the body. readValue runs before subclass fields are set.
        while (in.available() > 0)
            items.add(readValue(in));
    }

    public abstract DatedRecord readValue(DataInputStream in) throws IOException;

    public List getItems() {
        return items;
    }
}
