package unnamed;

/**
 * Formats shared by the recorder and the players.
 */
public class AudioFormats {
    /**
     * Frames (20 ms each) per packet: the recorder flushes to a whole byte, and the player
     * realigns, after this many frames.
     */
    public static final int FRAMES_PER_PACKET = 5;
}
