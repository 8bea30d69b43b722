package unnamed;

/**
 * The message helpers under the names most callers use; they share gz's one message bundle and
 * flags.
 */
public abstract class Strings extends gz {

    /** Same as getMessage. */
    public static String get(int id) {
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

    /** Sets the sound flag. */
    public static void setFlag(boolean on) {
        setSoundEnabled(on);
    }

    /** Returns the sound flag. */
    public static boolean isOptionEnabled() {
        return isSoundEnabled();
    }

    /** Sets the sound flag. */
    public static void setOptionEnabled(boolean on) {
        setSoundEnabled(on);
    }

    /** The full set of options is offered when running standalone. */
    public static boolean isAdvancedMode() {
        return isStandalone();
    }

    /** Same as showUrlAtTarget. */
    public static boolean tryOpen(String url, boolean relative) {
        return showUrlAtTarget(url, relative);
    }

    /** Same as playBell. */
    public static void signalError() {
        playBell();
    }
}
