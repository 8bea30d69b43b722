package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Stack;

import org.garbefen.go.Rules;

/**
 * A class which computes the territorial score and extent of a final go
 * position.
 */
public class TerritoryScorer
{
    private final double [] scores = new double[2];
    private final ArrayList blackRegions = new ArrayList(),
	whiteRegions = new ArrayList();

    /**
     * Entries 0 and 1 of scores are the two colors. Color 1 starts with rules.getKomi() +
     * rules.getHandicapBonus(). Both results are written back to position.
     */
    public TerritoryScorer(Board position, Collection deadStones)
    {
	Rules rules = position.getRules();
	scores[0] = 0;
	scores[1] = rules.getKomi() + rules.getHandicapBonus();
	ScoringBoard scoring = new ScoringBoard(position);
	// Under rules.isTerritoryScoring(), captures count and each dead stone is credited to its
	// opponent. Otherwise dead stones are only removed.
	if (rules.isTerritoryScoring())
	{
	    scores[0] += position.captureCount(0);
	    scores[1] += position.captureCount(1);
	    removeDeadStones(scoring, deadStones, scores);
	}
	else
	    removeDeadStones(scoring, deadStones, null);
	// Dead stones are removed first so that their points are scored as empty.
	scoreRegions(scoring, rules, scores);
	position.setScore(1, scores[1]);
	position.setScore(0, scores[0]);
    }

    private void scoreRegions(ScoringBoard scoring, Rules rules,
	double [] scores)
    {
	// Cleared so that the lists hold only this scoring's points.
	regionsFor(0).clear();
	regionsFor(1).clear();
	// Under rules.isAreaScoring(), each stone also counts one point for its color.
	floodOwnership(scoring, rules.isAreaScoring() ? scores : null);
	if (rules.isTerritoryScoring())
	    resolveSeki(scoring);
	if (!rules.isAreaScoring())
	    markNeutral(scoring);
	ArrayList temp = new ArrayList();
	// Count the empty points flagged for exactly one color.
	for (Iterator iter = scoring.cellIterator(); iter.hasNext(); )
	{
	    BoardPoint pt = (BoardPoint)iter.next();
	    // Only empty points claimed by exactly one color count. A point flagged for both colors,
	    // such as a shared seki eye, or for neither scores nothing.
	    if (scoring.ownerOf(pt) != 2
		|| scoring.hasFlag(pt, ScoringBoard.flagFor(0))
		== scoring.hasFlag(pt, ScoringBoard.flagFor(1)))
	    {
		continue;
	    }
	    int color;
	    if (scoring.hasFlag(pt, ScoringBoard.flagFor(0)))
	    {
		color = 0;
		if (scoring.ownerOf(pt) == 2 || rules.isAreaScoring())
		    scores[0]++;
	    }
	    else
	    {
		color = 1;
		if (scoring.ownerOf(pt) == 2 || rules.isAreaScoring())
		    scores[1]++;
	    }
	    regionsFor(color).add(pt);
	}
    }

    /**
     * Counts each stone for its owner when scores is non-null, and flags
     * the points reachable from it as that owner's.
     */
    private static void floodOwnership(ScoringBoard scoring,
	double [] scores)
    {
	for (Iterator iter = scoring.cellIterator(); iter.hasNext(); )
	{
	    BoardPoint pt = (BoardPoint)iter.next();
	    int owner = scoring.ownerOf(pt);
	    if (owner != 0 && owner != 1)
		continue;
	    if (scores != null)
		scores[owner]++;
	    if (scoring.hasFlag(pt, ScoringBoard.flagFor(owner)))
		continue;
	    // Stones already flagged are skipped above, so each connected area is flooded only once.
	    Iterator it2 = scoring.reachable(pt,
		1 << Formatter.getOpponent(owner), null).iterator();
	    while (it2.hasNext())
	    {
		scoring.setFlag((BoardPoint)it2.next(),
		    ScoringBoard.flagFor(owner), true);
	    }
	}
    }

