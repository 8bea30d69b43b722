package unnamed;

public class Rank
{
	private Rank(int i)
	{
		value = i;
		kind = i < 3 ? i : (i == 7 ? 1 : -1);
	}

	/**
	 * Only values 0 to 7 are accepted; level8 is not in the table, so fromValue(8) throws.
	 */
	public static Rank fromValue(int i)
	{
		return values[i];
	}

	public final int value;

	/**
	 * What a game rank lets the user do: 0 play, 1 edit, 2 score, -1 none (challenge levels).
	 */
	public final int kind;
	public static final Rank level0 = new Rank(0);
	public static final Rank level1 = new Rank(1);
	public static final Rank level2 = new Rank(2);
	public static final Rank level3 = new Rank(3);
	public static final Rank level4 = new Rank(4);
	public static final Rank level5 = new Rank(5);
	public static final Rank level6 = new Rank(6);
	public static final Rank level7 = new Rank(7);
	public static final Rank level8 = new Rank(8);
	/** Game ranks share the table: a player to move, the editor and the scorer. */
	public static final Rank PLAYER = level0;
	public static final Rank EDITOR = level1;
	public static final Rank SCORER = level2;
	/** A second editor; edits like EDITOR. */
	public static final Rank SECONDARY_EDITOR = level7;

	private static final Rank values[] = {
		level0, level1, level2, level3, level4, level5, level6, level7
	};

}
