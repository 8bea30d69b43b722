/*
 * Mirrors a remote record owned by one user. It is built from a stream and registers itself in
 * context.objects under "F3:" plus the owner's id. It is then updated by messages routed to
 * handleMessage, and it fires observer events after each update. Edits go out through save as a
 * packet, sent only when some value differs. The value array is fetched lazily by getValues, and
 * its reply arrives later through handleMessage; unregister removes the constructor's
 * registration.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

public class ProjectRecord extends BaseObserver {

    public final Author owner;
    private boolean published;
    private boolean readOnly;
    private boolean anonymous;
    private Date created;
    private Date modified;
    private String title;
    private String summary;
    private String author;
    private Locale locale;
    private TimeSpan[] sections;
    private short[] values;
    private boolean valuesLoaded;

    public ProjectRecord(Context context, DataInputStream in)
            throws IOException {
        // The stream order is the base-class int, then the owner, then the fields.
        super(context, in.readInt());
        owner = context.readUser(in);
        readFields(in);
        context.objects.put("F3:" + owner.getId(), this);
    }

    public void handleMessage(short type, DataInputStream in)
            throws IOException {
        switch (type) {
            case -0x11:
                readFields(in);
                break;
            case -0x12:
                // Takes every remaining byte as big-endian shorts, so the message must hold only
                // this array; an odd trailing byte is left unread.
                values = new short[in.available() / 2];
                for (int i = 0; i < values.length; i++) {
                    values[i] = in.readShort();
                }
                this.fireEvent(0x22, values);
                break;
            default:
                super.handleMessage(type, in);
        }
    }

    public void readFields(DataInputStream in)
            throws IOException {
        // Flag bits are 1 published, 2 read-only and 4 anonymous; save writes the same bits plus 8
        // for enabled.
        int bits = in.readInt();
        published = (bits & 1) != 0;
        readOnly = (bits & 2) != 0;
        anonymous = (bits & 4) != 0;
        // Both timestamps are read as milliseconds for Date.
        created = new Date(in.readLong());
        modified = new Date(in.readLong());
        title = in.readUTF();
        // When anonymous, the summary is absent here and stays null unless the optional tail
        // supplies it.
        summary = anonymous ? null : in.readUTF();
        author = in.readUTF();
        String localeTag = in.readUTF();
        // A five-character tag such as "en_US" splits into language "en" and country "US",
        // ignoring the character at index 2; any other tag becomes the language alone.
        if (localeTag.length() == 5) {
            locale = new Locale(localeTag.substring(0, 2), localeTag.substring(3, 5));
        } else {
            locale = new Locale(localeTag, "");
        }
        // The tail is optional and detected by available(), which assumes the stream holds only
        // this message's bytes; the short read before the spans is discarded.
        if (in.available() > 0) {
            if (anonymous) {
                summary = in.readUTF();
            }
            in.readShort();
            sections = TimeSpan.readSpans(in);
        }
        fireEvent(0x20);
    }

    public boolean isCurrent() {
        // Reference comparison, so the owner must be the same object the context returns.
        return owner == context.getCurrentUser();
    }

    public boolean isPublished() {
        return published;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public Date getCreated() {
        return created;
    }

    public Date getModified() {
        return modified;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getAuthor() {
        return author;
    }

    public Locale getLocale() {
        return locale;
    }

    public TimeSpan[] getSections() {
        return sections;
    }

    public boolean differsFrom(String title, boolean enabled, String summary, boolean anonymous, boolean readOnly, String author, boolean published, int level) {
        // Throws if title, summary or author is null, and a null stored summary (anonymous record)
        // always counts as a difference; enabled and level are compared with the owner, not with
        // this record.
        return !title.equals(this.title) || enabled != owner.isEnabled() || !summary.equals(this.summary) || anonymous != this.anonymous || readOnly != this.readOnly || !author.equals(this.author) || published != this.published || level != owner.getLevel();

    }

    public void save(String title, boolean enabled, String summary, boolean anonymous, boolean readOnly, String author, boolean published, int level) {
        if (!differsFrom(title, enabled, summary, anonymous, readOnly, author, published, level)) {
            return;
        }
        // Local fields are not updated here; they change only when readFields runs again.
        Packet packet = this.newPacket((short) 0x9);
        packet.writeUTF(title);
        packet.writeUTF(summary);
        packet.writeUTF(author);
        int bits = 0;
        if (enabled) {
            bits |= 8;
        }
        if (anonymous) {
            bits |= 4;
        }
        if (readOnly) {
            bits |= 2;
        }
        if (published) {
            bits |= 1;
        }
        packet.write(bits);
        packet.write(level);
        context.send(packet);
    }

    public final void requestDelete() {
        // Only notifies observers; nothing is sent.
        this.fireEvent(0x21);
    }

    public void unregister() {
        context.objects.remove("F3:" + owner.getId());
    }

    public short[] getValues() {
        // The request goes out once. The first call returns whatever values already holds, null if
        // nothing has arrived, because the reply is stored later by handleMessage, which then
        // fires event 0x22.
        if (valuesLoaded == false) {
            valuesLoaded = true;
            context.send(this.newPacket((short) 0xb));
        }
        return values;
    }
}
