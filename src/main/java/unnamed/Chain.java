package unnamed;

import java.awt.Point;
import java.util.Vector;

/**
 * One string of stones of the same colour, or one empty region (colour 0), with the list of its
 * liberties. The engine keeps every chain in its chains list at slot index.
 */
public class Chain
{
    public int color;
    public int index;
    public int size;
    public Vector stones;
    public Vector liberties;
    public Point origin;
    public int kind;
    public int eyeValue;
    public int blockId;
    public int parentIndex;
    public int cachedLiberties;
    public Point extraPoint;
    public boolean visiting;

    /**
     * A new chain holds only its origin and has no liberties yet.
     */
    public Chain(int color, Point origin)
    {
        this.color = color;
        this.origin = origin;
        // Both lists start with room for 10 and grow by 10 at a time.
        stones = new Vector(10, 10);
        stones.addElement(origin);
        // size counts the stones; merge keeps it in step with the stones list.
        size = 1;
        liberties = new Vector(10, 10);
    }

    /**
     * Stores the count in cachedLiberties; with three liberties the third is kept as extraPoint.
     */
    public int libertyCount()
    {
        cachedLiberties = liberties.size();
        // extraPoint is set only when there are exactly three liberties; with any other count it
        // keeps its old value.
        if(cachedLiberties == 3)
            extraPoint = liberty(2);
        return cachedLiberties;
    }

    public Point liberty(int i)
    {
        return (Point)liberties.elementAt(i);
    }

    public void addLibertyAt(Point point)
    {
        // Duplicates are skipped by Point equality, so two Points with the same coordinates count
        // once.
        if(!liberties.contains(point))
            liberties.addElement(point);
    }

    public void addLiberty(EngineCell q)
    {
        // The cell's coordinates are copied into a new Point, so the liberty compares by value
        // with the other liberties.
        addLibertyAt(new Point(q.x, q.y));
    }

    /**
     * Returns the number of liberties left; 0 means the chain is captured.
     */
    public int removeLiberty(Point point)
    {
        // Removing a point that is not a liberty leaves the count unchanged.
        liberties.removeElement(point);
        return liberties.size();
    }

    public boolean hasStone(Point point)
    {
        return stones.contains(point);
    }

    /**
     * Takes over the stones and liberties of s; s itself is left as it was, so that undoMove can
     * make it a root again.
     */
    public void merge(Chain s)
    {
        // Stones are appended without a duplicate check, so merging the same chain twice counts
        // its stones twice. Liberties go through addLibertyAt and stay unique.
        for(int i = 0; i < s.stones.size(); i++)
            stones.addElement(s.stones.elementAt(i));
        size += s.size;
        for(int j = 0; j < s.liberties.size(); j++)
            addLibertyAt((Point)s.liberties.elementAt(j));
    }

    public void dump()
    {
        System.out.print("chain " + index + " color=" + color + " kind=" + kind + " size=" + size + " eye=" + eyeValue + " libs=" + liberties.size() + " at ");
        GoEngine.printPoint(origin);
        System.out.println();
    }
}
