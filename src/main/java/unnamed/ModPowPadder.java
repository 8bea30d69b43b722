/*
 * Provides one static helper that raises a byte block to a power modulo a number and returns the
 * result at a fixed width.
 */
package unnamed;

import java.math.BigInteger;

public class ModPowPadder
{

    public ModPowPadder()
    {
    }

    // Computes data^exponent mod modulus as an unsigned big-endian array of exactly length bytes
    public static byte[] modPowPadded(BigInteger exponent, BigInteger modulus, byte data[], int length)
    {
        BigInteger value = new BigInteger(1, data);
        // toByteArray gives minimal two's complement, so the result may carry an extra leading
        // zero sign byte or be shorter than length.
        byte result[] = value.modPow(exponent, modulus).toByteArray();
        if(result.length == length)
            return result;
        byte padded[] = new byte[length];
        if(result.length > length)
        {
            // E.g. length 4 and a 5-byte result 00 80 01 02 03 just drops the zero; a nonzero
            // surplus byte means the value does not fit, so an exception is thrown.
            for(int j = 0; j < result.length - length; j++)
                if(result[j] != 0)
                    throw new IllegalArgumentException();

            System.arraycopy(result, result.length - length, padded, 0, length);
        } else
        {
            // Short results are right-aligned and zero-padded on the left.
            System.arraycopy(result, 0, padded, length - result.length, result.length);
        }
        return padded;
    }
}
