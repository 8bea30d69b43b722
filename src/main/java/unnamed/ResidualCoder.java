/*
 * Quantizes a vector of frequency values into three 6-bit indices from Speex narrowband codebooks,
 * and decodes such indices back. Both sides start from the baseline 0.25*i+0.25. The encoder
 * subtracts that baseline and scales by 256 for the full first stage, then by a further 2 for the
 * weighted low and high halves. decode adds the stages back in that order, with scales of about
 * 1/256 and 1/512.
 */
package unnamed;

import org.xiph.speex.Codebook;

public class ResidualCoder extends Encoder {
    public final void encodeResidual(
        float[] frequencies, float[] workspace, int freqCount,
        BitStream dest
    ) {
        final float delta = 0.15f;
        float[] weight = new float[5 * 4];

        for (int i = 0; i < freqCount; i++) {
            workspace[i] = frequencies[i];
        }

        weight[0] = 1f / (workspace[1] - workspace[0]);
        weight[freqCount-1] = 1f / (
            workspace[freqCount-1] - workspace[freqCount-2]
        );
        // Each inner value is weighted by its closer neighbor: gaps of 0.35 and 0.85 give 1/0.5² =
        // 4 and 1/1.0² = 1, so the weight is 4.
        for (int i = 1; i < freqCount - 1; i++) {
            float left = 1f / ((delta + workspace[i] - workspace[i - 1])
                               * (delta + workspace[i] - workspace[i - 1]));
            float right = 1f / ((delta + workspace[i + 1] - workspace[i])
                                * (delta + workspace[i + 1] - workspace[i]));
            weight[i] = (left > right ? left : right);
        }

        for (int i = 0; i < freqCount; i++) {
            workspace[i] = (float)(workspace[i] - (0.25 * i + 0.25));
        }
        for (int i = 0; i < freqCount; i++) {
            workspace[i] *= 256f;
        }
        dest.writeBits(
            quantize(workspace, 0, Codebook.cdbk_nb, 64, freqCount),
            6
        );

        for (int i = 0; i < freqCount; i++) {
            workspace[i] *= 2;
        }
        dest.writeBits(
            quantize(workspace, 0, weight, 0, Codebook.cdbk_nb_low1, 64, 5),
            6
        );
        dest.writeBits(
            quantize(workspace, 5, weight, 5, Codebook.cdbk_nb_high1, 64, 5),
            6
        );

        // 0.0019531 is about 1/512, undoing the combined scaling by 256 and 2.
        for (int i = 0; i < freqCount; i++) {
            workspace[i] = (float)(workspace[i] * 0.0019531);
        }

        // Leaves in workspace the input minus the rescaled vector.
        for (int i = 0; i < freqCount; i++) {
            workspace[i] = frequencies[i] - workspace[i];
        }
    }

    public final void decode(float[] frequencies, int freqCount, BitStream bits) {
        for (int i = 0; i < freqCount; i++) {
            frequencies[i] = 0.25f * i + 0.25f;
        }

        decodeStage(frequencies, Codebook.cdbk_nb, bits, 0.0039062F, 10, 0);
        decodeStage(frequencies, Codebook.cdbk_nb_low1, bits, 0.0019531F, 5, 0);
        decodeStage(frequencies, Codebook.cdbk_nb_high1, bits, 0.0019531F, 5, 5);
    }
}
