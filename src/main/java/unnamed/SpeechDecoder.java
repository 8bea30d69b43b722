/*
 * Decodes frames of a CELP-style compressed speech bitstream into float samples, keeping history
 * across calls, so init must run first. decodeFrame skips up to two embedded sub-streams and reads
 * a 4-bit mode. For a mode with no table entry it synthesises comfort noise. Otherwise it decodes
 * line spectral pairs, interpolates them per sub-frame, and builds each sub-frame's excitation
 * from a pitch contribution plus scaled codebook innovation, filtered through either the
 * post-filter pair or plain LPC synthesis. A null bitstream sends the frame to concealFrame, which
 * extrapolates from the last pitch lag and recent pitch scores; every path shifts the buffers by a
 * frame and applies the same one-pole output feedback.
 */
package unnamed;

import java.util.Random;

public class SpeechDecoder extends BaseTable {

    /**
     * Source of the uniform noise used for comfort noise and concealment.
     */
    public Random random = new Random();
    public FeedbackParams modelState = new FeedbackParams();
    /**
     * Handles header codes 14 and 13, sharing modelState.
     */
    public ValueDecoder modeReader = new ValueDecoder(modelState);
    /**
     * Chooses between the two-stage post-filter and plain lattice synthesis, in both decoding and
     * concealment.
     */
    public boolean postFilterEnabled = true;

    /**
     * Scratch buffer for the second innovation codebook, so subLen must not exceed 40.
     */
    private float[] secondInnovation;
    /**
     * Count of consecutive concealed frames; zeroed by every decoded frame, and used on the next
     * good frame to damp filter memory, skip LSP interpolation and attenuate a falling gain.
     */
    private int lostFrames;
    /**
     * Pitch period that concealment repeats; set from the best-scoring sub-frame of the last
     * decoded frame.
     */
    private int lag;
    /**
     * A quarter of the last frame's summed pitch scores; passed to the pitch decoder and used as
     * the cap on the concealment factor.
     */
    private float smoothedEnergy;
    /**
     * Three-entry ring of recent scores or concealment factors, written at energyIndex, which
     * wraps from 3 back to 0.
     */
    private float[] energyHistory;
    private int energyIndex;
    /**
     * Innovation gain of the last decoded frame, compared with the new gain after a loss.
     */
    private float lastGain;

    /**
     * Resets loss tracking and sets the starting lag to 40.
     */
    public void init(int frameSize, int subLen, int order, int bufferSize) {
        super.init(frameSize, subLen, order, bufferSize);
        filter.reset();
        secondInnovation = new float[40];
        lostFrames = 0;
        lag = 40;
        smoothedEnergy = 0;
        energyHistory = new float[3];
        energyIndex = 0;
        lastGain = 0;
    }

