package unnamed;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A set of messages named by numeric id, read from a resource bundle whose keys are the ids in
 * decimal. When the bundle or an id is missing, a neutral placeholder made of the id (and the
 * arguments, if any) stands in, so every label and dialog still appears.
 */
public abstract class MessageBundle {
    /** The locale the messages are for. */
    public final Locale locale;

    /** The bundle, or null when none is present. */
    private final ResourceBundle bundle;

    /**
     * Placeholders for the ids that callers use as patterns or split into parts, so that they
     * keep the structure the callers expect: the time patterns read back by Strings.parseTime hold
     * their number fields, the date patterns of PartialDate their date fields, and the messages
     * that callers split at '|' (a tool's label and tooltip, the rule sets, the time systems)
     * as many parts as the callers read, each part "[id.n]".
     */
    private static final HashMap PATTERNS = new HashMap();
    static {
        // Two-digit minutes and seconds: arguments 1, 5, 3 format as "1:05:03".
        PATTERNS.put(new Integer(-24406068), "{0}:{1,number,00}:{2,number,00}");
        PATTERNS.put(new Integer(-24406067),
            "{0,number,integer}:{1,number,integer}:{2,number,integer}");
        PATTERNS.put(new Integer(-24406066), "{0,number,integer}:{1,number,integer}");
        PATTERNS.put(new Integer(-478254164), "yyyy");
        PATTERNS.put(new Integer(-478254163), "yyyy-MM");
        PATTERNS.put(new Integer(-478254162), "yyyy-MM-dd");
        // Eight consecutive ids, each given two parts.
        for (int id = 1639062481; id < 1639062481 + 8; id++)
            parts(id, 2);
        parts(-451068485, 4);
        parts(-451068479, 4);
    }

    private static void parts(int id, int n) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < n; i++)
            s.append(i == 0 ? "[" : "|[").append(id).append('.').append(i).append(']');
        PATTERNS.put(new Integer(id), s.toString());
    }

    /**
     * @param base the name of the resource bundle
     * @param locale the locale of the messages
     * @param isFactory unused here; always false at the callers
     */
    public MessageBundle(String base, Locale locale, boolean isFactory) {
        this.locale = locale;
        ResourceBundle b = null;
        try {
            // A missing bundle is not an error. It leaves bundle null, so every lookup falls to
            // placeholders.
            b = ResourceBundle.getBundle(base, locale);
        } catch (MissingResourceException e) {
            // No bundle: every message becomes a placeholder.
        }
        bundle = b;
    }

    /**
     * Returns the text of the message, or null when there is none.
     */
    private String find(int id) {
        if (bundle != null) {
            try {
                // Keys are the decimal id, with a leading minus for negative ids.
                return bundle.getString(Integer.toString(id));
            } catch (MissingResourceException e) {
                // Fall through to the placeholder.
            }
        }
        // A placeholder applies only when the id is absent from the bundle; a bundle entry always
        // wins.
        return (String) PATTERNS.get(new Integer(id));
    }

    /**
     * Returns the message, or the placeholder "[id]".
     */
    public String getString(int id) {
        String s = find(id);
        // An id with no text and no pattern gives "[42]" for id 42.
        return s == null ? "[" + id + "]" : s;
    }

    /**
     * Formats the message as a MessageFormat pattern with the arguments. Without a message the
     * placeholder is "[id: arg0, arg1, ...]".
     */
    public String format(int id, Object[] args) {
        String s = find(id);
        if (s == null) {
            StringBuffer p = new StringBuffer("[").append(id);
            for (int i = 0; args != null && i < args.length; i++)
                p.append(i == 0 ? ": {" : ", {").append(i).append('}');
            s = p.append(']').toString();
        }
        // Every text goes through MessageFormat, so a single quote in a message must be doubled
        // and braces are fields. A null args becomes an empty array.
        return new MessageFormat(s, locale).format(args == null ? new Object[0] : args);
    }

    /**
     * Formats the message with a single argument.
     */
    public String formatSingle(int id, Object arg) {
        return format(id, new Object[] { arg });
    }

    /**
     * Same as format.
     */
    public String formatMessage(int id, Object[] args) {
        return format(id, args);
    }

    /**
     * Same as format; used by subclasses.
     */
    protected String lookup(int id, Object[] args) {
        return format(id, args);
    }

    /**
     * Returns the name of a month or era step by its index in the subclass's table; without a
     * bundle, the placeholder of the index.
     */
    protected String lookupMonth(int index) {
        return getString(index);
    }

    /**
     * Same as getString; used by subclasses.
     */
    protected String lookupName(int id) {
        return getString(id);
    }
}
