package unnamed;

/**
 * Two block ids facing each other, with the semeai result SemeaiTable.evaluate gives them. Two
 * pairs are equal when both ids are equal in the same order.
 */
public class BlockPair
{
    public int first;
    public int second;
    /**
     * The result takes no part in equals or hashCode.
     */
    public int result;

    public BlockPair(int first, int second)
    {
        this.first = first;
        this.second = second;
    }

    public boolean equals(Object o)
    {
        if(!(o instanceof BlockPair))
            return false;
        BlockPair other = (BlockPair)o;
        return first == other.first && second == other.second;
    }

    public int hashCode()
    {
        // Built from the ids alone, so it agrees with equals; (3, 7) hashes to 3007. With ids of
        // 1000 or more, different pairs can share a hash.
        return first * 1000 + second;
    }
}