    /**
     * Returns 0 after writing frameSize samples to out, 1 at a terminator code, 2 for mode codes 9
     * to 12, -2 for a bad sub-stream id, or a nonzero result from modeReader; only the 0 case
     * touches out or the buffers.
     */
    public int decodeFrame(BitStream bits, float[] out) {
        int newMode = 0;
        int pitch = 0;
        float[] pitchGains = new float[3];  /* pitch gains returned by the pitch search */
        float innovationScale = 0;
        float pitchGain = 0;
        // Stays 40 when no sub-frame scores above zero.
        int nextPitch = 40;   /* pitch of the best scoring sub-frame */
        float bestPitchGain = 0;
        float totalEnergy = 0;   /* sum of the sub-frame scores */

        if (bits == null && transientMode != 0) {
            mode = 0;      /* a lost frame after a transient is decoded as silence */
        } else {
            // Any other lost frame is concealed, and the call reports 0.
            if (bits == null) {
                concealFrame(out);    /* conceal the lost frame */
                return 0;
            }

            /* scan headers */
            while (true) {

                if (bits.readBits(1) != 0) {            // 1 -> embedded sub-stream follows
                    int feature = bits.readBits(3);     // sub-stream id
                    // SIZES gives each sub-stream's total bit length including the 1-bit flag and
                    // 3-bit id just read, hence the 4 subtracted before skipping; a negative size
                    // marks an unknown id.
                    int tagSize = SizeTable.SIZES[feature];
                    if (tagSize < 0) {
                        return -2;// Invalid ID
                    }
                    tagSize -= 4;               /* skip the sub-stream contents */
                    bits.skipBits(tagSize);
                    if (bits.readBits(1) != 0) {          // 1 -> another sub-stream follows
                        feature = bits.readBits(3);      // sub-stream id
                        tagSize = SizeTable.SIZES[feature];
                        if (tagSize < 0) {
                            return -2;
                        }
                        tagSize -= 4;              /* skip the sub-stream contents */
                        bits.skipBits(tagSize);
                        // At most two embedded sub-streams may precede the mode; a third flag is
                        // rejected.
                        if (bits.readBits(1) != 0) {
                            return -2;
                        }
                    }
                }
                // For codes 13 and 14 the loop reads another header whenever modeReader returns 0.
                int value = bits.readBits(4);
                if (value == 15) {
                    return 1;   /* terminator */
                } else if (value == 14) {
                    int result = modeReader.decode(bits);
                    if (result != 0) {
                        return result;
                    }
                } else if (value == 13) {
                    int result = modeReader.sizeOf(bits);
                    if (result != 0) {
                        return result;
                    }
                } else if (value > 8) {
                    System.err.println("Invalid mode encountered: corrupted stream?");
                    return 2;
                }
                if (value <= 8) {
                    newMode = value;
                    break;
                }
            }

            mode = newMode;
        }
        // Shift frames
        System.arraycopy(this.output, this.frameSize, this.output, 0, this.bufferSize - this.frameSize);
        System.arraycopy(this.excitation, this.frameSize, this.excitation, 0, this.bufferSize - this.frameSize);

        /* Check if mode is not no-transmission */
        if (this.modes[mode] == null) {
            /* Synthesize comfort noise */
            this.filter.scalePowers(0.93f, this.lpcScratch, this.noiseFilter, 10);
            // The noise level is the RMS of the residual left by the last decoded frame;
            // noiseFilter was just derived from the last LPC set with factor 0.93 and a fixed
            // order of 10.
            float energy = 0;
            for (int i = 0; i < this.frameSize; i++) {
                energy += this.residual[i] * this.residual[i];
            }
            energy = (float) Math.sqrt(energy / this.frameSize);

            for (int i = this.excOffset; i < this.excOffset + this.frameSize; i++) {
                // Uniform noise in [-0.5, 0.5) scaled by three times that RMS, so an RMS of 0.1
                // gives samples within ±0.15.
                this.excitation[i] = 3f * energy * (this.random.nextFloat() - 0.5f);
            }

            // Makes the next decoded frame use its own LSPs rather than interpolating from stale
            // ones.
            this.reset = 1;

            // speech = LPC synthesis (excitation)
            this.filter.runLatticeForward(this.excitation, this.excOffset, this.noiseFilter, this.output, this.outOffset, this.frameSize, this.order, this.filterState);

            // Each output sample adds feedback times the previous output, carried across frames by
            // lastSample.
            out[0] = this.output[this.outOffset] + this.feedback * this.lastSample;
            for (int i = 1; i < this.frameSize; i++) {
                out[i] = this.output[this.outOffset + i] + this.feedback * out[i - 1];
            }
            this.lastSample = out[this.frameSize - 1];

            this.lostFrames = 0;
            return 0;
        } else {
            // Unpack the quantized LSPs
            this.modes[this.mode].lspQuant.decode(this.lsp, this.order, bits);

            // damp the filter memory after lost frames
            if (this.lostFrames != 0) {
                // Both halves of filterState are scaled by 0.6·exp(-0.2·summed LSP change): no
                // change gives 0.6, and a sum of 5 gives about 0.22.
                float gain = 0;
                for (int i = 0; i < this.order; i++) {
                    gain += Math.abs(this.prevLsp[i] - this.lsp[i]);
                }
                gain = (float) (0.6 * Math.exp(-0.2 * gain));
                for (int i = 0; i < 2 * this.order; i++) {
                    this.filterState[i] *= gain;
                }
            }

            /* No interpolation from the previous LSPs after a reset or a lost frame */
            if (this.reset != 0 || this.lostFrames != 0) {
                // Making prevLsp equal to lsp means every sub-frame uses the current LSPs
                // unchanged.
                for (int i = 0; i < this.order; i++) {
                    this.prevLsp[i] = this.lsp[i];
                }
            }

            /* Decode pitch */
            if (this.modes[this.mode].pitch != -1) {
                // Lag is minLag plus 7 bits, so it ranges from minLag to minLag + 127.
                pitch = this.minLag + bits.readBits(7); // Decode pitch lag
            }

            // Decode pitch gain
            if (this.modes[this.mode].forcedPitchGain != 0) {
                // Four bits give a pitch gain from 0 to about 1.0 in steps of 1/15; the innovation
                // gain read next is exp(q/3.5) for a 5-bit q, from 1 to about 7000.
                pitchGain = 0.066667f * bits.readBits(4);
            }

            /* Decode innovation gain */
            float gain = (float) Math.exp(bits.readBits(5) / 3.5);

            /* Detect if a transient is coming */
            if (this.mode == 1) {
                // Only mode 1 carries the transient flag, set when all 4 bits are ones; modes
                // above 1 clear it and mode 0 leaves it unchanged.
                if (bits.readBits(4) == 15) {
                    this.transientMode = 1;
                } else {
                    this.transientMode = 0;
                }
            }

            if (this.mode > 1) {
                this.transientMode = 0;
            }

            /* Loop on sub-frames */
            for (int i = 0; i < this.subframes; i++) {
                // outStart and excStart sit past each buffer's history region, while residual
                // below is indexed from 0 within the frame.
                int outStart = this.outOffset + this.subLen * i;
                int excStart = this.excOffset + this.subLen * i;

                // Interpolate the LSPs between the previous and the current frame
                float tmp = (float) (i + 1) / this.subframes;
                // The weight (i+1)/subframes steps from the old LSPs to the new, e.g. 0.25, 0.5,
                // 0.75, 1 for four sub-frames, so the last sub-frame uses the current LSPs
                // exactly.
                for (int j = 0; j < this.order; j++) {
                    this.interpLsp[j] = (1 - tmp) * this.prevLsp[j] + tmp * this.lsp[j];
                }

                // Spacing of at least 0.002 is enforced before taking cosines, which transform
                // takes as input to fill lpcScratch.
                this.roots.enforceSpacing(this.interpLsp, this.order, 0.002f);
                for (int j = 0; j < this.order; j++) {
                    this.interpLsp[j] = (float) Math.cos(this.interpLsp[j]);
                }

                // Convert the LSPs to LPC coefficients
                this.roots.transform(this.interpLsp, this.lpcScratch, this.order);

                /* Weighted filters of the post-filter */
                if (this.postFilterEnabled) {
                    // With smoothLow 0.9 and smoothHigh 0.6, lowQuot is 0.19, highQuot 0.46 and
                    // ratio about 0.65; the three scaled copies of lpcScratch feed the two
                    // filterWithMemory stages.
                    float bandwidth = 0.9f;
                    float lowExp = this.modes[this.mode].smoothLow;
                    float highExp = this.modes[this.mode].smoothHigh;
                    float lowQuot = 1 - bandwidth * lowExp;
                    float highQuot = 1 - bandwidth * highExp;
                    float ratio = (1 - lowQuot / highQuot) / bandwidth;
                    /* Compute lowpass and highpass filters */
                    this.filter.scalePowers(lowExp, this.lpcScratch, this.smoothA, this.order);
                    this.filter.scalePowers(highExp, this.lpcScratch, this.smoothB, this.order);
                    this.filter.scalePowers(ratio, this.lpcScratch, this.smoothC, this.order);
                }

                /* Filter response at the Nyquist frequency */
                float an = 1f;
                // Alternating signs evaluate the coefficient polynomial at z = -1, e.g. {1, 0.5,
                // 0.2} gives 1 - 0.5 + 0.2 = 0.7.
                this.gainSum[i] = 0f;
                for (int j = 0; j <= this.order; j++) {
                    this.gainSum[i] += an * this.lpcScratch[j];
                    an = -an;
                }

                /* Clear the sub-frame excitation */
                for (int j = 0; j < this.subLen; j++) {
                    this.excitation[excStart + j] = 0;
                }

                /* Pitch search range */
                int maxPitch;
                int minPitch;
                // An overhead above zero opens a window from pitch - overhead + 1, clamped to
                // minLag, so pitch 60 with overhead 2 gives 59; zero overhead fixes the lag, and
                // pitch -1 uses the whole lag range.
                if (this.modes[this.mode].pitch != -1) {
                    int pitchOverhead = this.modes[this.mode].pitch;  /* Number of pitch values to search around the received pitch */
                    if (pitchOverhead != 0) {
                        minPitch = (pitch - pitchOverhead + 1);
                        if (minPitch < this.minLag) {
                            minPitch = this.minLag;
                        }
                        if (pitch + pitchOverhead > this.maxLag) {
                            maxPitch = this.maxLag;
                        }
                    } else {
                        maxPitch = minPitch = pitch;
                    }
                } else {
                    minPitch = this.minLag;
                    maxPitch = this.maxLag;
                }

                /* Decode the pitch contribution */
                int pitchVal = this.modes[this.mode].pitchSearch.unquant(this.excitation, excStart, minPitch, pitchGain, this.subLen, pitchGains, bits, this.lostFrames, i * this.subLen, this.smoothedEnergy);

                /* Attenuate the excitation if the gain dropped after a lost frame */
                if (this.lostFrames != 0 && gain < this.lastGain) {
                    // After a loss, a falling gain scales the pitch excitation by
                    // gain/(lastGain+1), so 10 after 20 gives about 0.48.
                    float outgain = gain / (this.lastGain + 1);
                    for (int j = 0; j < this.subLen; j++) {
                        this.excitation[excStart + j] *= outgain;
                    }
                }

                /* Score the pitch gains of this sub-frame */
                float lowGain = Math.abs(pitchGains[0] + pitchGains[1] + pitchGains[2]);
                // The centre tap counts in full and each side tap counts in full when positive or
                // at half its magnitude when negative, so gains (-0.2, 0.7, 0.1) score 0.1 + 0.7 +
                // 0.1 = 0.9.
                lowGain = Math.abs(pitchGains[1]);
                if (pitchGains[0] > 0) {
                    lowGain += pitchGains[0];
                } else {
                    lowGain += -0.5 * pitchGains[0];
                }
                if (pitchGains[2] > 0) {
                    lowGain += pitchGains[2];
                } else {
                    lowGain += -0.5 * pitchGains[2];
                }
                totalEnergy += lowGain;
                // The highest-scoring sub-frame's lag becomes the concealment lag.
                if (lowGain > bestPitchGain) {
                    nextPitch = pitchVal;
                    bestPitchGain = lowGain;
                }

                /* Clear the innovation of this sub-frame */
                int innovStart = i * this.subLen;
                for (int j = innovStart; j < innovStart + this.subLen; j++) {
                    this.residual[j] = 0;
                }

                /* Determine gain correction */
                if (this.modes[this.mode].energyMode == 3) {
                    // energyMode 3 reads 3 bits and energyMode 1 reads 1 bit to index a table of
                    // log-gain corrections on the frame gain; other modes use the frame gain
                    // unchanged.
                    int qgain = bits.readBits(3);
                    innovationScale = (float) (gain * Math.exp(this.gainTable3[qgain]));
                } else if (this.modes[this.mode].energyMode == 1) {
                    int qgain = bits.readBits(1);
                    innovationScale = (float) (gain * Math.exp(this.gainTable1[qgain]));
                } else {
                    innovationScale = gain;
                }

                /* Add fixed_codebook */
                if (this.modes[this.mode].innovation != null) {
                    // A mode with no codebook leaves this sub-frame's residual at zero.
                    this.modes[this.mode].innovation.unquant(this.residual, innovStart, this.subLen, bits);
                }

                for (int j = innovStart; j < innovStart + this.subLen; j++) {
                    this.residual[j] *= innovationScale;
                }

                // Mode 1 replaces the pitch contribution with pulses of height sqrt(pitch) every
                // pitch samples, and phase carries over: subLen 40, pitch 30 and phase 0 put
                // pulses at 0 and 30 and leave phase 20.
                if (this.mode == 1) {
                    /* Pulse train at the pitch period mixed with the innovation */
                    for (int j = 0; j < this.subLen; j++) {
                        this.excitation[excStart + j] = 0;
                    }
                    while (this.phase < this.subLen) {
                        if (this.phase >= 0) {
                            this.excitation[excStart + this.phase] = (float) Math.sqrt(1f * pitch);
                        }
                        this.phase += pitch;
                    }
                    this.phase -= this.subLen;
                    // alpha is 0 at pitchGain 0.35 or below, 0.5 at 0.6 and 1 at 0.85 or above,
                    // weighting the pulse terms against the plain residual.
                    float alpha = 0.5f + 2.0f * (pitchGain - 0.6f);
                    if (alpha < 0) {
                        alpha = 0;
                    }
                    if (alpha > 1) {
                        alpha = 1;
                    }
                    for (int j = 0; j < this.subLen; j++) {
                        float pulse = this.excitation[excStart + j];
                        this.excitation[excStart + j] = 0.8f * alpha * this.excitation[excStart + j] * gain + 0.6f * alpha * this.prevExc * gain
                                + 0.5f * alpha * this.residual[innovStart + j] - 0.5f * alpha * this.prevRes + (1.0f - alpha) * this.residual[innovStart + j];
                        // prevExc and prevRes keep the previous raw pulse and residual across
                        // sub-frames and frames.
                        this.prevExc = pulse;
                        this.prevRes = this.residual[innovStart + j];
                        /* Remove the DC component */
                        this.dcMean = 0.95f * this.dcMean + 0.05f * this.excitation[excStart + j];
                        // dcMean is a running mean that gives each new sample 5% weight and
                        // carries across frames.
                        this.excitation[excStart + j] -= this.dcMean;
                    }
                } else {
                    /* Copy residual to new excitation */
                    for (int j = 0; j < this.subLen; j++) {
                        // Other modes add the scaled innovation on top of the pitch contribution.
                        this.excitation[excStart + j] += this.residual[j + innovStart];
                    }
                }

                if (this.modes[this.mode].doubleCodebook != 0) {
                    /* Add a second innovation codebook */
                    for (int k = 0; k < this.subLen; k++) {
                        this.secondInnovation[k] = 0;
                    }
                    // Further bits are read for the same codebook, and the result is added at
                    // about 0.45 of innovationScale.
                    this.modes[this.mode].innovation.unquant(this.secondInnovation, 0, this.subLen, bits);
                    for (int k = 0; k < this.subLen; k++) {
                        this.secondInnovation[k] *= innovationScale * 0.45454545454545453;
                    }
                    for (int k = 0; k < this.subLen; k++) {
                        this.excitation[excStart + k] += this.secondInnovation[k];
                    }
                }

                // speech = LPC synthesis (excitation)
                for (int j = 0; j < this.subLen; j++) {
                    // Copying lets the filters work in place on output while excitation stays
                    // intact as history.
                    this.output[outStart + j] = this.excitation[excStart + j];
                }

                if (this.postFilterEnabled) {
                    // Comb filtering at the decoded lag uses this sub-frame's pitch gains and runs
                    // only with the post-filter on.
                    if (this.modes[this.mode].combGain > 0) {
                        this.filter.combFilter(this.excitation, excStart, this.output, outStart, this.subLen, pitchVal, pitchGains, this.modes[this.mode].combGain);
                    }
                }
                // The two stages share filterState, the first at offset order and the second at
                // offset 0; the plain path instead zeroes the upper half and runs lattice
                // synthesis in place.
                if (this.postFilterEnabled) {
                    this.filter.filterWithMemory(this.output, outStart, this.smoothB, this.smoothA, this.subLen, this.order, this.filterState, this.order);
                    this.filter.filterWithMemory(this.output, outStart, this.smoothC, this.lpcScratch, this.subLen, this.order, this.filterState, 0);
                } else {
                    for (int j = 0; j < this.order; j++) {
                        this.filterState[this.order + j] = 0;
                    }
                    this.filter.runLatticeForward(this.output, outStart, this.lpcScratch, this.output, outStart, this.subLen, this.order, this.filterState);
                }
            }

            out[0] = this.output[this.outOffset] + this.feedback * this.lastSample;
            for (int i = 1; i < this.frameSize; i++) {
                out[i] = this.output[this.outOffset + i] + this.feedback * out[i - 1];
            }
            this.lastSample = out[this.frameSize - 1];

            /* The next frame will not be a "reset" frame */
            for (int i = 0; i < this.order; i++) {
                // Keeps these LSPs as the starting point for the next frame's interpolation.
                this.prevLsp[i] = this.lsp[i];
            }
            this.reset = 0;

            this.lostFrames = 0;
            this.lag = nextPitch;
            // A quarter of the summed scores, which is their mean when there are four sub-frames.
            this.smoothedEnergy = 0.25f * totalEnergy;
            // The same value enters the three-entry ring that concealFrame reads.
            this.energyHistory[this.energyIndex++] = this.smoothedEnergy;
            if (this.energyIndex > 2) {
                this.energyIndex = 0;
            }
            this.lastGain = gain;
            return 0;
        }
    }

