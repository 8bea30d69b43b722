/*
 * Adapts one Speex Ltp to PitchAnalyzer: quant and unquant pass every argument on in the same
 * order and return the predictor's result unchanged, so the Ltp given to the constructor decides
 * how pitch is coded and decoded.
 */
package unnamed;

import org.xiph.speex.Ltp;

/**
 * A pitch (adaptive codebook) stage: hands on to one of the speech library's long-term
 * predictors and its gain codebook.
 */
public class PitchStage extends PitchAnalyzer {
    /**
     * Set once in the constructor and used by both quant and unquant.
     */
    private final Ltp ltp;

    public PitchStage(Ltp ltp) {
        this.ltp = ltp;
    }

    public int quant(float[] original, float[] signal, int signalOffset, float[] coeffs,
            float[] weights, float[] weights2, float[] exp, int expOffset, int start, int lpScale,
            float e, int order, int gamma, BitStream bits, float[] output, int outputOffset,
            float[] response, int complexity) {
        return ltp.quant(original, signal, signalOffset, coeffs, weights, weights2, exp, expOffset,
                start, lpScale, e, order, gamma, bits, output, outputOffset, response, complexity);
    }

    public int unquant(float[] exc, int offset, int start, float pitchGain, int length,
            float[] gains, BitStream bits, int lostFrames, int subframeOffset, float lastPitchGain) {
        return ltp.unquant(exc, offset, start, pitchGain, length, gains, bits, lostFrames,
                subframeOffset, lastPitchGain);
    }
}
