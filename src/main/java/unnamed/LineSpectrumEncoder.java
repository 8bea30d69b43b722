package unnamed;

import org.xiph.speex.Codebook;

/**
* Encodes line spectrum pairs (LSP).
*/
public class LineSpectrumEncoder extends Encoder {

  /**
   * Encodes the values with weighted vector quantization and leaves the
   * quantization error in temp.
   * Each value gets a higher weight the closer it is to its neighbours.
   */
  public final void encodeWeighted(
      float[] input,
      float[] temp,
      int size,
      BitStream output) {
    // Fixed at 20 entries, so size must not exceed 20; the stage calls below also index entries up
    // to 9 directly.
    float[] weight = new float[20];

    // Copy input to temp.
    for (int i = 0; i < size; i++)
      temp[i] = input[i];

    // Compute weights
    weight[0] = 1f / (temp[1] - temp[0]);
    // The edge values use a plain inverse distance, while inner values use the squared inverse of
    // the distance plus 0.15.
    weight[size - 1] = 1f / (temp[size - 1] - temp[size - 2]);
    for (int i = 1; i < size - 1; i++) {
      // The 0.15 offset keeps the divisor positive for close or equal neighbours; for example a
      // gap of 0.05 gives 1 / (0.2 * 0.2) = 25.
      float lowd = (0.15f + temp[i] - temp[i - 1]);
      float highd = (0.15f + temp[i + 1] - temp[i]);
      lowd = 1f / (lowd * lowd);
      highd = 1f / (highd * highd);
      weight[i] = lowd > highd ? lowd : highd;
    }

    // Subtract the grid
    for (int i = 0; i < size; i++) {
      // The grid rises by 0.25 per index, for example 0.25, 0.5, 0.75, so only the offset from it
      // is quantized.
      temp[i] -= 0.25 * i + 0.25;
    }

    // Quantize the difference to the grid in stages.
    for (int i = 0; i < size; i++) {
      // The scale grows by 256, then 2, then 2 again, 1024 in all per value, which the factor
      // 0.00097656 (about 1/1024) at the end undoes.
      temp[i] *= 256;
    }
    output.writeBits(quantize(temp, 0, Codebook.cdbk_nb, 64, size), 6);
    for (int i = 0; i < size; i++) {
      temp[i] *= 2;
    }
    output.writeBits(
        quantize(temp, 0, weight, 0, Codebook.cdbk_nb_low1, 64,
            5), 6);
    // Only the first five values are doubled before stage 3; the last five are doubled later, just
    // before stage 5.
    for (int i = 0; i < 5; i++) {
      temp[i] *= 2;
    }
    output.writeBits(
        quantize(temp, 0, weight, 0, Codebook.cdbk_nb_low2, 64,
            5), 6);
    output.writeBits(
        quantize(temp, 5, weight, 5, Codebook.cdbk_nb_high1, 64,
            5), 6);
    for (int i = 5; i < 10; i++) {
      temp[i] *= 2;
    }
    output.writeBits(
        quantize(temp, 5, weight, 5, Codebook.cdbk_nb_high2, 64,
            5), 6);

    // Restore scale.
    for (int i = 0; i < size; i++) {
      temp[i] *= 0.00097656;
    }
    for (int i = 0; i < size; i++) {
      // The result left in temp is the quantization error, input minus the reconstructed value.
      temp[i] = input[i] - temp[i];
    }
  }

  /**
   * Fills lsp with the grid values and adds the codewords of the five stages read from bits.
   */
  public final void decode(float[] lsp, int size, BitStream bits) {
    // Fill with the grid
    for (int i = 0; i < size; i++)
      lsp[i] = 0.25f * i + 0.25f;

    // Add the stages
    decodeStage(lsp, Codebook.cdbk_nb, bits, 0.0039062f, 10, 0);
    decodeStage(lsp, Codebook.cdbk_nb_low1, bits, 0.0019531f, 5, 0);
    decodeStage(lsp, Codebook.cdbk_nb_low2, bits, 0.00097656f, 5, 0);
    decodeStage(lsp, Codebook.cdbk_nb_high1, bits, 0.0019531f, 5, 5);
    decodeStage(lsp, Codebook.cdbk_nb_high2, bits, 0.00097656f, 5, 5);
  }

}