    /**
     * Removes dead stones from the board, crediting each one to the
     * opponent when scores is non-null.
     */
    private static void removeDeadStones(ScoringBoard scoring,
	Collection deadStones, double [] scores)
    {
	for (Iterator iter = deadStones.iterator(); iter.hasNext(); )
	{
	    BoardPoint pt = (BoardPoint)iter.next();
	    // Points that are already empty are skipped and earn no credit.
	    if (scoring.colorAt(pt) == 2)
		continue;
	    if (scores != null)
		scores[Formatter.getOpponent(scoring.colorAt(pt))]++;
	    scoring.setGroup(pt, null);
	    scoring.setFlag(pt, 0, true);
	}
    }

    /**
     * Resolve seki stones.
     */
    private static void resolveSeki(ScoringBoard scoring)
    {
	// Flag 7 starts set everywhere and stays set on groups still judged seki. Flag 6 marks groups
	// already evaluated in the current pass.
	scoring.setAllFlags(7, true);
	boolean markChanged;
	do
	{
	    markChanged = false;
	    for (Iterator iter = scoring.cellIterator(); iter.hasNext(); )
	    {
		BoardPoint pt = (BoardPoint)iter.next();
		// Groups still judged seki lose flag 6, so they are evaluated again in every pass.
		if (scoring.hasFlag(pt, 7))
		    scoring.setFlag(pt, 6, false);
	    }
	    for (Iterator iter = scoring.cellIterator(); iter.hasNext(); )
	    {
		BoardPoint pt = (BoardPoint)iter.next();
		if (scoring.ownerOf(pt) != 0
		    && scoring.ownerOf(pt) != 1
		    || scoring.hasFlag(pt, 6))
		{
		    continue;
		}
		// A single eye is flagged for both colors, which can change other groups' results, so
		// another pass follows.
		markChanged |= evaluateGroup(scoring, pt);
	    }
	} while (markChanged);
    }

    /**
     * Evaluates the seki status of the group containing the given stone.
     */
    private static boolean evaluateGroup(ScoringBoard scoring, BoardPoint stone)
    {
	// Afterwards flag 4 marks the candidate eye points, and flag 5 marks the group and its
	// surrounding region.
	markEyeRegion(scoring, stone);
	int nEyes = 0;
	boolean hasOuterEye = false;
	boolean single = false;
	BoardPoint norm = null;
	for (Iterator iter = scoring.cellIterator(); iter.hasNext(); )
	{
	    BoardPoint pt = (BoardPoint)iter.next();
	    if (!scoring.hasFlag(pt, 4))
		continue;
	    nEyes++;
	    norm = pt;
	    // An eye whose neighbors all have flag 5 sets hasOuterEye and rules out seki. Two or more
	    // eyes without one give seki.
	    boolean inner = true;
	    for (Iterator it2 = (pt.neighbors(scoring.size)); inner
		&& it2.hasNext(); )
		inner = scoring.hasFlag(((BoardPoint)it2.next()), 5);
	    if (inner)
		hasOuterEye = true;
	}
	boolean seki;
	if (hasOuterEye)
	    seki = false;
	else if (nEyes > 1)
	    seki = true;
	else
	{
	    // At most one eye.
	    seki = false;
	    if (nEyes == 1)
	    {
		single = true;
		// Mark the single eye as claimed by both colors.
		scoring.setFlag(norm, ScoringBoard.flagFor(0), true);
		scoring.setFlag(norm, ScoringBoard.flagFor(1), true);
	    }
	}
	for (Iterator iter = scoring.cellIterator(); iter.hasNext(); )
	{
	    BoardPoint pt = (BoardPoint)iter.next();
	    if (!scoring.hasFlag(pt, 5))
		continue;
	    scoring.setFlag(pt, 6, true);
	    scoring.setFlag(pt, 7, seki);
	}
	// True only for exactly one eye and no eye of that enclosed kind.
	return single;
    }

