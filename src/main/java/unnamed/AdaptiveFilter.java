package unnamed;

/**
 * Keeps the previous three-tap filter, its lag and a smoothed output gain across calls to
 * combFilter, so each block can fade from the old filter to the new one.
 */
public class AdaptiveFilter {
    private float[] prevCoeffs;

    private float gain;

    private int lastPitch;

    private float[] buffer;

    public AdaptiveFilter() {
        // Always three taps; combFilter reads indices 0 to 2 of both this array and the caller's
        // coeffs.
        this.prevCoeffs = new float[3];
        this.buffer = new float[1024];
    }

    /**
     * With zero taps the first block after a reset gets no contribution from an old filter, and a
     * gain of 1 starts the smoothing at unity.
     */
    public void reset() {
        this.lastPitch = 0;
        this.prevCoeffs[0] = this.prevCoeffs[1] = this.prevCoeffs[2] = 0.0F;
        this.gain = 1.0F;
    }

    /**
     * Sets dst[n] = src[n] * factor^n for n = 0..order, so both arrays need order+1 entries.
     * Example: factor 0.9 and src {1, 1, 1} give {1, 0.9, 0.81}.
     */
    public static final void scalePowers(float factor, float[] src, float[] dst, int order) {
        float power = 1.0F;
        for(int n = 0; n < order+1; n++) {
            dst[n] = power * src[n];
            power *= factor;
        }
    }

    /**
     * Transposed direct-form IIR run in place over input. den[0] is never read, so it is taken as
     * 1. state needs order entries from stateOffset and carries history between calls; order must
     * be at least 1.
     */
    public static final void filterWithMemory(float[] input, int inOffset, float[] num, float[] den, int count, int order, float[] state, int stateOffset) {
        int n;
        for(n = 0; n < count; n++) {
            // The sample is read before it is overwritten, because the numerator taps need the
            // input value, not the output.
            float x = input[inOffset+n];

            input[inOffset+n] = num[0] * x + state[stateOffset+0];

            float y = input[inOffset+n];
            int k = 0;
            while (k < order - 1) {
                state[stateOffset+k] = state[stateOffset+k + 1] + num[k + 1] * x - den[k + 1] * y;
                k++;
            }

            state[stateOffset+order - 1] = num[order] * x - den[order] * y;
        }
    }

    /**
     * Same recursion as filterWithMemory, but the result goes to a separate output array.
     */
    public static final void applyIirSegment(float[] input, int inOffset, float[] num, float[] den, float[] output, int outOffset, int count, int order, float[] state, int stateOffset) {
        for(int n = 0; n < count; n++) {
            float x = input[inOffset+n];
            output[outOffset+n] = state[stateOffset+0] + num[0] * x;

            float y = output[outOffset+n];
            for(int k = 0; k < order - 1; k++) {
                state[stateOffset+k] = state[stateOffset+k + 1] + num[k + 1] * x - den[k + 1] * y;
            }

            state[stateOffset+order - 1] = num[order] * x - den[order] * y;
        }
    }

    /**
     * All-pole filter driven by its own output; coef[0] is never read. state needs order entries
     * and keeps history between calls.
     */
    public static final void runLatticeForward(float[] input, int inOffset, float[] coef, float[] output, int outOffset, int count, int order, float[] state) {
        for(int n = 0; n < count; n++) {
            output[outOffset+n] = input[inOffset+n] + state[0];

            for(int k = 0; k < order - 1; k++) {
                state[k] = state[k + 1] - coef[k + 1] * output[outOffset+n];
            }

            state[order - 1] = -coef[order] * output[outOffset+n];
        }
    }

    /**
     * FIR filter using coef[0..order]; state holds the partial sums for the next samples.
     */
    public static final void runFirBlock(float[] input, int inOffset, float[] coef, float[] output, int outOffset, int count, int order, float[] state) {
        for(int n = 0; n < count; n++) {
            float x = input[inOffset+n];
            output[outOffset+n] = coef[0] * x + state[0];

            for(int k = 0; k < order - 1; k++) {
                state[k] = state[k + 1] + coef[k + 1] * x;
            }

            state[order - 1] = coef[order] * x;
        }
    }

