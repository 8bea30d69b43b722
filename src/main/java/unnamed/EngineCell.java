/*
 * Models one point of a 21-by-21 grid whose outer ring is a border, holding its coordinates, its
 * flat index 21*x+y, up to four on-board neighbour coordinates and evaluation values. Neighbours
 * are resolved through the owning engine. refresh and markColor write values back into the
 * engine's cells array at this cell's index. init sets the position-derived fields: border state,
 * neighbour list, an edge class, and which of four diagonal triangles the point lies in, with a
 * per-triangle distance.
 */
package unnamed;

public class EngineCell {
    private GoEngine engine;
    public int x;
    public int y;
    public int index;
    public int neighborCount;
    public int state;
    public int mark;
    public int potential;
    public int yose;
    public int shape;
    public int chainIndex;
    public short code;
    public int eyeColors;
    public int flags;
    /**
     * Neighbour coordinates in the order x+1, y+1, x-1, y-1, with border points skipped; only the
     * first neighborCount entries are valid.
     */
    public int[] neighborX = new int[4];
    public int[] neighborY = new int[4];
    public int edgeType;
    public int region;
    public int distance;
    public long[] hashKeys = new long[2];


    public EngineCell(GoEngine engine, int col, int row) {
        this.engine = engine;
        init(col, row);
    }

    /**
     * index must be below neighborCount, or stale zeros from the arrays are looked up.
     */
    public EngineCell neighbor(int index) {
        return engine.cellAt(neighborX[index], neighborY[index]);
    }

    /**
     * Only neighbors with yose above 1000 count.
     */
    public int yoseValue() {
        // Example: neighbours with yose 1200, 900 and 1500 give 2700.
        int wt = 0;
        for (int i = 0; i < neighborCount; i++) {
            EngineCell ca = neighbor(i);
            if (ca.yose > 1000)
                wt += ca.yose;
        }
        return wt;
    }

    public void refresh() {
        // Only mark, potential, code and yose reach the engine's cell at this index; state and the
        // other fields are not copied.
        engine.cells[index].mark = mark;
        engine.cells[index].potential = potential;
        engine.cells[index].code = code;
        engine.cells[index].yose = yose;
    }

    public void setColor(int color) {
        state = color;
    }

    public void markColor(int color) {
        // Color 1 gives +400 and any other value gives -400, which ownerColor then reports as 1 or
        // 2.
        potential = color == 1 ? 400 : -400;
        engine.cells[index].potential = potential;
    }

    public int ownerColor() {
        if (potential > 0)
            return 1;
        if (potential < 0)
            return 2;
        return 0;
    }

    public int influenceColor() {
        // Potentials from -41 to 41 count as neutral: 41 gives 0, 42 gives 1, -42 gives 2.
        if (potential <= -42 || potential >= 42) {
            if (potential > 0)
                return 1;
            if (potential < 0)
                return 2;
        }
        return 0;
    }

    private void addNeighbor(int x, int y) {
        // Skipping coordinates 0 and 20 leaves edge points with three neighbours and corners with
        // two.
        if (x == 0 || x == 20 || y == 0 || y == 20)
            return;
        neighborX[neighborCount] = x;
        neighborY[neighborCount] = y;
        neighborCount++;
    }

    public EngineCell extraNeighbor() {
        // Traced through the steps below, 1 or 2 ends at 2 and 18 or 19 ends at 18 (2 goes to 1
        // and back), for both coordinates; other values stay. So (1,5) gives (2,5) and (19,19)
        // gives (18,18).
        int x = this.x;
        int y = this.y;
        if (x == 2)
            x = 1;
        if (x == 18)
            x = 19;
        if (y == 2)
            y = 1;
        if (y == 18)
            y = 19;
        if (y == 1)
            y = 2;
        if (y == 19)
            y = 18;
        if (x == 1)
            x = 2;
        if (x == 19)
            x = 18;
        return engine.cells[21 * x + y];
    }

    public boolean isInfluencedBy(int color) {
        // The thresholds are strict, so the ±400 set by markColor never counts here.
        if (color == 1 && potential > 500)
            return true;
        if (color == 2 && potential < -500)
            return true;
        return false;
    }

    public void init(int x, int y) {
        this.x = x;
        this.y = y;
        // Example: (3,4) gives 67; extraNeighbor uses the same formula.
        index = 21 * x + y;
        neighborCount = 0;
        mark = 0;
        state = 0;
        potential = 0;
        shape = 0;
        if (x == 0 || x == 20 || y == 0 || y == 20)
            state = 16;
        addNeighbor(x + 1, y);
        addNeighbor(x, y + 1);
        addNeighbor(x - 1, y);
        addNeighbor(x, y - 1);
        // edgeType is 1 on the first line, 3 at its corners, 8 at (2 or 18, 2 or 18), 30 at (3 or
        // 17, 3 or 17), and 2 for a first-line point lying on a second line, such as (1,2).
        edgeType = 0;
        if (x == 1 || x == 19 || y == 1 || y == 19)
            edgeType = 1;
        if (x == 1 || x == 19)
            if (y == 1 || y == 19)
                edgeType = 3;
        if (x == 2 || x == 18)
            if (y == 2 || y == 18)
                edgeType = 8;
        if (x == 3 || x == 17)
            if (y == 3 || y == 17)
                edgeType = 30;
        if (edgeType == 1)
            if (x == 2 || x == 18 || y == 2 || y == 18)
                edgeType = 2;
        // The two diagonals split the grid into triangles: (10,3) is region 1 with distance 7,
        // (15,10) is region 2 with distance 5.
        if (y <= x && y < 20 - x)
            region = 1;
        else if (y < x && y >= 20 - x)
            region = 2;
        else if (y >= x && y > 20 - x)
            region = 3;
        else
            region = 4;
        switch (region) {
            case 1 :
                distance = x - y;
                break;
            case 2 :
                distance = y - (20 - x);
                break;
            case 3 :
                distance = 20 - x - (20 - y);
                break;
            case 4 :
                distance = 20 - y - x;
                break;
        }
    }
}
