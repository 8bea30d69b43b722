/*
 * Holds a piece's three 24-bit masks, its id and two index fields, and remaps mask bits through
 * rotateTable; PatternMatcher chains such remaps to build rotated and flipped copies.
 */
package unnamed;

public class Orientation
{
	public Orientation(short id, long a, long b, long c, short rotIndex, short flipIndex)
	{
		this.maskA = a;
		this.maskB = b;
		this.maskC = c;
		this.id = id;
		this.rotIndex = rotIndex;
		this.flipIndex = flipIndex;
	}

	// moves each of the 24 low bits to the position given by rotateTable
	public long permuteBits(long bits)
	{
		long result = 0L;
		for (int i = 0; i < 24; i++)
		{
			// Example: with bits = 1, bit 0 goes to bit 4, since rotateTable[0] is 4; bits above
			// the 24th are ignored.
			if ((bits & 1L) > 0L)
				result |= 1 << rotateTable[i];
			bits >>= 1;
		}

		return result;
	}

	public long maskA;
	public long maskB;
	public long maskC;
	public short id;
	public short rotIndex;
	public short flipIndex;
	public static final short rotateTable[] = {
		4, 9, 13, 18, 23, 3, 8, 12, 17, 22, 
		2, 7, 16, 21, 1, 6, 11, 15, 20, 0, 
		5, 10, 14, 19
	};
	public static final short flipTable[] = {
		4, 3, 2, 1, 0, 9, 8, 7, 6, 5, 
		13, 12, 11, 10, 18, 17, 16, 15, 14, 23, 
		22, 21, 20, 19
	};
}
