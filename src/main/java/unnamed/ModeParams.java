package unnamed;

import org.xiph.speex.CbSearch;
import org.xiph.speex.NbLspQuant;
import org.xiph.speex.NoiseSearch;
import org.xiph.speex.SubMode;

/**
 * The parameters of one coding mode (1 to 8), taken from the speech library's mode of the same
 * number.
 */
public class ModeParams {
    /** Unpacks the LSPs. */
    public Encoder lspQuant;
    /** -1: no lag is sent; 0: the lag is exact; n: the lag is searched n either side. */
    public int pitch;
    /** Nonzero: a 4-bit pitch gain is sent. */
    public int forcedPitchGain;
    /** Post-filter exponents. */
    public float smoothLow;
    public float smoothHigh;
    public PitchAnalyzer pitchSearch;
    /** Gain correction bits per sub-frame (0, 1 or 3). */
    public int energyMode;
    /** Fixed codebook, or null. */
    public CbSearch innovation;
    /** Nonzero: a second innovation follows. */
    public int doubleCodebook;
    /** Above zero: strength of the pitch post-filter. */
    public float combGain;

    public ModeParams(SubMode mode) {
        // Only narrowband LSP quantizers map to LineSpectrumEncoder. Any other quantizer, a null
        // one included, gets ResidualCoder.
        lspQuant = mode.lsqQuant instanceof NbLspQuant ? new LineSpectrumEncoder() : new ResidualCoder();
        pitch = mode.lbr_pitch;
        forcedPitchGain = mode.forced_pitch_gain;
        smoothLow = mode.lpc_enh_k1;
        smoothHigh = mode.lpc_enh_k2;
        // Each instance gets its own PitchStage around the mode's ltp.
        pitchSearch = new PitchStage(mode.ltp);
        energyMode = mode.have_subframe_gain;
        // Noise-search innovations become a DitherProcessor. A null innovation leaves the field
        // null.
        if (mode.innovation instanceof NoiseSearch)
            innovation = new DitherProcessor();
        else if (mode.innovation != null)
            innovation = mode.innovation;
        doubleCodebook = mode.double_codebook;
        combGain = mode.comb_gain;
    }
}
