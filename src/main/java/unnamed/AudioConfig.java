package unnamed;

import org.xiph.speex.NbEncoder;

/**
 * The speech encoder: takes 160 samples (20 ms at 8000 Hz) per frame and writes one frame of the
 * stream that SpeechDecoder reads. It is the speech library's narrowband encoder, which writes
 * straight into an AudioEncoder (a BitStream is a library bit buffer).
 */
public class AudioConfig extends NbEncoder {

    /** Bits per frame of each of the 16 mode numbers. */
    public static final int[] sampleRates = NB_FRAME_SIZE;

    /** Puts the encoder in its starting state. */
    public void reset() {
        nbinit();
    }

    /** Variable rate: each frame gets the mode its content needs. */
    public void setAdaptive(boolean adaptive) {
        setVbr(adaptive);
    }

    /** The quality (0 to 10) that variable rate aims at. */
    public void setGain(float quality) {
        setVbrQuality(quality);
    }

    /** Frames found silent are coded in the lowest-rate mode. */
    public void setSilenceDetection(boolean on) {
        setVad(on);
    }

    public int getSampleRate() {
        return getSamplingRate();
    }
}
