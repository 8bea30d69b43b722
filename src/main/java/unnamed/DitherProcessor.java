/*
 * Lattice-filters a block of samples into an output buffer and adds random noise on decoding,
 * within the codebook search interface. quant runs data through AdaptiveFilter.analyzeLattice,
 * adds the result into dataOut starting at outputOffset, then zeroes the first length entries of
 * data. unquant adds noise to a span of data.
 */
package unnamed;

import org.xiph.speex.Bits;
import org.xiph.speex.CbSearch;

public class DitherProcessor extends CbSearch {

	/**
	 * Note that data gets trashed by this filter
	 */
	public final void quant(float[] data, float num[], float[] den,
			float[] coef, int order, int length,
			float[] dataOut, int outputOffset, float[] noise, Bits bits,
			int complexity) {
		float[] filtered = new float[length];
		AdaptiveFilter.analyzeLattice(data, 0, num, den, coef,
				filtered, length, order);
		for(int i = 0; i < length; i++)
			dataOut[outputOffset + i] += filtered[i];
		for(int i = 0; i < length; i++)
			data[i] = 0;
	}

	public final void unquant(float[] data, int offset, int length,
			Bits bits) {
		for(int i = 0; i < length; i++)
			data[offset + i] += (float)(3.0 * (Math.random() - .5));
	}
}