    /**
     * Floods from the given stone through the stones of its color and the
     * empty points flagged for the opponent, setting flag 5 on them.  Other
     * empty points reached get flag 4.
     *
     * @param stone A stone of the group to be analyzed.
     */
    private static void markEyeRegion(ScoringBoard scoring, BoardPoint stone)
    {
	int id = scoring.colorAt(stone);
	Stack stack = new Stack();
	// Flags 4 and 5 are shared scratch flags, so they are reset for each group.
	scoring.setAllFlags(4, false);
	scoring.setAllFlags(5, false);
	scoring.setFlag(stone, 5, true);
	stack.push(stone);
	while (!stack.empty())
	{
	    Iterator iter = ((BoardPoint)stack.pop()).neighbors(scoring.size);
	    while (iter.hasNext())
	    {
		BoardPoint pt = (BoardPoint)iter.next();
		// Empty points given flag 4 are not pushed, so the flood stops at them.
		if (scoring.ownerOf(pt) == 2)
		{
		    if (scoring.hasFlag(pt, 4)
			|| scoring.hasFlag(pt, 5))
		    {
			continue;
		    }
		    if (scoring.hasFlag(pt, ScoringBoard.flagFor
			(Formatter.getOpponent(id))))
		    {
			scoring.setFlag(pt, 5, true);
			stack.push(pt);
		    }
		    else
			scoring.setFlag(pt, 4, true);
		}
		else if (scoring.colorAt(pt) == id
		    && !scoring.hasFlag(pt, 5))
		{
		    stack.push(pt);
		    scoring.setFlag(pt, 5, true);
		}
	    }
	}
    }

    /**
     * Identify all neutral points.
     */
    private static void markNeutral(ScoringBoard scoring)
    {
	for (Iterator iter = scoring.cellIterator(); iter.hasNext(); )
	{
	    BoardPoint pt = (BoardPoint)iter.next();
	    // Flag 8 marks points already covered, so each region is processed only once.
	    if (scoring.colorAt(pt) != 0
		&& scoring.colorAt(pt) != 1
		|| scoring.hasFlag(pt, 8))
	    {
		continue;
	    }
	    markLiberties(scoring, pt);
	}
    }

    /**
     * Sets flag 8 on the region flooded from the given stone.  If it is a
     * seki chain, its eye points are flagged for both colors.
     */
    private static void markLiberties(ScoringBoard scoring, BoardPoint stone)
    {
	boolean seki = isSekiChain(scoring, stone);
	for (Iterator iter = scoring.cellIterator(); iter.hasNext(); )
	{
	    BoardPoint pt = (BoardPoint)iter.next();
	    if (scoring.hasFlag(pt, 5))
		scoring.setFlag(pt, 8, true);
	    if (seki && scoring.hasFlag(pt, 4))
	    {
		scoring.setFlag(pt, ScoringBoard.flagFor(0), true);
		scoring.setFlag(pt, ScoringBoard.flagFor(1), true);
	    }
	}
    }

    private static boolean isSekiChain(ScoringBoard scoring, BoardPoint stone)
    {
	floodEyes(scoring, stone);
	boolean result = false;
	int id = scoring.colorAt(stone);
	for (Iterator iter = scoring.cellIterator(); iter.hasNext(); )
	{
	    BoardPoint pt = (BoardPoint)iter.next();
	    // Flag 9 marks eye sets already examined. Seki needs exactly one set, and isDeadGroup must
	    // return false for it.
	    if (!scoring.hasFlag(pt, 4)
		|| scoring.hasFlag(pt, 9))
	    {
		continue;
	    }
	    if (result) 
		return false; // No seki - more than one eye set
	    result = true;
	    if (isDeadGroup(scoring, pt, id))
		return false; // No seki - first eye set is dead
	}
	return result;
    }

    /**
     * Floods from the given stone through the stones of its color and the
     * empty points.  Stones of its color and empty points flagged for the
     * opponent get flag 5; the other empty points get flag 4.  Flag 9 is
     * cleared everywhere.
     */
    private static void floodEyes(ScoringBoard scoring, BoardPoint stone)
    {
	int id = scoring.colorAt(stone);
	scoring.setAllFlags(4, false);
	scoring.setAllFlags(5, false);
	scoring.setAllFlags(9, false);
	Stack stack = new Stack();
	stack.push(stone);
	while (!stack.empty())
	{
	    Iterator iter = ((BoardPoint)stack.pop()).neighbors(scoring.size);
	    while (iter.hasNext())
	    {
		BoardPoint pt = (BoardPoint)iter.next();
		// Unlike markEyeRegion, points given flag 4 are pushed too, so the flood runs through all
		// connected empty points.
		if (scoring.ownerOf(pt) != 2
		    && scoring.colorAt(pt) != id
		    || scoring.hasFlag(pt, 4)
		    || scoring.hasFlag(pt, 5))
		{
		    continue;
		}
		if (scoring.colorAt(pt) == id || scoring.hasFlag(pt,
		    ScoringBoard.flagFor(Formatter.getOpponent(id))))
		{
		    scoring.setFlag(pt, 5, true);
		}
		else
		    scoring.setFlag(pt, 4, true);
		stack.push(pt);
	    }
	}
    }

