package unnamed;

import org.xiph.speex.Codebook;

/**
 * The LSP codebooks, 64 codewords each, in 1/256 radian units: those the speech library makes
 * public. STAGE1 to STAGE5 serve LineSpectrumEncoder, tableM/N/P the lower-rate ResidualCoder.
 */
public class CodebookTables {
    /** All 10 LSPs. */
    public static final int[] STAGE1 = Codebook.cdbk_nb;
    /** LSPs 0 to 4, then their finer stage. */
    public static final int[] STAGE2 = Codebook.cdbk_nb_low1;
    public static final int[] STAGE3 = Codebook.cdbk_nb_low2;
    /** LSPs 5 to 9, then their finer stage. */
    public static final int[] STAGE4 = Codebook.cdbk_nb_high1;
    public static final int[] STAGE5 = Codebook.cdbk_nb_high2;
    public static final int[] tableM = STAGE1;
    public static final int[] tableN = STAGE2;
    public static final int[] tableP = STAGE4;
}