    /**
     * First runs the num/den IIR into tmp2, then runs the all-pole filter with tmp1 over tmp2 in
     * place. scratch is fresh for each call, so no history carries over between calls.
     */
    public static final void synthesizeLattice(float[] input, int inOffset, float[] den, float[] num, float[] tmp1, float[] tmp2, int count, int order) {
        float[] scratch = new float[order];

        applyIirSegment(input, inOffset, num, den, tmp2, 0, count, order, scratch, 0);
        // Clears the state left by the first filter so it does not leak into the second.
        for(int k = 0; k < order; k++) {
            scratch[k] = 0.0F;
        }

        runLatticeForward(tmp2, 0, tmp1, tmp2, 0, count, order, scratch);
    }

    public static final void analyzeLattice(float[] input, int inOffset, float[] num, float[] den, float[] coef, float[] tmp, int count, int order) {
        float[] scratch = new float[order];

        applyIirSegment(input, inOffset, num, den, tmp, 0, count, order, scratch, 0);
        // Clears the IIR state before it is reused for the FIR pass.
        for(int k = 0; k < order; k++) {
            scratch[k] = 0.0F;
        }

        runFirBlock(tmp, 0, coef, tmp, 0, count, order, scratch);
    }

    /**
     * Reads input back to inOffset - pitch - 1 and inOffset - this.lastPitch - 1, so that many
     * samples must exist before inOffset.
     */
    public void combFilter(float[] input, int inOffset, float[] output, int outOffset, int length, int pitch, float[] coeffs, float mix) {
        // Compute energy of the input region
        float inputEnergy = 0.0F;
        for(int k = inOffset; k < inOffset+length; k++) {
            inputEnergy += input[k]*input[k];
        }

        // Average of the summed coefficients of the new and previous filters
        float estimate = 0.5F*Math.abs(coeffs[0] + coeffs[1] + coeffs[2] +
                                       this.prevCoeffs[0] + this.prevCoeffs[1] + this.prevCoeffs[2]);

        // Reduce the mix when the estimate is large
        if(estimate > 1.3F) {
            // Example: an estimate of 2.6 halves the mix.
            mix *= 1.3F / estimate;
        }

        // Reduce the mix when the estimate is small
        if(estimate < 0.5F) {
            // Example: an estimate of 0.25 halves the mix, and an estimate of 0 silences the
            // filters entirely.
            mix *= 2.0F*estimate;
        }

        // Fade old and new filters together
        float fil1 = 0.0F;
        float step = 1.0F/length;

        for(int n = 0; n < length;  n++) {
            // The fade weight rises to exactly 1 on the last sample, so the block ends on the new
            // filter alone. Example: length 4 gives 0.25, 0.5, 0.75, 1.
            fil1 = fil1+step;
            output[outOffset+n] = input[inOffset+n] + mix*fil1 * (coeffs[0] * input[inOffset+n - pitch+1] +
                                                                coeffs[1] * input[inOffset+n - pitch] +
                                                    coeffs[2] * input[inOffset+n - pitch-1])+
                                                    mix*(1.0F-fil1) * (this.prevCoeffs[0] * input[inOffset+n - this.lastPitch+1] +
                                                                this.prevCoeffs[1] * input[inOffset+n - this.lastPitch] +
                                                    this.prevCoeffs[2] * input[inOffset+n - this.lastPitch-1]);
        }

        // Save current filter for next iteration
        this.prevCoeffs[0] = coeffs[0];
        this.prevCoeffs[1] = coeffs[1];
        this.prevCoeffs[2] = coeffs[2];
        // The lag is stored with the taps so the next block reads the old filter at its own
        // offset.
        this.lastPitch = pitch;

        // Compute energy of the output signal
        float outputEnergy = 0.0F;
        for(int k = outOffset; k < outOffset+length; k++) {
            outputEnergy += output[k]*output[k];
        }

        // Compute how much to amplify the signal to get its power
        // back to where it was
        float scale = (float)Math.sqrt(inputEnergy/(0.1F + outputEnergy));

        // Clamp the scale
        if(scale < 0.5F) {
            // The clamp means the correction only attenuates the output or leaves it alone; it
            // never boosts it and never cuts it below half.
            scale = 0.5F;
        }

        if(scale > 1.0F) {
            scale = 1.0F;
        }

        // Scale output to put power back,
        // and smooth out transient swings
        for(int k = outOffset; k < outOffset+length; k++) {
            // One-pole smoothing applied per sample. Example: with gain 1 and scale 0.5, the first
            // sample gets 0.98.
            this.gain = 0.96F*this.gain + 0.04F*scale;
            output[k] *= this.gain;
        }
    }
}
