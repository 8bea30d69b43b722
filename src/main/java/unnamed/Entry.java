/*
 * Base for entries that carry a timestamp and a dated record and react to server messages. Two
 * headers fire events, one hands the stream to the subclass's readBody, and any other header falls
 * through to the inherited handler.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class Entry extends BaseObserver {
    public final DatedRecord record;
    public final long timestamp;

    public Entry(Context context, int entryId, long timestamp, DatedRecord record) {
        super(context, entryId);
        this.timestamp = timestamp;
        this.record = record;
    }

    public void handleMessage(short header, DataInputStream in) throws IOException {
        switch (header) {
            case -98:
                fireEvent(31);
                return;
            case -97:
                fireEvent(30);
                return;
            case -53:
                readBody(in);
                return;
            default:
                super.handleMessage(header, in);
                return;
        }
    }

    public abstract void readBody(DataInputStream in) throws IOException;

    /**
     * Writes the job id before the percentage, so the receiver must read them in that order.
     */
    public void sendSample(float percent, long jobId) {
        Packet p = createPacket((short) 46);
        p.writeLong(jobId);
        p.writeFloat(percent);
        sender.send(p);
    }
}
