/*
 * Records an origin point, the first two points passed to add and the total number added; finish
 * has no effect.
 */
package unnamed;

import java.awt.Point;

public class PointTrail
{
    public Point origin;
    public Point first;
    public Point second;
    /**
     * Keeps counting past two, so it can exceed the number of points kept.
     */
    public int count;
    private final GoEngine engine;

    public PointTrail(GoEngine engine, Point origin)
    {
        this.engine = engine;
        this.origin = origin;
        first = null;
        second = null;
        count = 0;
    }

    public void finish()
    {
    }

    // Counts every point, but keeps only the first two
    public void add(Point p)
    {
        count++;
        if (first == null)
            first = p;
        else
        if (second == null)
            second = p;
    }
}
