package unnamed;

/**
 * Base of the LSP quantizers: multi-stage vector quantization against the speech library's LSP
 * codebooks (Codebook, 64 codewords each). Codebook entries are in 1/256 radian steps scaled per
 * stage.
 */
public abstract class Encoder {

    /** Reads order quantized LSPs from bits into lsp. */
    public abstract void decode(float[] lsp, int order, BitStream bits);

    /**
     * Returns the index of the codeword nearest to x[off..off+nbDim) and subtracts that codeword
     * from x, leaving the error for the next stage.
     */
    public static int quantize(float[] x, int off, int[] cb, int nbVec, int nbDim) {
        return quantize(x, off, null, 0, cb, nbVec, nbDim);
    }

    /** As above, with the squared distance of each value weighted by w[wOff + j]. */
    public static int quantize(float[] x, int off, float[] w, int wOff, int[] cb, int nbVec,
            int nbDim) {
        // The first codeword is always taken (i == 0), so the starting 0 never wins by itself.
        float bestDist = 0;
        int best = 0;
        for (int i = 0; i < nbVec; i++) {
            float dist = 0;
            for (int j = 0; j < nbDim; j++) {
                float d = x[off + j] - cb[i * nbDim + j];
                // A null w weights every dimension by 1.
                dist += (w == null ? 1 : w[wOff + j]) * d * d;
            }
            // Only a strictly smaller distance replaces the best, so ties keep the lower index.
            if (i == 0 || dist < bestDist) {
                bestDist = dist;
                best = i;
            }
        }
        // The chosen codeword is taken away, so x holds the residual for the next stage.
        for (int j = 0; j < nbDim; j++)
            x[off + j] -= cb[best * nbDim + j];
        return best;
    }

    /** Reads a 6-bit codeword index and adds scale times that codeword to lsp[off..off+dim). */
    public static void decodeStage(float[] lsp, int[] cb, BitStream bits, float scale, int dim,
            int off) {
        // Six bits give an index from 0 to 63, one for each of the 64 codewords.
        int id = bits.readBits(6);
        for (int i = 0; i < dim; i++)
            lsp[off + i] += scale * cb[id * dim + i];
    }
}
