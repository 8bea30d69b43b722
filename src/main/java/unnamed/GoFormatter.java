package unnamed;

/**
 * Formatting helpers and stone sounds.
 */
public abstract class GoFormatter {
    /**
     * Returns the player opposing a given player.
     * @param player 0 or 1
     * @return the opponent
     */
    public static final int getOpponent(int player) {
        // Only 0 and 1 are accepted; XOR with 1 swaps them.
        if (player < 0 || player > 1) {
            throw new RuntimeException(
                    "Can't take opponent of " + player);
        }
        return player ^ 1;
    }

    /**
     * Formats a coordinate with the default messages.
     */
    public static String formatPosition(int xyz) {
        return formatCoordinate(
                Strings.getMessages(), xyz, true, true);
    }

    /**
     * Formats a coordinate.
     * @param xyz the coordinate in XYZ form
     * @param isBoard if <code>false</code>, "-" is returned
     * @param isStandard passed on to the message; forced off for coordinate 0
     * @return the formatted coordinate
     */
    public static String formatCoordinate(
            MessageBundle tr, int xyz, boolean isBoard, boolean isStandard) {
        if (!isBoard) {
            return "-";
        }
        int layer;
        // Coordinate 0 is layer 0 and never standard. 1 to 30 is layer 1, counted backwards (1
        // gives 30, 30 gives 1). 31 to 39 is layer 2 as 1 to 9, and 40 and above is layer 3 from
        // 1. For example, 35 gives layer 2, 5, and 42 gives layer 3, 3.
        if (xyz == 0) {
            layer = 0;
            isStandard = false;
        } else if (xyz <= 30) {
            layer = 1;
            xyz = 31 - xyz;
        } else if (xyz <= 39) {
            layer = 2;
            xyz -= 30;
        } else {
            layer = 3;
            xyz -= 39;
        }
        return tr.formatMessage(-1337055795,
                new Object[] { new Integer(layer), new Integer(xyz),
                new Integer(isStandard ? 1 : 0) });
    }

    private static final Object soundLock = new Object();
    private static final SoundClip sounds[] = new SoundClip[1];
    public static SoundClip getStoneSound(int index) {
        // allow multiple simultaneous getters, but avoid
        // creating the same sound twice
        SoundClip result = sounds[index];
        if (result != null)
            return result;
        synchronized(soundLock) {
            if (sounds[index] == null) {
                int start = 0;
                // Names are taken from a space-separated list. That list holds one name, so only
                // index 0 works and its path ends in "stone.wav".
                for (int i = 0; i < index; i++)
                    start = "stone".indexOf(' ', start);
                int end = (index == 0) ?
                        "stone".length() : "stone".indexOf(' ', start);
                sounds[index] = new SoundClip("/org/garbefen/go/sounds/" +
                        "stone".substring(start, end) + ".wav");
            }
            return sounds[index];
        }
    }
}
