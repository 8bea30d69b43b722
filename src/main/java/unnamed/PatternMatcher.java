/*
 * Matches a neighbourhood, loaded by setOrigin and then addCell, against tables whose rows give an
 * id and three bitmasks: cells that must hold 1, cells that must hold 2, and cells that hold
 * anything else, with 1 and 2 allowed to swap. A match call leaves slot indices and a layout type,
 * which the getSlot*Position methods turn into points around the origin. matchPattern8 resumes
 * across calls, and the constructor fills entries with rotated and flipped Orientation copies.
 */
package unnamed;

import java.awt.Point;
import java.util.Vector;

public class PatternMatcher
{
	/**
	 * Layout 0 adds a neighbour delta. Layout 3 counts slot row-major back from (baseX+2,
	 * baseY+2), so slot 6 gives (baseX+1, baseY+1). Other layouts split slot into the column and
	 * row of a 4-wide grid and rotate it by variant.
	 */
	public Point getSlotPosition()
	{
		if (layoutType == 0)
		{
			int dx = dxTable[slot];
			int dy = dyTable[slot];
			return new Point(baseX + dx, baseY + dy);
		}
		if (layoutType == 3)
			return new Point((baseX + 2) - slot % 5, (baseY + 2) - slot / 5);
		int col = slot % 4;
		int row = slot / 4;
		return rotatePoint(baseX, baseY, col, row, variant);
	}

	/**
	 * Each rotation turns (col, row) a quarter turn: col 1, row 5 gives offsets (5,1), (-1,5),
	 * (-5,-1) and (1,-5) for rotations 0 to 3. Any other rotation returns the base point.
	 */
	public Point rotatePoint(int x, int y, int col, int row, int rotation)
	{
		int dx;
		int dy;
		switch (rotation)
		{
		case 0:
			dx = row;
			dy = col;
			break;

		case 1:
			dx = -col;
			dy = row;
			break;

		case 2:
			dx = -row;
			dy = -col;
			break;

		case 3:
			dx = col;
			dy = -row;
			break;

		default:
			dx = 0;
			dy = 0;
			break;
		}
		return new Point(x + dx, y + dy);
	}

	public Point getSlot2Position()
	{
		if (layoutType == 0)
		{
			int dx = dxTable[slot2];
			int dy = dyTable[slot2];
			return new Point(baseX + dx, baseY + dy);
		}
		if (layoutType == 3)
			return new Point((baseX + 2) - slot2 % 5, (baseY + 2) - slot2 / 5);
		int col = slot2 % 4;
		int row = slot2 / 4;
		return rotatePoint(baseX, baseY, col, row, variant);
	}

	public Point getSlot3Position()
	{
		if (layoutType == 0)
		{
			int dx = dxTable[slot3];
			int dy = dyTable[slot3];
			return new Point(baseX + dx, baseY + dy);
		}
		// Layout 3 puts the third slot at the origin, ignoring slot3.
		if (layoutType == 3)
			return new Point(baseX, baseY);
		int col = slot3 % 4;
		int row = slot3 / 4;
		return rotatePoint(baseX, baseY, col, row, variant);
	}

