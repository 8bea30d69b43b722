/*
 * Holds gain and decay factors, with mix and tone fixed at 1, and parse fills the first two from a
 * bit stream.
 */
package unnamed;

public class FeedbackParams
{

    public FeedbackParams()
    {
        gain = 1.0F;
        decay = 0.5F;
        mix = 1.0F;
        tone = 1.0F;
    }

    public int parse(BitStream bitstream)
    {
        float sign = 1.0F;
        if(bitstream.readBits(1) != 0)
            sign = -1F;
        // A sign bit and a 5-bit step n give gain = exp(±0.25 n): n = 4 yields about 2.718 or
        // 0.368.
        gain = (float)Math.exp(0.25D * sign * bitstream.readBits(5));
        int i = bitstream.readBits(2);
        decay = DECAY_STEPS[i];
        return 0;
    }

    public static final float DECAY_STEPS[] = {
        0.25F, 0.315F, 0.397F, 0.5F
    };
    private float gain;
    private float decay;
    private float mix;
    private float tone;

}
