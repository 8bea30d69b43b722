package unnamed;

/**
 * One point of a 21 by 21 grid whose rows and columns 0 and 20 form the border. Its index is 21 *
 * col + row.
 */
public class Cell2 {
    private GoEngine engine;
    public int col;
    public int row;
    public int index;
    public int neighborCount;
    public int edgeFlags;
    public int mark;
    public int influence;
    public int weight;
    public int count;
    public int group;
    public short state;
    public int value;
    public int[] neighborCols = new int[4];
    public int[] neighborRows = new int[4];
    public int type;
    public int region;
    public int distance;
    public long[] hashes = new long[2];


    public Cell2(GoEngine engine, int col, int row) {
        this.engine = engine;
        init(col, row);
    }

    public Cell2 neighbor(int index) {
        return engine.cellAt(neighborCols[index], neighborRows[index]);
    }

    /**
     * Only neighbors with weight above 1000 count.
     */
    public int totalWeight() {
        int wt = 0;
        for (int i = 0; i < neighborCount; i++) {
            Cell2 ca = neighbor(i);
            if (ca.weight > 1000)
                wt += ca.weight;
        }
        return wt;
    }

    /**
     * Copies the working fields back into the engine's cell at the same index.
     */
    public void save() {
        engine.cells[index].mark = mark;
        engine.cells[index].influence = influence;
        engine.cells[index].state = state;
        engine.cells[index].weight = weight;
    }

    public void setEdgeFlags(int flags) {
        edgeFlags = flags;
    }

    public void setDirection(int direction) {
        influence = direction == 1 ? 400 : -400;
        engine.cells[index].influence = influence;
    }

    public int getInfluenceSign() {
        if (influence > 0)
            return 1;
        if (influence < 0)
            return 2;
        return 0;
    }

    /**
     * Influence between -41 and 41 counts as neutral. Example: 41 gives 0 and 42 gives 1.
     */
    public int getSign() {
        if (influence <= -42 || influence >= 42) {
            if (influence > 0)
                return 1;
            if (influence < 0)
                return 2;
        }
        return 0;
    }

    /**
     * Border points are never neighbors, so cells next to the border have fewer than four.
     */
    private void addNeighbor(int x, int y) {
        if (x == 0 || x == 20 || y == 0 || y == 20)
            return;
        neighborCols[neighborCount] = x;
        neighborRows[neighborCount] = y;
        neighborCount++;
    }

    /**
     * On each axis, lines 1 and 2 both end at 2, and 18 and 19 both end at 18. Example: (1,19)
     * gives (2,18).
     */
    public Cell2 getSymmetric() {
        int x = col;
        int y = row;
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

    public boolean isStrong(int direction) {
        if (direction == 1 && influence > 500)
            return true;
        if (direction == 2 && influence < -500)
            return true;
        return false;
    }

    /**
     * Type is 1 on line 1, 2 on line 1 next to line 2, 3 in the corners, 8 at the line-2 crossings
     * and 30 at the line-3 crossings. The diagonals split the grid into four regions, and distance
     * is measured to a diagonal. Example: (10,3) is region 1, distance 7.
     */
    public void init(int x, int y) {
        col = x;
        row = y;
        index = 21 * col + row;
        neighborCount = 0;
        mark = 0;
        edgeFlags = 0;
        influence = 0;
        count = 0;
        if (x == 0 || x == 20 || y == 0 || y == 20)
            edgeFlags = 16;
        addNeighbor(x + 1, y);
        addNeighbor(x, y + 1);
        addNeighbor(x - 1, y);
        addNeighbor(x, y - 1);
        type = 0;
        if (x == 1 || x == 19 || y == 1 || y == 19)
            type = 1;
        if (x == 1 || x == 19)
            if (y == 1 || y == 19)
                type = 3;
        if (x == 2 || x == 18)
            if (y == 2 || y == 18)
                type = 8;
        if (x == 3 || x == 17)
            if (y == 3 || y == 17)
                type = 30;
        if (type == 1)
            if (x == 2 || x == 18 || y == 2 || y == 18)
                type = 2;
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
