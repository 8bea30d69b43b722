package unnamed;

import org.xiph.speex.NbCodec;

/**
 * The state of the narrowband speech codec that SpeechDecoder runs on: frame and sub-frame sizes,
 * the excitation and output buffers, LSP and filter memories, and the per-mode table. The mode
 * table, pitch range, emphasis and gain corrections are those of the speech library's narrowband
 * codec, so the decoder reads what the library's encoder (NbEncoder) writes.
 */
public class BaseTable {

    /** Frame length in samples (160, 20 ms at 8000 Hz). */
    public int frameSize;
    /** Sub-frame length in samples (40). */
    public int subLen;
    /** Sub-frames per frame. */
    public int subframes;
    /** LPC order (10). */
    public int order;
    public int bufferSize;
    /** Start of the current frame in excitation and output. */
    public int excOffset;
    public int outOffset;
    public float[] excitation;
    public float[] output;
    /** The innovation of the current frame. */
    public float[] residual;
    /** Current, previous and interpolated LSPs. */
    public float[] lsp;
    public float[] prevLsp;
    public float[] interpLsp;
    /** LPC coefficients of the current sub-frame, the post-filter polynomials, and the comfort-noise filter. */
    public float[] lpcScratch;
    public float[] smoothA;
    public float[] smoothB;
    public float[] smoothC;
    public float[] noiseFilter;
    /** Two filter memories, at offsets 0 and order. */
    public float[] filterState;
    public float[] gainSum;
    /** Log gain corrections of the sub-frames, for 1 and 3 correction bits. */
    public float[] gainTable1;
    public float[] gainTable3;
    /** Pitch lag range. */
    public int minLag;
    public int maxLag;
    /** De-emphasis factor, equal to the encoder's pre-emphasis. */
    public float feedback;
    public float lastSample;
    public float prevExc;
    public float prevRes;
    public float dcMean;
    public int mode;
    /** 1 when the next frame must not interpolate from the previous LSPs. */
    public int reset;
    public int transientMode;
    public int phase;
    /** Indexed by the 4-bit mode; a null entry is the comfort-noise mode. */
    public ModeParams[] modes;
    public AdaptiveFilter filter = new AdaptiveFilter();
    public PolynomialRoots roots = new PolynomialRoots();

    /**
     * Sets the sizes and allocates the buffers. The current frame sits where the library's codec
     * puts it, half a frame before the end of the buffer.
     */
    public void init(int frameSize, int subLen, int order, int bufferSize) {
        this.frameSize = frameSize;
        this.subLen = subLen;
        // 160 / 40 = 4. A frame size that is not a multiple of subLen drops the remainder.
        this.subframes = frameSize / subLen;
        this.order = order;
        this.bufferSize = bufferSize;
        // With the defaults, 640 - 240 = 400. The frame spans samples 400 to 559, and 80 samples
        // follow it.
        excOffset = outOffset = bufferSize - frameSize * 3 / 2;
        excitation = new float[bufferSize];
        output = new float[bufferSize];
        residual = new float[frameSize];
        lsp = new float[order];
        prevLsp = new float[order];
        interpLsp = new float[order];
        lpcScratch = new float[order + 1];
        smoothA = new float[order + 1];
        smoothB = new float[order + 1];
        smoothC = new float[order + 1];
        noiseFilter = new float[order + 1];
        // Two memories of order floats each.
        filterState = new float[2 * order];
        gainSum = new float[subframes];
        // These are the library's own arrays, assigned and not copied, so writing into them
        // changes the library's tables.
        gainTable1 = NbCodec.exc_gain_quant_scal1;
        gainTable3 = NbCodec.exc_gain_quant_scal3;
        lastSample = prevExc = prevRes = dcMean = 0;
        mode = transientMode = phase = 0;
        // Makes the first frame skip interpolation from the zeroed previous LSPs.
        reset = 1;
        // Runs last, after the sizes and buffers are set. It fills minLag, maxLag, feedback and
        // modes.
        new Library().configure(this);
    }

    /** Sets the decoder up for 8000 Hz narrowband speech. */
    public void init() {
        init(160, 40, 10, 640);
    }

    /** Samples per decoded frame. */
    public int getFrameSize() {
        return frameSize;
    }

    /** The library's narrowband codec, read for its mode table, pitch range and emphasis. */
    private static class Library extends NbCodec {
        void configure(BaseTable table) {
            // Must run before min_pitch, max_pitch, preemph and submodes are read.
            nbinit();
            table.minLag = min_pitch;
            table.maxLag = max_pitch;
            table.feedback = preemph;
            table.modes = new ModeParams[submodes.length];
            for (int i = 0; i < submodes.length; i++) {
                // Null entries stay null and mark the comfort-noise mode.
                if (submodes[i] != null)
                    table.modes[i] = new ModeParams(submodes[i]);
            }
        }
    }
}
