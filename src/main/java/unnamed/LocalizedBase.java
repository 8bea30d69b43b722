/*
 * Base for message bundles that format numbered items. current returns the bundle from
 * Strings.getMessages, cast to this type, so it throws ClassCastException if that bundle is not a
 * LocalizedBase. Subclasses must supply format, getName, formatToken and getSize; getDescription,
 * getCount and the two short getters throw UnsupportedOperationException unless overridden.
 */
package unnamed;

import java.util.Locale;

public abstract class LocalizedBase extends MessageBundle {

	public static LocalizedBase current() {
		return (LocalizedBase)Strings.getMessages();
	}

	/** Same as current. */
	public static LocalizedBase getInstance() {
		return current();
	}

	/** Same as current. */
	public static LocalizedBase currentLocale() {
		return current();
	}

	public LocalizedBase(String name, Locale locale, boolean isFactory) {
		super(name, locale, isFactory);
	}

	public final String formatDefault(int n) {
		// The basic, unabbreviated form of item n.
		return format(n, true, true);
	}
	public abstract String format(int n, boolean isBasicForm, boolean unabbrev);
	public abstract String getName(int n);
	public String getDescription(int n) {
		throw new UnsupportedOperationException();
	}
	public int getCount() {
		throw new UnsupportedOperationException();
	}
	public short getFirstShort() {
		throw new UnsupportedOperationException();
	}
	public short getSecondShort() {
		throw new UnsupportedOperationException();
	}
	public abstract String formatToken(FieldSet token);
	public abstract int getSize();

	/** Formats a game result; the same text as getName. */
	public String formatResult(int result) {
		// Subclasses that override getName change this text too.
		return getName(result);
	}
}