	/**
	 * Slot fields are written before each test, so after a -1 they hold the last row's values.
	 */
	public int matchPattern32(int rotation)
	{
		int id = 0;
		layoutType = 1;
		variant = rotation;
		int bits1 = 0;
		int bits2 = 0;
		int bitsOther = 0;
		// pack the 32 cells into one bitmask per cell value
		for (int l = 0; l < 32; l++)
		{
			// cells[0] ends in bit 31 and cells[31] in bit 0; each bit goes to exactly one of the
			// three masks.
			int cell = cells[l];
			bits1 <<= 1;
			bits2 <<= 1;
			bitsOther <<= 1;
			if (cell == 1)
				bits1 |= 1;
			else
			if (cell == 2)
				bits2 |= 1;
			else
				bitsOther |= 1;
		}

		// a pattern matches with either colour assignment
		for (int idx = 0; idx < patterns32.length; idx++)
		{
			int patA = patterns32[idx][1];
			int patB = patterns32[idx][2];
			int patC = patterns32[idx][3];
			int full = patA | patB | patC;
			slot = patterns32[idx][4];
			slot2 = patterns32[idx][5];
			id = patterns32[idx][0];
			// matched equals full only when every pattern bit sits on a cell of the required kind;
			// cells outside full are ignored. Example: patA bit 5 requires cells[26] to be 1 here,
			// or 2 in the swapped test.
			int matched = bits1 & patA | bits2 & patB | bitsOther & patC;
			if (matched == full)
				return id;
			matched = bits1 & patB | bits2 & patA | bitsOther & patC;
			if (matched == full)
				return id;
		}

		return -1;
	}

	public int matchPattern25()
	{
		int id = 0;
		layoutType = 3;
		int bits1 = 0;
		int bits2 = 0;
		int bitsOther = 0;
		for (int l = 0; l < 25; l++)
		{
			int cell = cells[l];
			bits1 <<= 1;
			bits2 <<= 1;
			bitsOther <<= 1;
			if (cell == 1)
				bits1 |= 1;
			else
			if (cell == 2)
				bits2 |= 1;
			else
				bitsOther |= 1;
		}

		for (int idx = 0; idx < patterns25.length; idx++)
		{
			int patA = patterns25[idx][1];
			int patB = patterns25[idx][2];
			int patC = patterns25[idx][3];
			int full = patA | patB | patC;
			slot = patterns25[idx][4];
			slot2 = patterns25[idx][5];
			slot3 = patterns25[idx][6];
			id = patterns25[idx][0];
			int matched = bits1 & patA | bits2 & patB | bitsOther & patC;
			if (matched == full)
				return id;
			matched = bits1 & patB | bits2 & patA | bitsOther & patC;
			if (matched == full)
				return id;
		}

		return -1;
	}

	/**
	 * Uses only the eight neighbours of index 12 in a 5-wide grid, listed by cellIndices in the
	 * same order as dxTable and dyTable. Any i other than 0 or above 1000 resumes after the
	 * previous match.
	 */
	public int matchPattern8(int i)
	{
		layoutType = 0;
		short bits1 = 0;
		short bits2 = 0;
		short bitsOther = 0;
		// restart the table scan on a fresh request
		if (i == 0 || i > 1000)
			tableIndex = 0;
		for (int l = 0; l < 8; l++)
		{
			int padding = 0;
			bits1 <<= 1;
			bits2 <<= 1;
			bitsOther <<= 1;
			if (padding == 1)
				bits1 |= 1;
			else
			if (padding == 2)
				bits2 |= 1;
			else
				bitsOther |= 1;
			if (l == 0 || l == 4 || l == 3 || l == 5)
			{
				bits1 <<= 1;
				bits2 <<= 1;
				bitsOther <<= 1;
			}
			int cell = cells[cellIndices[l]];
			if (cell == 1)
				bits1 |= 1;
			else
			if (cell == 2)
				bits2 |= 1;
			else
				bitsOther |= 1;
		}

		// Forcing bit 5 into the other-kind mask makes a pattern C bit there always met.
		short bitsOtherMarked = (short)(bitsOther | 32);
		// continue scanning after the last returned entry
		for (int idx = tableIndex; idx < pieceTable.length; idx++)
		{
			short patA = pieceTable[idx][1];
			short patB = pieceTable[idx][2];
			short patC = pieceTable[idx][3];
			short full = (short)(patA | patB | patC);
			slot = pieceTable[idx][4];
			slot2 = pieceTable[idx][5];
			slot3 = pieceTable[idx][6];
			short id = pieceTable[idx][0];
			// Advancing before the test makes the next resuming call start after a returned row.
			// Once the table is exhausted, resuming calls return -1 until a reset.
			tableIndex = idx + 1;
			int matched = bits1 & patA | bits2 & patB | bitsOtherMarked & patC;
			if (matched == full)
				return id;
			matched = bits1 & patB | bits2 & patA | bitsOtherMarked & patC;
			if (matched == full)
				return id;
		}

		return -1;
	}

