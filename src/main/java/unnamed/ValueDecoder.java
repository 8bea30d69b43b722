/*
 * Reads one tagged value from a bit stream: a 4-bit tag, then a payload whose size depends on the
 * tag. Tags 0–1 take 1 bit, 2–7 take 4, 8 takes 8, 10–11 take 16, 12–13 take 32 and 14–15 take 64.
 * Tag 9 is parsed by the delegate instead.
 */
package unnamed;

public class ValueDecoder {
    private FeedbackParams delegate;

    public ValueDecoder(final FeedbackParams delegate) {
        this.delegate = delegate;
    }

    public int decode(final BitStream input) {
        // Payload bits are read only to advance the stream; their values are discarded.
        switch (input.readBits(4)) {
            case 0:
                input.readBits(1);
                break;
            case 1:
                input.readBits(1);
                break;
            case 2:
                input.readBits(4);
                break;
            case 3:
                input.readBits(4);
                break;
            case 4:
                input.readBits(4);
                break;
            case 5:
                input.readBits(4);
                break;
            case 6:
                input.readBits(4);
                break;
            case 7:
                input.readBits(4);
                break;
            case 8:
                input.readBits(8);
                break;
            case 9:
                // Only this tag returns a value other than 1: whatever the delegate's parse gives.
                return delegate.parse(input);
            case 10:
                input.readBits(16);
                break;
            case 11:
                input.readBits(16);
                break;
            case 12:
                input.readBits(32);
                break;
            case 13:
                input.readBits(32);
                break;
            case 14:
                input.readBits(64);
                break;
            case 15:
                input.readBits(64);
                break;
        }
        return 1;
    }

    /**
     * Returns 1 without reading from the stream.
     */
    public int sizeOf(final BitStream input) {
        return 1;
    }
}
