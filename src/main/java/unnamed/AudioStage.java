package unnamed;

/**
 * A fixed (innovation) codebook of the speech decoder.
 */
public abstract class AudioStage {
    /** Adds the decoded innovation of len samples to buf from off on, reading its bits. */
    public abstract void fill(float[] buf, int off, int len, BitStream bits);
}
