package unnamed;

public class DitherProcessor extends AudioStage {

	/**
	 * Note that data gets trashed by this filter
	 */
	public final void processBlock(float[] data, float prevData[], float[] coeffs,
			float[] decay, int trainingBlockSize, int totalBlockSize,
			float[] dataOut, int outputOffset, float[] noise, BitStream lengths,
			int channels) {
		// The filter output is added to dataOut rather than stored, so dataOut must already hold
		// valid values.
		float[] dithered = new float[totalBlockSize];
		AdaptiveFilter.analyzeLattice(data, 0, prevData, coeffs, decay,
				dithered, totalBlockSize, trainingBlockSize);
		for(int i = 0; i < totalBlockSize; i++)
			dataOut[outputOffset + i] += dithered[i];
		for(int i = 0; i < totalBlockSize; i++)
			data[i] = 0;
	}

	public final void fill(float[] data, int offset, int length,
			BitStream fixedRateData) {
		for(int i = 0; i < length; i++)
			data[offset + i] += (float)(3.0 * (Math.random() - .5));
	}
}
