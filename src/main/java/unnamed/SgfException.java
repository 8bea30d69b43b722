/*
 * Checked exception carrying an integer code; toString returns only the message.
 */
package unnamed;

public class SgfException extends Exception {
	public final int code;

	public SgfException(int code, String message) {
		super(message);
		this.code = code;
	}

	public String toString() {
		return getMessage();
	}
}
