/*
 * Abstract base for pitch coding: subclasses implement quant and unquant against a BitStream. Two
 * static helpers are shared by all of them. dotProduct supplies every correlation and energy, and
 * selectBestLags uses it to rank a lag range, keeping the top candidates in descending order along
 * with clamped gains.
 */
package unnamed;

public abstract class PitchAnalyzer
{
    // dotProduct - Optimized dot product calculation with loop unrolling
    public static float dotProduct(float[] a, int aIdx, float[] b, int bIdx, int length)
    {
        // Four separate accumulators change the order of the additions, so the float result can
        // differ slightly from a plain loop. With length 6, the first loop covers elements 0 to 3
        // and the tail loop covers 4 and 5. A length of zero or less returns 0.
        float sum0 = 0.0f, sum1 = 0.0f, sum2 = 0.0f, sum3 = 0.0f;
        int i = 0;

        // Process 4 elements per iteration
        for (; i + 3 < length; i += 4)
        {
            sum0 += a[aIdx + i] * b[bIdx + i];
            sum1 += a[aIdx + i + 1] * b[bIdx + i + 1];
            sum2 += a[aIdx + i + 2] * b[bIdx + i + 2];
            sum3 += a[aIdx + i + 3] * b[bIdx + i + 3];
        }
        // The last length % 4 elements
        for (; i < length; i++)
            sum0 += a[aIdx + i] * b[bIdx + i];

        // Sum results
        float sum = sum0 + sum1 + sum2 + sum3;

        return sum;
    }

    public abstract int quant(
            float[] original,
            float[] signal,
            int signalOffset,
            float[] coeffs,
            float[] weights,
            float[] weights2,
            float[] exp,
            int expOffset,
            int start,
            int lpScale,
            float e,
            int order,
            int gamma,
            BitStream bits,
            float[] output,
            int outputOffset,
            float[] response,
            int complexity
    );

    public abstract int unquant(
            float[] exc,
            int offset,
            int start,
            float pitchGain,
            int length,
            float[] gains,
            BitStream bits,
            int lostFrames,
            int subframeOffset,
            float lastPitchGain
    );

    /**
     * gain is the number of candidates kept, so lags and lagGains need at least that many slots.
     * resamp is read from sIdx-maxLag-1 through sIdx+numLags-1.
     */
    public static void selectBestLags(
            float[] resamp,
            int sIdx,
            int minLag,
            int maxLag,
            int numLags,
            int[] lags,
            float[] lagGains,
            int gain)
    {
        float[] bestC;
        float[] e;
        float[] corr;
        float[] clagC;

        bestC = new float[gain];
        corr = new float[maxLag - minLag + 1];
        e = new float[maxLag - minLag + 2];
        clagC = new float[maxLag - minLag + 1];

        for (int i = 0; i < gain; i++)
        {
            // Starting at -1 lets any score, which is never negative while energies are
            // non-negative, beat an empty slot; lags left unfilled keep their old contents.
            bestC[i] = -1;
            lagGains[i] = 0;
        }

        e[0] = dotProduct(resamp, sIdx - minLag, resamp, sIdx - minLag, numLags);
        float energyC = dotProduct(resamp, sIdx, resamp, sIdx, numLags);

        // Each window energy is updated in one step from the previous one: it adds the sample
        // entering at the front and subtracts the one leaving at the end. So e[k] is the energy of
        // the window starting at sIdx-(minLag+k).
        for (int iLag = minLag; iLag <= maxLag; iLag++)
            e[iLag - minLag + 1] = e[iLag - minLag] + resamp[sIdx - (iLag) - 1] * resamp[sIdx - (iLag) - 1] -
                    resamp[sIdx - iLag + numLags - 1] * resamp[sIdx - iLag + numLags - 1];

        for (int iLag = minLag; iLag <= maxLag; iLag++)
        {
            corr[iLag - minLag] = 0;
            clagC[iLag - minLag] = 0;
        }

        for (int iLag = minLag; iLag <= maxLag; iLag++)
        {
            corr[iLag - minLag] = dotProduct(resamp, sIdx, resamp, sIdx - iLag, numLags);
            // The score is the squared correlation over energy; the +1 keeps an all-zero window
            // from dividing by zero.
            clagC[iLag - minLag] = corr[iLag - minLag] * corr[iLag - minLag] / (e[iLag - minLag] + 1);
        }

        for (int iLag = minLag; iLag <= maxLag; iLag++)
        {
            // Only a lag scoring above the current last entry gets a gain and an insertion.
            if (clagC[iLag - minLag] > bestC[gain - 1])
            {
                float gain1C, gain2C;

                gain1C = corr[iLag - minLag] / (e[iLag - minLag] + 10);
                // The gain is clamped to the range 0 to gain1C. A negative correlation makes
                // gain1C negative, so the clamp first sets the gain to gain1C and then to 0.
                gain2C = (float) Math.sqrt(gain1C * corr[iLag - minLag] / (energyC + 10));

                if (gain2C > gain1C) gain2C = gain1C;
                if (gain2C < 0) gain2C = 0f;

                for (int k = 0; k < gain; k++)
                {
                    if (clagC[iLag - minLag] > bestC[k])
                    {
                        // Later entries shift down one slot and the last one drops off. Because
                        // the test is strictly greater, an earlier lag stays ahead of a later one
                        // with an equal score.
                        for (int i = gain - 1; i > k; i--)
                        {
                            bestC[i] = bestC[i - 1];
                            lags[i] = lags[i - 1];
                            lagGains[i] = lagGains[i - 1];
                        }

                        bestC[k] = clagC[iLag - minLag];
                        lags[k] = iLag;
                        lagGains[k] = gain2C;
                        break;
                    }
                }
            }
        }
    }
}
