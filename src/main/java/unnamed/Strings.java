package unnamed;

import java.applet.Applet;
import java.applet.AudioClip;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.text.ParseException;

/**
 * Static helpers for messages, browser documents and the bell sound.
 */
public abstract class Strings {
    // The application message bundle
    private static MessageBundle messages;

    // The applet used to show documents, or null when running standalone
    private static Applet applet = null;

    // The loaded bell sound
    private static AudioClip bellClip;

    // Whether sound is enabled
    private static boolean soundEnabled = true;

    /**
     * Return the global message bundle.
     */
    public static MessageBundle getMessages() { return messages; }

    /**
     * Return a single message from the global message bundle.
     * @param id The message ID.
     * @return The localized string associated with the given id.
     */
    public static String getMessage(int id) {
        // setMessages must have been called first; until then messages is null.
        return messages.getString(id);
    }

    /**
     * Return a format message after getting the message
     * from the global message bundle.
     * @param id The message ID.
     * @param args Placement argument values.
     * @return A localized string with all replaceable arguments filled in.
     */
    public static String formatMessage(int id, Object[] args) {
        return messages.format(id, args);
    }

    /** Format a floating point value with the given format from the global
     * message bundle.
     * @param id The message ID.
     * @param val The value to format.
     * @return The formatted string.
     */
    public static String formatNumber(int id, double val) {
        // The double is boxed so it can be passed as the single format argument.
        return messages.formatSingle(id, new Double(val));
    }

    /**
     * Return a single format-message from the global message bundle.
     * @param id The message ID.
     * @param args An formatting argument.
     * @return The formatted string, with the single formatting
     * argument substituted.
     */
    public static String formatMessageWith(int id, Object args) {
        return messages.formatSingle(id, args);
    }

    /**
     * Set the global message bundle.
     */
    public static void setMessages(MessageBundle m) { messages = m; }

    /*
     * Display a URL relative to the applet's document base in a browser frame.
     * @param url The URL.
     * @param frame The frame name to which to go (see showDocument docs)
     */
    public static final boolean showUrl(String url, String frame) {
        // The URL is always resolved against the document base here; use showUrlInFrame with
        // relative false for an absolute URL.
        return showUrlInFrame(url, true, frame);
    }


    /**
     * Open a separate browser window for the given URL.
     * @param  url the URL to open.
     * @param  relative if true, resolve the URL against the applet's document base.
     */
    public static final boolean showUrlAtTarget(String url, boolean relative) {
        // "_blank" is the standard frame name that asks the browser for a new window.
        return showUrlInFrame(url, relative, "_blank");
    }


    /**
     * Show the given URL in the given browser frame.
     * @param  url the URL to open.
     * @param  relative if true, resolve the URL against the applet's document base.
     * @param  frame the frame name.
     * @return false if there is no applet or the URL is malformed.
     */
    public static boolean showUrlInFrame(String url, boolean relative, String frame) {
        // In standalone mode no browser is available, so nothing opens.
        if (applet == null)
            return false;
        try {
            // With relative true the URL resolves against the document base; otherwise it must be
            // absolute.
            if (relative)
                applet.getAppletContext().showDocument(new URL(applet.getDocumentBase(), url), frame);
            else
                applet.getAppletContext().showDocument(new URL(url), frame);
            return true;
        } catch (MalformedURLException e) {
            // A URL that cannot be built gives false, just as having no applet does, so callers
            // need no exception handling.
            return false;
        }
    }

    /**
     * Check for standalone mode.
     */
    public static final boolean isStandalone() {
        // Standalone means only that no applet is held.
        return applet == null;
    }

    /**
     * Format a number of seconds as hours, minutes and seconds.
     */
    public static String formatTime(int secs) {
        // Hours are not wrapped: 3725 gives 1, 2, 5 and 90000 gives 25, 0, 0. Negative input gives
        // negative fields.
        return messages.format(-24406068, new Object[] {
            new Integer(secs / 3600),
            new Integer((secs / 60) % 60),
            new Integer(secs % 60) });
    }

    /**
     * @return The seconds represented by the given string.
     */
    public static int parseTime(String s) throws ParseException {
        try {
            // The three-field format is tried first, read as hours, minutes and seconds (1, 2, 5
            // gives 3725).
            Object[] r = new MessageFormat(messages.getString(-24406067)).parse(s);
            // The fields are read as Number because MessageFormat may return Long or Double for
            // them; intValue drops any fraction.
            return ((Number)r[0]).intValue() * 3600 +
                ((Number)r[1]).intValue() * 60 +
                ((Number)r[2]).intValue();
        } catch (ParseException e) {
            // The fallback reads two fields as minutes and seconds (2, 5 gives 125). Its
            // ParseException reaches the caller.
            Object[] r = new MessageFormat(messages.getString(-24406066)).parse(s);
            return ((Number)r[0]).intValue() * 60 +
                ((Number)r[1]).intValue();
        }
    }

    /**
     * Play a bell if sound is enabled
     */
    public static void playBell() {
        // With sound off nothing is loaded, so the resource is only looked up when a bell is first
        // meant to play.
        if (soundEnabled) {
            try {
                // The clip is loaded on first use and cached.
                if (bellClip == null)
                    bellClip = Applet.newAudioClip(
                        Strings.class.getClassLoader().getResource(
                        "org/garbefen/util/sounds/bell.au"));
            } catch (NullPointerException e) {
                // bellClip stays null here, so the next call tries the load again.
                e.printStackTrace();
                // Returning here skips play(), which would otherwise be called on the null clip.
                return;
            }
            bellClip.play();
        }
    }

    /**
     * Enable or disable sound.
     */
    public static void setSoundEnabled(boolean on) {
        // This takes effect at the next playBell; a clip already loaded stays cached either way.
        soundEnabled = on;
    }

    /**
     * Return true if sound is enabled.
     */
    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    /** Same as getMessage. */
    public static String get(int id) {
        // This and the get, format and formatArgs overloads below only pass through, so they also
        // need setMessages to have run.
        return getMessage(id);
    }

    /** Formats the message with one argument. */
    public static String get(int id, Object arg) {
        return formatMessageWith(id, arg);
    }

    /** Formats the message with the arguments. */
    public static String get(int id, Object[] args) {
        return formatMessage(id, args);
    }

    /** Formats the message with one argument. */
    public static String format(int id, Object arg) {
        return formatMessageWith(id, arg);
    }

    /** Formats the message with the arguments. */
    public static String format(int id, Object[] args) {
        return formatMessage(id, args);
    }

    /** Formats the message with the arguments. */
    public static String formatArgs(int id, Object[] args) {
        return formatMessage(id, args);
    }

    /** Same as setMessages. */
    public static void setFormat(MessageBundle m) {
        setMessages(m);
    }

    /** The full set of options is offered when running standalone. */
    public static boolean isAdvancedMode() {
        // Advanced mode has no setting of its own and simply follows isStandalone.
        return isStandalone();
    }

    /** Same as showUrlAtTarget. */
    public static boolean tryOpen(String url, boolean relative) {
        // This always asks for a new window, through the "_blank" frame.
        return showUrlAtTarget(url, relative);
    }

    /** Same as playBell. */
    public static void signalError() {
        playBell();
    }
}
