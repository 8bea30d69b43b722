package unnamed;

import org.xiph.speex.Ltp;

/**
 * A pitch (adaptive codebook) stage: hands on to one of the speech library's long-term
 * predictors and its gain codebook.
 */
public class PitchStage extends PitchAnalyzer {
    private final Ltp ltp;

    public PitchStage(Ltp ltp) {
        this.ltp = ltp;
    }

    public int SearchLag(float[] original, float[] signal, int signalOffset, float[] coeffs,
            float[] weights, float[] weights2, float[] exp, int expOffset, int start, int lpScale,
            float e, int order, int gamma, BitStream bits, float[] output, int outputOffset,
            float[] response, int complexity) {
        return ltp.quant(original, signal, signalOffset, coeffs, weights, weights2, exp, expOffset,
                start, lpScale, e, order, gamma, bits, output, outputOffset, response, complexity);
    }

    public int SearchCodebook(float[] cbVec, int offset, int start, float cbGain, int cbBits,
            float[] gains, BitStream bits, int count, int shift, float scale) {
        return ltp.unquant(cbVec, offset, start, cbGain, cbBits, gains, bits, count, shift, scale);
    }
}