	public void setOrigin(int x, int y)
	{
		baseX = x;
		baseY = y;
		cursor = 0;
	}

	public void addCell(int value)
	{
		cells[cursor++] = value;
	}

	/**
	 * With one records row, entries ends up holding eight Orientation objects.
	 */
	public PatternMatcher()
	{
		cells = new int[32];
		cursor = 0;
		tableSize = pieceTable.length;
		entries = new Vector(100);
		for (short id = 0; id < records.length; id++)
			addOrientations(new Orientation(id, records[id][0], records[id][1], records[id][2], (short)records[id][3], (short)records[id][4]), 1);

	}

	/**
	 * Appends the orientation and three quarter-turns, then applies rotateCounterClockwise to the
	 * state after the fourth turn and repeats, so eight entries share one id.
	 */
	public void addOrientations(Orientation orientation, int i)
	{
		for (int j = 0; j < 2; j++)
		{
			for (int k = 0; k < 4; k++)
			{
				entries.addElement(orientation);
				orientation = rotateClockwise(orientation);
			}

			orientation = rotateCounterClockwise(orientation);
		}

	}

	/**
	 * Index fields go through rotateTable too: rotIndex 7 becomes 12 and flipIndex 13 becomes 21.
	 */
	public Orientation rotateClockwise(Orientation orientation)
	{
		return new Orientation(orientation.id, orientation.permuteBits(orientation.maskA), orientation.permuteBits(orientation.maskB), orientation.permuteBits(orientation.maskC), Orientation.rotateTable[orientation.rotIndex], Orientation.rotateTable[orientation.flipIndex]);
	}

	/**
	 * Masks get the same rotateTable remap as in rotateClockwise; only the index fields use
	 * flipTable, so rotIndex 7 stays 7 and flipIndex 13 becomes 10.
	 */
	public Orientation rotateCounterClockwise(Orientation orientation)
	{
		return new Orientation(orientation.id, orientation.permuteBits(orientation.maskA), orientation.permuteBits(orientation.maskB), orientation.permuteBits(orientation.maskC), Orientation.flipTable[orientation.rotIndex], Orientation.flipTable[orientation.flipIndex]);
	}

	/**
	 * The high byte prints as one hex digit and the low byte as two, so 418 prints 1a2.
	 */
	public static void printWord(int value)
	{
		int high = value / 256;
		int low = value % 256;
		printHexByte(high, 1);
		printHexByte(low, 2);
	}

	public static void printHexWord(int value)
	{
		printHexByte(value / 256, 2);
		printHexByte(value % 256, 2);
	}

	/**
	 * Masks to the low byte; any digits value other than 2 prints only the low nibble, so 0x3c
	 * prints c.
	 */
	public static void printHexByte(int value, int digits)
	{
		value &= 0xff;
		int high = value / 16;
		int low = value % 16;
		if (digits == 2)
			System.out.print(hexDigits[high]);
		System.out.print(hexDigits[low]);
	}