    /**
     * Always returns 0. The factor fact blends a repetition of excitation from lag samples back
     * with noise, and it shrinks as the run of losses grows.
     */
    public int concealFrame(float[] out) {
        // For n earlier consecutive losses this is exp(-0.04·n²): 1 for the first loss, about 0.96
        // next, 0.37 at n = 5 and 0.02 at n = 10.
        float prevLost = (float) Math.exp(-0.04 * this.lostFrames * this.lostFrames);
        // Median of the last three values
        float fact = (this.energyHistory[0] < this.energyHistory[1]) ? (this.energyHistory[1] < this.energyHistory[2] ? this.energyHistory[1] : (this.energyHistory[0] < this.energyHistory[2] ? this.energyHistory[2] : this.energyHistory[0])) : (this.energyHistory[2] < this.energyHistory[1] ? this.energyHistory[1] : (this.energyHistory[2] < this.energyHistory[0] ? this.energyHistory[2] : this.energyHistory[0]));
        // smoothedEnergy can only fall to the median, never rise; fact is then capped at 0.95 and
        // multiplied by prevLost, e.g. 0.95 × 0.96 ≈ 0.91 on the second loss.
        if (fact < this.smoothedEnergy) {
            this.smoothedEnergy = fact;
        }
        fact = this.smoothedEnergy;
        if (fact > 0.95f) {
            fact = 0.95f;
        }
        fact *= prevLost;

        /* Shift all buffers by one frame */
        System.arraycopy(this.output, this.frameSize, this.output, 0, this.bufferSize - this.frameSize);
        System.arraycopy(this.excitation, this.frameSize, this.excitation, 0, this.bufferSize - this.frameSize);

        for (int i = 0; i < this.subframes; i++) {
            int outStart = this.outOffset + i * this.subLen;/* indices for subframe */
            int excStart = this.excOffset + i * this.subLen;

            /* Update filter even in PLC mode */
            if (this.postFilterEnabled) {
                float bandwidth = 0.9f;
                float lowExp;
                float highExp;
                // A mode with no table entry uses 0.7 for both factors; lpcScratch still holds the
                // last decoded sub-frame's LPC.
                if (this.modes[this.mode] != null) {
                    lowExp = this.modes[this.mode].smoothLow;
                    highExp = this.modes[this.mode].smoothHigh;
                } else {
                    lowExp = highExp = 0.7f;
                }
                float lowQuot = 1 - bandwidth * lowExp;
                float highQuot = 1 - bandwidth * highExp;
                float invRatio = (1 - lowQuot / highQuot) / bandwidth;
                /* Compute lowpass and highpass filters */
                this.filter.scalePowers(lowExp, this.lpcScratch, this.smoothA, this.order);
                this.filter.scalePowers(highExp, this.lpcScratch, this.smoothB, this.order);
                this.filter.scalePowers(invRatio, this.lpcScratch, this.smoothC, this.order);
            }

            /* Excitation: repeated pitch period plus white noise */
            float gain = 0;
            // RMS of the residual from the last decoded frame; residual is not changed here, so
            // every sub-frame gets the same value.
            for (int j = 0; j < this.frameSize; j++) {
                gain += this.residual[j] * this.residual[j];
            }
            gain = (float) Math.sqrt(gain / this.frameSize);
            for (int k = 0; k < this.subLen; k++) {
                // Reads lag samples back, so excOffset must be at least lag; noise is weighted by
                // sqrt(1 - fact), so strongly repeated history gets little noise, and prevLost
                // fades the noise further.
                this.excitation[excStart + k] = fact * this.excitation[excStart + k - this.lag] + prevLost * (float) Math.sqrt(1 - fact) * 3 * gain * (this.random.nextFloat() - 0.5f);
            }

            /* Final signal synthesis from excitation */
            for (int j = 0; j < this.subLen; j++) {
                this.output[outStart + j] = this.excitation[excStart + j];
            }
            if (this.postFilterEnabled) {
                this.filter.filterWithMemory(this.output, outStart, this.smoothB, this.smoothA, this.subLen, this.order, this.filterState, this.order);
                this.filter.filterWithMemory(this.output, outStart, this.smoothC, this.lpcScratch, this.subLen, this.order, this.filterState, 0);
            } else {
                for (int j = 0; j < this.order; j++) {
                    this.filterState[this.order + j] = 0;
                }
                this.filter.runLatticeForward(this.output, outStart, this.lpcScratch, this.output, outStart, this.subLen, this.order, this.filterState);
            }
        }

        // Same output feedback as decodeFrame, keeping lastSample continuous across concealed
        // frames.
        out[0] = this.output[this.outOffset] + this.feedback * this.lastSample;
        for (int i = 1; i < this.frameSize; i++) {
            out[i] = this.output[this.outOffset + i] + this.feedback * out[i - 1];
        }
        this.lastSample = out[this.frameSize - 1];

        // Leaving lostFrames nonzero makes the next good frame damp filter memory and skip LSP
        // interpolation.
        this.reset = 0;
        this.lostFrames++;
        // Storing fact lowers the median on repeated losses, so the repetition keeps fading.
        this.energyHistory[this.energyIndex++] = fact;
        if (this.energyIndex > 2) {
            this.energyIndex = 0;
        }
        return 0;
    }
}