    /**
     * Examines the region of flag 4 points connected to the given point,
     * marking them with flag 9.
     *
     * @return true if the region rules out a seki for the chain of the
     * given color.
     */
    private static boolean isDeadGroup(ScoringBoard scoring, BoardPoint stone,
	int id)
    {
	int foeId = Formatter.getOpponent(id);
	Stack stack = new Stack();
	stack.push(stone);
	scoring.setFlag(stone, 9, true);
	boolean hasFalseEyeNeighbor = false;
	int stones = 0;
	// Indexed by the number of neighbors in the set, 0 to 4, because a point has at most four
	// neighbors.
	final int [] owned = new int[5];
	int foeGroupSize = 0;
	final int [] opponent = new int[5];
	while (!stack.empty())
	{
	    BoardPoint pt = (BoardPoint)stack.pop();
	    stones++;
	    if (scoring.colorAt(pt) == foeId)
	    {
		opponent[countNeighbors(scoring, pt, foeId)]++;
		foeGroupSize++;
	    }
	    else
	    {
		int n = countNeighbors(scoring, pt, 2);
		owned[n]++;
		// Returns early with only part of the set flagged 9; isSekiChain stops at this result.
		if (n >= 3)
		    return true;
		if (countNeighbors(scoring, pt, foeId) == 0)
		    hasFalseEyeNeighbor = true;
	    }
	    for (Iterator iter = pt.neighbors(scoring.size); iter.hasNext(); )
	    {
		BoardPoint nbr = (BoardPoint)iter.next();
		if (!scoring.hasFlag(nbr, 4)
		    || scoring.hasFlag(nbr, 9))
		{
		    continue;
		}
		stack.push(nbr);
		scoring.setFlag(nbr, 9, true);
	    }
	}
	if (foeGroupSize == 0)
	{
	    // Without opponent stones the size decides. With 1 or 2 points the result is false. With 4
	    // points it is false only when each has exactly two neighbors in the set, as in a 2x2
	    // square. With 3, or 5 or more, it is true.
	    switch (stones)
	    {
		case 1:
		    return false;
		case 2:
		    return false;
		case 4:
		    return owned[2] != 4;
		default:
		    return true;
	    }
	}
	else if (hasFalseEyeNeighbor)
	    return true;
	else if (opponent[4] + opponent[3] + opponent[2] < 2)
	    return false;
	else if (((opponent[1] == 2 && opponent[4] == 1 && opponent[3] == 0)
	    || (opponent[1] == 1 && opponent[4] == 0 && opponent[3] == 1)
	    || (opponent[1] == 0 && opponent[4] == 0 && opponent[3] == 0))
	    && opponent[4] + opponent[3] + opponent[2] == 4
	    && opponent[1] < 3)
	{
	    return false;
	}
	else if (opponent[4] == 1 && opponent[2] == 6 && foeGroupSize == 7)
	    return false;
	else
	    return true;
    }

    private static int countNeighbors(ScoringBoard scoring, BoardPoint pt, int id)
    {
	int result = 0;
	for (Iterator iter = pt.neighbors(scoring.size); iter.hasNext(); )
	{
	    BoardPoint nbr = (BoardPoint)iter.next();
	    // Counts only neighbors of the given color that lie in the flag 4 set.
	    if (scoring.colorAt(nbr) == id
		&& scoring.hasFlag(nbr, 4))
	    {
		result++;
	    }
	}
	return result;
    }

    public Collection getRegions(int color)
    {
	return Collections.unmodifiableCollection(regionsFor(color));
    }

    /** @param color 0 selects the first list; any other value selects the
     * second.
     */
    private ArrayList regionsFor(int color)
    {
	return (color == 0) ? blackRegions : whiteRegions;
    }
}
