package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A private conversation with one user: a channel the server opens on both sides with -20.
 * Lines arrive as -9 (event 17 with a RoomEvent); the server ends it with -29 (event 16).
 */
public class ChatModel extends BaseObserver {
    /** The other user. */
    public final Author owner;
    private boolean ended = false;

    public ChatModel(Context context, int id, Author owner) {
        super(context, id);
        this.owner = owner;
    }

    public void handleMessage(short type, DataInputStream in) throws IOException {
        // Set before the base class handles -29, so the flag is already true by then.
        if (type == -29)
            ended = true;
        super.handleMessage(type, in);
    }

    public void sendText(String text) {
        sendText(text, false);
    }

    /** True once the server has ended the conversation: nothing more can be sent. */
    public boolean isActive() {
        return ended;
    }

    /** Leaves the conversation (5) unless the server ended it. */
    public void release() {
        if (!ended) {
            // Set before sending, so a second release does not send 5 again.
            ended = true;
            send(createPacket((short) 5));
        }
        // Removed from the context in every case, whoever ended the conversation.
        context.objects.remove(new Integer(id));
    }
}
