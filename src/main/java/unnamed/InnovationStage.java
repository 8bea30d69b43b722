package unnamed;

import org.xiph.speex.CbSearch;

/**
 * An innovation stage that hands on to one of the speech library's shape codebooks.
 */
public class InnovationStage extends AudioStage {
    private final CbSearch codebook;

    public InnovationStage(CbSearch codebook) {
        this.codebook = codebook;
    }

    public void fill(float[] buf, int off, int len, BitStream bits) {
        codebook.unquant(buf, off, len, bits);
    }
}