	/**
	 * Indices from the last table row examined, read by the getSlot*Position methods.
	 */
	public int slot;
	public int slot2;
	public int slot3;
	public int baseX;
	public int baseY;
	public int variant;
	public int cells[];
	public int cursor;
	public int tableIndex;
	public static int tableSize;
	public Vector entries;
	/**
	 * Columns: maskA, maskB, maskC, rotIndex, flipIndex.
	 */
	public static final long records[][] = {
		{
			20704L, 256L, 101376L, 7L, 13L
		}
	};
	/**
	 * Columns: id, value-1 mask, value-2 mask, other mask, slot, slot2; patterns25 and pieceTable
	 * add slot3.
	 */
	public static final int patterns32[][] = {
		{
			11, 209716736, 2236416, 5031936, 8, 21
		}, {
			11, 4144, 4473856, 144144, 25, 12
		}
	};
	public static final int patterns25[][] = {
		{
			31, 12845440, 0, 208896, 6, 10, 0
		}, {
			32, 11552, 0, 4290, 11, 13, 0
		}
	};
	public static final short pieceTable[][] = {
		{
			1, 771, 0, 48, 1, 6, 4
		}, {
			1, 85, 0, 34, 3, 4, 6
		}, {
			9, 579, 0, 48, 3, 6, 0
		}, {
			9, 1554, 0, 96, 1, 4, 0
		}, {
			5, 1301, 0, 98, 5, 7, 0
		}, {
			5, 1301, 0, 608, 0, 2, 0
		}, {
			5, 1797, 0, 50, 1, 5, 0
		}, {
			5, 1287, 0, 36, 2, 7, 0
		}, {
			2, 531, 256, 1120, 1, 4, 0
		}, {
			2, 86, 1, 800, 3, 4, 0
		}, {
			2, 1602, 4, 49, 1, 6, 0
		}, {
			2, 848, 1024, 608, 3, 4, 0
		}, {
			2, 582, 1024, 304, 1, 6, 0
		}, {
			2, 83, 4, 800, 3, 4, 0
		}, {
			2, 786, 1, 100, 1, 6, 0
		}, {
			2, 1616, 256, 35, 3, 4, 0
		}, {
			14, 773, 1088, 50, 1, 7, 0
		}, {
			15, 1045, 768, 98, 5, 7, 0
		}, {
			16, 1286, 17, 608, 0, 5, 0
		}, {
			17, 1345, 6, 560, 0, 2, 0
		}, {
			18, 1541, 272, 98, 0, 5, 0
		}, {
			19, 1300, 3, 608, 0, 2, 0
		}, {
			20, 1283, 68, 560, 2, 7, 0
		}, {
			21, 325, 1536, 50, 5, 7, 0
		}, {
			22, 770, 1024, 113, 1, 6, 0
		}, {
			23, 81, 256, 550, 3, 4, 0
		}, {
			24, 518, 1, 1136, 1, 6, 0
		}, {
			25, 1104, 4, 802, 0, 4, 0
		}, {
			26, 1538, 256, 116, 0, 6, 0
		}, {
			27, 336, 1, 1570, 3, 4, 0
		}, {
			28, 515, 4, 368, 1, 6, 0
		}, {
			29, 84, 1024, 547, 3, 4, 0
		}, {
			3, 18, 0, 33, 4, 6, 7
		}, {
			3, 528, 0, 288, 1, 4, 2
		}, {
			6, 576, 1024, 51, 1, 3, 0
		}, {
			6, 528, 256, 102, 1, 4, 0
		}, {
			6, 18, 1, 1632, 4, 6, 0
		}, {
			6, 66, 4, 816, 3, 6, 0
		}, {
			7, 514, 0, 1365, 1, 6, 0
		}, {
			7, 80, 0, 1799, 3, 4, 0
		}
	};
	public static final char hexDigits[] = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 
		'a', 'b', 'c', 'd', 'e', 'f'
	};
	public static final int cellIndices[] = {
		6, 7, 8, 11, 13, 16, 17, 18
	};
	/**
	 * 0 means neighbour deltas, 1 the rotated 4-wide grid and 3 the 5 by 5 grid; read by the
	 * position methods.
	 */
	public int layoutType;
	public static final int dxTable[] = {
		-1, 0, 1, -1, 1, -1, 0, 1
	};
	public static final int dyTable[] = {
		-1, -1, -1, 0, 0, 1, 1, 1
	};

}
