/*
 * Models a 19x19 Go position and analyses it: cells sit in a 21x21 array with a border ring,
 * stones are grouped into chains, and chains (stone and empty) into blocks whose merges are kept
 * as forwarding links in chainLinks and blockLinks. startGame builds the chains from the cell
 * states and must run before any move; playMove, tryPlay, undoMove and undoTry then change the
 * position through a stack of MoveRecord entries, while an XOR hash of random per-cell keys
 * follows every stone change. generateBoard calls buildBlocks and runAnalysis, whose fixed
 * sequence of board sweeps writes flags, potential, shape codes and yose values into the cells,
 * reads ladders, eyes and semeai by playing and undoing trial moves, and then turns each point
 * into one display character. A thread started on construction sets timeUp after 2.5 seconds; from
 * then on move play, undo and capture reading throw RuntimeException, which ends any reading in
 * progress.
 */
package unnamed;

import java.awt.Point;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

/**
 * Playable coordinates run 1..19 on both axes; colour 1 is Black and 2 is White, as COLOR_NAMES
 * shows, and turn ^= 3 swaps between them.
 */
public class GoEngine implements Runnable {

    /**
     * Filled by generateBoard with one character per point, indexed [x - 1][y - 1].
     */
    public char boardChars[][];

    /**
     * Filled by computeSemeai: the root block id of each point, or 500 plus the chain index for an
     * empty region that belongs to no block; indexed [x - 1][y - 1].
     */
    public int blockIds[][];

    /**
     * Written by analyzeEyeSpace and read back by calculateEye; a region's start cell holds value
     * * 512 + x * 20 + y of a border stone, and that stone's cell holds 20 * x + y of the start
     * cell.
     */
    private int[][] eyeValues;

    /**
     * 441 = 21 * 21 cells, stored at x * 21 + y so that rows and columns 0 and 20 form a border
     * around the 19x19 board.
     */
    public EngineCell cells[];
    /**
     * Raised for every record pushed on moveHistory and lowered on each pop; readers save it and
     * undo until it falls back to the saved depth.
     */
    public int moveDepth;

    public int turn;

    /**
     * Stones captured by each colour, indexed by colour - 1; playMove adds and undoMove subtracts
     * the same record's count.
     */
    public int captureCounts[];
    /**
     * Indexed by chain index: a positive entry forwards a merged or captured chain to the chain
     * that replaced it, 0 marks a chain that is still its own root.
     */
    public int chainLinks[];
    /**
     * Indexed by block id (100..199 Black, 200..299 White): a positive entry forwards a merged
     * block to the block that absorbed it.
     */
    public int blockLinks[];
    /**
     * Maps a chain index to the block id that buildBlocks gave it; chains never assigned read 0
     * and resolve to emptyBlock.
     */
    public int chainBlocks[];
    /**
     * Every chain ever created, by index, including merged ones and empty regions of colour 0;
     * undoMove trims it back to the size saved in each record.
     */
    public Vector chains;
    /**
     * Output of countAdjacentChains, read through adjacentChain; each call replaces it, so callers
     * must finish reading before the next call.
     */
    private Vector scratchChains;
    public Vector blackBlocks;
    public Vector whiteBlocks;
    private Vector doorMoves;
    private Vector dameMoves;
    public Vector semeaiPairs;
    public boolean debugOn = false;
    public  int debugLevel = 0;

    /**
     * Points of the last region flooded by analyzeEyeSpace; calculateEye reads them right after
     * its call.
     */
    public Vector pendingPoints;
    public Vector atariCandidates;
    private Stack moveHistory;
    /**
     * Edge-type tally of the region last passed to evaluateScore; evaluateDefense, evaluateEscape
     * and evaluateShape compare it to fixed values while that evaluation runs.
     */
    public int semeaiFlags;
    public int lastTurn;
    public  ChainBlock emptyBlock;
    public  int readColor;
    public boolean tracing;
    /**
     * Weight of the ring currently being marked by propagateInfluence, added by markInfluence to
     * each reachable empty cell.
     */
    public  int influenceWeight;
    private int eyeEstimate;
    private int liveStoneCount;
    /**
     * originX and originY are the top-left corner of propagateInfluence's 15x15 blocking array,
     * six points up and left of the stone.
     */
    public int originX;
    public int originY;
    public int updateCounter = 0;
    public  static final String[] COLOR_NAMES = {
        " ", "Black", "White"        };


    public SemeaiTable semeaiTable;
    public long hashKey;
    public PatternMatcher scanner;
    public StoneListener listener;
    public SequenceSearcher searcher;
    /**
     * Up to 12 shape codes gathered by evaluateScore, possibly reordered by isSymmetricSequence,
     * then passed to searcher.search.
     */
    public short[] patternCodes;
    /**
     * Cursor of nextCandidate, reset by finishAnalysis to just before (1, 1); scanWrapped controls
     * when a sweep may stop.
     */
    public int scanCol;
    public int scanRow;
    public boolean scanWrapped;
    /**
     * Point trail opened, extended and closed by handleLadder while evaluateScoreAt grades one
     * cell.
     */
    public PointTrail ladderState;
    private boolean koPending;
    public Vector unusedTrail;

    // Set by the timer thread once the reading time is over.
    public volatile boolean timeUp = false;

    public Point lastMove, lastEmptyPoint;
    /**
     * During analyzeEyeSpace, the first stone of the region's colour met by isFreeEyeCell; it
     * stays null when the flood touches none.
     */
    private Point koPoint;

    /**
     * Out-of-range coordinates are clamped to 0 rather than rejected, so cellAt(-1, 5) returns
     * cells[0 * 21 + 5], a border cell; callers that step off the board get a border cell instead
     * of an exception.
     */
    public EngineCell cellAt(int i, int i1)
    {
        if(i < 0 || i > 20)
            i = 0;
        if(i1 < 0 || i1 > 20)
            i1 = 0;
        return cells[i * 21 + i1];
    }

    public GoEngine()
    {
        initialize();
    }

    /**
     * Starts the timer thread first, so the 2.5 second budget counts from construction; each cell
     * then gets two random 64-bit keys, index 0 for Black and 1 for White, which setStone XORs
     * into hashKey.
     */
    public void initialize()
    {
        new Thread(this).start();
        cells = new EngineCell[441];
        chainBlocks = new int[500];
        captureCounts = new int[2];
        patternCodes = new short[12];
        chainLinks = new int[1000];
        blockLinks = new int[500];
        scanner = new PatternMatcher();
        koPending = false;
        eyeValues = new int[21][21];
        blockIds = new int[21][21];
        unusedTrail = new Vector(100);
        Random random = new Random();
        for(int i = 0; i < 21; i++)
        {
            for(int j = 0; j < 21; j++)
            {
                cells[i * 21 + j] = new EngineCell(this, i, j);
                cells[i * 21 + j].hashKeys[0] = random.nextLong();
                cells[i * 21 + j].hashKeys[1] = random.nextLong();
            }

        }

        searcher = new SequenceSearcher();
        koPoint = new Point(0, 0);
    }

    public GoEngine(StoneListener boardlistener)
    {
        this.listener = boardlistener;
        initialize();
    }

    /**
     * Sets bit 16 in the cell's state; collectGroup uses this as its visited mark because the
     * marked state no longer equals the group's colour, and startGame masks it off afterwards with
     * & 3.
     */
    public void markDead(EngineCell q)
    {
        cells[q.index].state |= 16;
    }

    public Chain chainAt(Point point)
    {
        return chainOf(cellAt(point.x, point.y));
    }

    // Follows the merge links to the chain that currently owns the cell.
    public Chain chainOf(EngineCell q)
    {
        int i = q.chainIndex;
        // Cells with a negative state skip the link walk and return the chain recorded in the
        // cell.
        if(q.state >= 0)
        {
            while(chainLinks[i] > 0)
                i = chainLinks[i];
            return (Chain)chains.elementAt(i);
        } else
        {
            return (Chain)chains.elementAt(i);
        }
    }

    public void copyState(EngineCell q)
    {
        cells[q.index].state = q.state;
    }

    public void copyFlags(EngineCell q)
    {
        cells[q.index].flags = q.flags;
    }

    public void copyShape(EngineCell q)
    {
        cells[q.index].shape = q.shape;
    }

    public void copyPotential(EngineCell q)
    {
        cells[q.index].potential = q.potential;
    }

    public void copyChainLink(EngineCell q)
    {
        cells[q.index].chainIndex = q.chainIndex;
    }

    /**
     * Maps the cell's potential to a colour number: positive gives 1, negative 2 and zero 0.
     */
    public int potentialSign(Point point)
    {
        int i = cellAt(point.x, point.y).potential;
        if(i > 0)
            return 1;
        return i >= 0 ? 0 : 2;
    }

    public static void printCell(EngineCell q)
    {
        System.out.print("[" + q.x + "," + q.y + "]");
    }

    /**
     * Puts a captured chain back during undoMove, where turn already names the capturing colour:
     * each of the chain's points is first removed as a liberty from the capturer's neighbouring
     * chains, then refilled with the chain's colour.
     */
    private void reviveChain(Chain s)
    {
        int i = turn;
        for(int j = 0; j < s.stones.size(); j++)
        {
            Point point = (Point)s.stones.elementAt(j);
            EngineCell q = cellAt(point.x, point.y);
            for(int k = 0; k < q.neighborCount; k++)
            {
                EngineCell q2 = cellAt(q.neighborX[k], q.neighborY[k]);
                if(q2.state != i)
                    continue;
                Chain s2 = chainOf(q2);
                s2.removeLiberty(point);
                replaceChain(s2);
            }

        }

        for(int l = 0; l < s.stones.size(); l++)
        {
            Point point1 = (Point)s.stones.elementAt(l);
            setStone(point1.x, point1.y, s.color);

        }

    }

    /**
     * Removes a chain that lost its last liberty: every stone is cleared, a new colour-0 chain
     * with the same points is appended and the old chain is linked to it, so chainOf on those
     * cells now finds the empty region. Each neighbouring chain of the mover's colour then gains
     * the freed points as liberties. Returns the number of stones removed.
     */
    private int splitChain(Chain s)
    {
        Point point = (Point)s.stones.elementAt(0);
        Chain s3 = new Chain(0, point);
        s3.parentIndex = s.index;
        s3.index = chains.size();
        for(int i = 0; i < s.stones.size(); i++)
        {
            Point point1 = (Point)s.stones.elementAt(i);
            if(i > 0)
                s3.stones.addElement(s.stones.elementAt(i));
            setStone(point1.x, point1.y, 0);
        }

        chainLinks[s.index] = s3.index;
        chainLinks[s3.index] = 0;
        chains.addElement(s3);
        int j = turn;
        for(int k = 0; k < s.stones.size(); k++)
        {
            Point point2 = (Point)s.stones.elementAt(k);
            EngineCell q1 = cellAt(point2.x, point2.y);
            for(int l = 0; l < q1.neighborCount; l++)
            {
                EngineCell q3 = cellAt(q1.neighborX[l], q1.neighborY[l]);
                if(q3.state != j)
                    continue;
                Chain s4 = chainOf(q3);
                s4.addLibertyAt(point2);
                replaceChain(s4);
            }

        }

        return s.size;
    }

    /**
     * Reverses the top record and returns its point, or null when the stack is empty. Records with
     * y >= 0 flip turn back; the y = -1 marker that tryPlay pushes when no pass was needed leaves
     * turn alone. Only records with x > 0 touch the board; neighbours are handled in reverse
     * order, and chains created after the record are dropped at the end.
     */
    public Point undoMove()
    {
        if(moveHistory.empty())
            return null;
        if(timeUp)
            throw new RuntimeException();
        MoveRecord record = (MoveRecord)moveHistory.pop();
        moveDepth--;
        // Pass records (y 0) flipped turn when pushed; tryPlay markers with y -1 did not, so only
        // the former flip back here.
        if(record.y >= 0)
            turn ^= 3;
        Point point = new Point(record.x, record.y);
        if(record.x > 0)
        {
            EngineCell q = cellAt(record.x, record.y);
            int i = q.chainIndex;
            for(int j = q.neighborCount - 1; j >= 0; j--)
            {
                EngineCell q2 = cellAt(q.neighborX[j], q.neighborY[j]);
                int k = record.neighborChains[j];
                Chain s = (Chain)chains.elementAt(k);
                // The mover's own new chain is left out; it is discarded when chains is trimmed
                // below.
                if(s.index == i)
                    continue;
                int l = q2.state;
                if(l == 0)
                {
                    // captured holds the number of stones this move captured; a now-empty neighbour
                    // that had a colour is a captured chain and is put back.
                    if(s.color > 0 && record.captured > 0)
                    {
                        reviveChain(s);
                        chainLinks[k] = 0;
                        s.addLibertyAt(point);
                        replaceChain(s);
                    }
                    continue;
                }
                // A same-colour neighbour chain was merged into the new chain; clearing its link
                // makes it a root again with its stones and liberties as stored before the merge.
                if(l == turn)
                {
                    chainLinks[k] = 0;
                    continue;
                }
                // An opposing neighbour chain lost this point as a liberty when the move was
                // played and gets it back.
                s.addLibertyAt(point);
                replaceChain(s);
            }

            setStone(point.x, point.y, 0);
            // turn has been restored to the mover, so the mover's capture total is reduced by what
            // this move took.
            captureCounts[turn - 1] -= record.captured;
            // previousChainIndex holds the empty-region chain index the cell had before the move; it is
            // restored so that chainOf returns the region again.
            cells[q.index].chainIndex = record.previousChainIndex;
        }
        // Chains created after this entry was pushed (chainCount = chains.size() at push time) are
        // dropped. Indices therefore stay dense and consistent with chainLinks.
        for(int i1 = chains.size(); i1 > record.chainCount; i1--)
            chains.removeElementAt(i1 - 1);

        return point;
    }

    /**
     * Pushes a record at (0, 0) so undoMove flips turn back; always returns 0.
     */
    public int passMove()
    {
        moveHistory.push(new MoveRecord(this, 0, 0, turn, chains.size()));
        moveDepth++;
        turn ^= 3;
        return 0;
    }

    public int playAt(Point point)
    {
        return playMove(point.x, point.y);
    }

    /**
     * Returns the number of stones captured, or a code: -2 off the board, -1 occupied, -4 suicide,
     * -3 simple ko, -5 repeated position; (0, 0) is a pass. A refused move in -3..-5 is undone
     * here, so a negative result leaves the position unchanged. Throws once timeUp is set.
     */
    public int playMove(int i, int j)
    {
        if(i == 0 && j == 0)
            return passMove();
        if(timeUp)
            throw new RuntimeException();
        // cellAt clamps, so reading the cell before the bounds test cannot fail.
        EngineCell q = cellAt(i, j);
        if(i < 1 || j < 1 || i > 19 || j > 19)
            return -2;
        if(q.state > 0)
            return -1;
        setStone(i, j, turn);
        Point point = new Point(i, j);
        lastMove = point;
        // The previous move's record: its capture origin (captureX, captureY) and coordinates are
        // needed for the ko test below.
        MoveRecord previous;
        if(moveHistory.empty())
            previous = new MoveRecord(this, 0, 0, 0, 0);
        else
            previous = (MoveRecord)moveHistory.peek();
        Point point1 = new Point(previous.x, previous.y);
        Point point2 = new Point(previous.captureX, previous.captureY);
        // chainCount is taken before the new chain is appended, so undoing this record also
        // removes that chain.
        MoveRecord record = new MoveRecord(this, i, j, turn, chains.size());
        record.previousChainIndex = q.chainIndex;
        Chain s = new Chain(turn, point);
        s.index = chains.size();
        chains.addElement(s);
        chainLinks[s.index] = 0;
        q.chainIndex = s.index;
        cells[q.index].chainIndex = q.chainIndex;
        int k = 0;
        Point point3 = new Point(0, 0);
        // For each neighbour the chain index found now is saved in the record, because undoMove
        // needs the pre-move chain of each side even after merges and captures.
        for(int l = 0; l < q.neighborCount; l++)
        {
            EngineCell q2 = cellAt(q.neighborX[l], q.neighborY[l]);
            Chain s1 = chainOf(q2);
            record.neighborChains[l] = s1.index;
            int i1 = q2.state;
            Point point4 = new Point(q2.x, q2.y);
            if(i1 == 0)
            {
                s.addLibertyAt(point4);
                continue;
            }
            if(i1 == turn)
            {
                // Two neighbours may belong to the same chain; once its stones are in s, the
                // second neighbour must not merge it again.
                if(!s.hasStone(point4))
                {
                    s.merge(s1);
                    chainLinks[s1.index] = s.index;
                    s.removeLiberty(point);
                }
                continue;
            }
            // An opposing chain whose last liberty was this point is captured; point3 keeps the
            // origin of the last chain captured, which becomes the record's capture point.
            if(s1.removeLiberty(point) == 0)
            {
                int j1 = splitChain(s1);
                k += j1;
                point3 = s1.origin;
            }
        }

        if(k > 0)
        {
            record.captured = k;
            record.captureX = point3.x;
            record.captureY = point3.y;
        }
        record.hashKey = hashKey;
        moveHistory.push(record);
        captureCounts[turn - 1] += k;
        turn ^= 3;
        moveDepth++;
        // No liberties after captures were resolved means suicide; the move is taken back,
        // including its merges.
        if(s.liberties.size() == 0)
        {
            undoMove();
            return -4;
        }
        // Immediate recapture of a single stone is a ko.
        if(k == 1 && previous.captured == 1 && point3.x == point1.x && point3.y == point1.y && point.x == point2.x && point.y == point2.y)
        {
            undoMove();
            return -3;
        }
        if(koPending)
        {
            koPending = false;
            if(hasRepeatedPosition())
            {
                undoMove();
                return -5;
            }
        }
        return k;
    }

    /**
     * Places colour k (0 clears) at a point and keeps the hash in step. When clearing, l takes the
     * colour being removed, so the same key leaves the hash that entered it: placing Black at
     * (3,3) XORs hashKeys[0], and removing it XORs hashKeys[0] again, restoring the previous hash.
     * Returns -1 off the board and 0 otherwise.
     */
    public int setStone(int i, int j, int k)
    {
        if(i < 1 || j < 1 || i > 19 || j > 19)
            return -1;
        EngineCell q = cellAt(i, j);
        int l = k;
        if(l == 0 && q.state > 0)
            l = q.state & 3;
        q.setColor(k);
        if(l < 1 || l > 2)
        {
            printCell(q);
            System.out.println("??????t=" + l + " index=" + q.index);
        }
        cells[q.index].state = k;
        hashKey ^= cells[q.index].hashKeys[l - 1];
        if(tracing)
            listener.stoneChanged(i, j, k, 0);
        return 0;
    }

    /**
     * Depth-first flood of all cells with the start cell's state, including empty regions;
     * markDead tags each visited cell so it no longer matches and is not revisited. Returns the
     * number of cells added to vector. Recursion depth grows with the region, up to 361 on an
     * empty board.
     */
    private int collectGroup(EngineCell q, Vector vector)
    {
        vector.addElement(new Point(q.x, q.y));
        int i = 1;
        int j = q.state;
        markDead(q);
        for(int k = 0; k < q.neighborCount; k++)
        {
            EngineCell q2 = cellAt(q.neighborX[k], q.neighborY[k]);
            if(q2.state == j)
                i += collectGroup(q2, vector);
        }

        return i;
    }

    /**
     * Floods the region around (i, k) owned by the cell's colour and returns its evaluateScore
     * value; 0 when the cell has no owner. When l is 0 and a stone of that colour borders the
     * region, the value and a back-pointer are stored in eyeValues, the region is flagged, and the
     * blocks of every stone touching it are merged into that stone's block.
     */
    public int analyzeEyeSpace(int i, int k, int l)
    {
        pendingPoints = new Vector(30, 10);
        EngineCell q = cellAt(i, k);
        int i1 = q.ownerColor();
        if(i1 == 0)
            return 0;
        Point point = new Point(i, k);
        koPoint = null;
        int j = addEyeCell(i, k, i1, pendingPoints);
        if(debugOn || debugLevel == 1)
        {
            printCell(q);
            System.out.println(" eyeaea n=" + j);
        }
        eyeEstimate = j;
        // The estimate is capped at 7, so calculateEye's 10 * eyeEstimate term stays at most 70.
        if(eyeEstimate > 7)
            eyeEstimate = 7;
        // Undoes the temporary marks of the flood: bit 4 of state set by addEyeCell, and bit
        // 0x4000 of flags (the & -16385).
        for(int i2 = 0; i2 < pendingPoints.size(); i2++)
        {
            Point point1 = (Point)pendingPoints.elementAt(i2);
            EngineCell q1 = cellAt(point1.x, point1.y);
            q1.state &= 3;
            copyState(q1);
            q1.flags &= -16385;
            copyFlags(q1);

        }

        handleLadder(0, null);
        int k1 = evaluateScore(pendingPoints, i1);
        if(debugOn || debugLevel == 1)
            System.out.println("geteyevalue return " + k1);
        if(l == 0 && koPoint != null)
        {
            // This packs the value and a border point into one int: value * 512 + x * 20 + y. For
            // example, value 2 at (3,4) gives 1024 + 60 + 4 = 1088. calculateEye reads it back
            // through / 512.
            eyeValues[i][k] = k1 * 512 + koPoint.x * 20 + koPoint.y;
            // The border stone's cell points back to the region start: start (5,7) stores 107,
            // which calculateEye splits into 107 / 20 = 5 and 107 % 20 = 7.
            eyeValues[koPoint.x][koPoint.y] = 20 * i + k;
            ChainBlock p = blockOf(cellAt(koPoint.x, koPoint.y));
            for(int j2 = 0; j2 < pendingPoints.size(); j2++)
            {
                Point point2 = (Point)pendingPoints.elementAt(j2);
                EngineCell q2 = cellAt(point2.x, point2.y);
                if(k1 > 0)
                    q2.flags = i1 + 1024;
                copyFlags(q2);
                for(int l2 = 0; l2 < q2.neighborCount; l2++)
                {
                    EngineCell q3 = cellAt(q2.neighborX[l2], q2.neighborY[l2]);
                    if(q3.state != 0)
                        mergeBlocks(p, blockOf(q3));
                }

            }

            handleLadder(3, null);
        }
        return k1;
    }

    /**
     * Acts as the flood test for addEyeCell: it records the first cell of colour k seen as
     * koPoint, rejects cells whose state exceeds 3 (the border or cells already tagged with bit
     * 4), and accepts only cells flagged 1024 and owned by k when l is 0.
     */
    public boolean isFreeEyeCell(int i, int j, int k, int l)
    {
        EngineCell q = cellAt(i, j);
        int i1 = q.state;
        if(koPoint == null && i1 == k)
            koPoint = new Point(i, j);
        if(i1 > 3)
            return false;
        if(l == 0 && (q.flags & 1024) > 0 && q.ownerColor() == k)
            return true;
        return false;
    }

    /**
     * Recursive four-way flood: bit 4 in the state marks each added cell so isFreeEyeCell refuses
     * it later; directions are tried in the order y + 1, x + 1, y - 1, x - 1. Returns the count of
     * cells added.
     */
    private int addEyeCell(int i, int j, int k, Vector vector)
    {
        vector.addElement(new Point(i, j));
        int l = 1;
        EngineCell q = cellAt(i, j);
        q.state |= 4;
        copyState(q);
        if(isFreeEyeCell(i, j + 1, k, 0))
            l += addEyeCell(i, j + 1, k, vector);
        if(isFreeEyeCell(i + 1, j, k, 0))
            l += addEyeCell(i + 1, j, k, vector);
        if(isFreeEyeCell(i, j - 1, k, 0))
            l += addEyeCell(i, j - 1, k, vector);
        if(isFreeEyeCell(i - 1, j, k, 0))
            l += addEyeCell(i - 1, j, k, vector);
        return l;
    }

    private boolean hasRepeatedPosition()
    {
        return false;
    }

    /**
     * Rebuilds all chains from the current cell states and resets the move stack, so it must run
     * before any move. Each unvisited point is flooded by collectGroup, whose visited bit makes
     * later points of the same group skip; stone chains collect liberties, empty regions become
     * colour-0 chains, and the visited bit is masked off at the end.
     */
    public void startGame(int i)
    {
        chains = new Vector(1000);
        moveHistory = new Stack();

        for(int j = 1; j <= 19; j++)
        {
            for(int l = 1; l <= 19; l++)
            {
                EngineCell q = cellAt(j, l);
                int i1 = q.state;
                if(i1 >= 4)
                    continue;
                Vector vector = new Vector(300);
                int j1 = collectGroup(q, vector);
                Chain s = new Chain(i1, new Point(j, l));
                s.index = chains.size();
                s.size = j1;
                s.stones = vector;
                for(int k1 = 0; k1 < j1; k1++)
                {
                    Point point = (Point)s.stones.elementAt(k1);
                    EngineCell q2 = cellAt(point.x, point.y);
                    if(q2.state > 0)
                    {
                        for(int l1 = 0; l1 < q2.neighborCount; l1++)
                        {
                            EngineCell q3 = cellAt(q2.neighborX[l1], q2.neighborY[l1]);
                            // Neighbour states may still carry the visited bit from collectGroup,
                            // so only the low two bits decide whether the neighbour is empty.
                            if((q3.state & 3) == 0)
                                s.addLiberty(q3);
                        }

                    }
                    q2.chainIndex = s.index;
                    copyChainLink(q2);
                }

                chains.addElement(s);
                chainLinks[s.index] = 0;
            }

        }

        for(int k = 1; k <= 19; k++)
        {
            for(int i2 = 1; i2 <= 19; i2++)
            {
                EngineCell q1 = cellAt(k, i2);
                q1.state &= 3;
                cells[q1.index].state = q1.state;
            }

        }

        // i is the colour to move; moveDepth starts at 1 rather than 0.
        turn = i;
        moveDepth = 1;
        semeaiTable = new SemeaiTable();
    }

    public static void printLabeled(String s, int i)
    {
        System.out.print(s);
        System.out.println(i);
    }

    public static void printPoint(Point point)
    {
        System.out.print("[");
        System.out.print(point.x);
        System.out.print(" ");
        System.out.print(point.y);
        System.out.print("]");
    }

    /**
     * Dumps only root blocks; merged blocks are reached through their roots.
     */
    public void dumpBlocks(Vector vector)
    {
        for(int i = 0; i < vector.size(); i++)
        {
            ChainBlock p = (ChainBlock)vector.elementAt(i);
            if(blockLinks[p.id] == 0)
                p.dump();
        }

    }

    public void printScore()
    {
        if(!debugOn)
        {
            return;
        } else
        {
            printLabeled("Black has ", blackBlocks.size());
            dumpBlocks(blackBlocks);
            printLabeled("White has ", whiteBlocks.size());
            dumpBlocks(whiteBlocks);
            return;
        }
    }

    public void dumpBoard()
    {
        int i;
        int j;
        for(i = 1; i <= 19; i++)
        {
            for(j = 1; j <= 19; j++)
                System.out.print(cellAt(j, i).state);

            System.out.println(" ");
        }

        System.out.println("potential");
        for(i = 1; i <= 19; i++)
        {
            for(j = 1; j <= 19; j++)
                System.out.print(cellAt(j, i).potential + " ");

            System.out.println(" ");
        }

        System.out.println("g");
        for(i = 1; i <= 19; i++)
        {
            for(j = 1; j <= 19; j++)
            {
                PatternMatcher.printWord(cellAt(j, i).flags);
                System.out.print(" ");
            }

            System.out.println(" ");
        }

    }

    public void dumpSnapshot(int i)
    {
        EngineCell q = cellAt(12, 5);
        if(!debugOn)
            return;
        PatternMatcher.printWord(q.flags);
        System.out.print(" snap at " + i + "[12,5]  yose=" + q.yose + " nad= " + q.code);

        System.out.println(" snap end");
    }

    /**
     * Runs the analysis sweeps in a fixed order; later phases read marks that earlier ones write.
     * Phase 5, for example, needs bits 16384 and 1024 together, and phase 2 adds 1024 to cells
     * carrying 16384. doorMoves must be created before phase 7 fills it, and finishAnalysis and
     * addDoorYose then read it.
     */
    public void runAnalysis()
    {
        applyPhaseRule(0);
        applyPhaseRule(1);
        applyPhaseRule(2);
        applyPhaseRule(3);
        applyPhaseRule(4);
        applyPhaseRule(5);
        applyPhaseRule(6);
        dumpSnapshot(17);
        processBlocks();
        dumpSnapshot(18);
        applyPhaseRule(12);
        runLifeSearch();
        dumpSnapshot(19);
        applyPhaseRule(11);
        applyPhaseRule(9);
        updateYose();
        doorMoves = new Vector(30);
        applyPhaseRule(7);
        applyPhaseRule(13);
        finishAnalysis();
        addDoorYose();
        dumpSnapshot(100);
        printScore();
    }

    public ChainBlock blockOf(EngineCell q)
    {
        return blockOfChain(chainOf(q));
    }

    /**
     * Ids encode colour in the hundreds digit and list position in the rest: 203 gives whiteBlocks
     * element 3 and 107 gives blackBlocks element 7; any other id gives emptyBlock.
     */
    public ChainBlock blockById(int i)
    {
        int j = i % 100;
        if(i < 200 && i >= 100)
            return (ChainBlock)blackBlocks.elementAt(j);
        if(i >= 200 && i < 300)
            return (ChainBlock)whiteBlocks.elementAt(j);
        else
            return emptyBlock;
    }

    /**
     * Follows blockLinks from the chain's assigned id to its root block before the same id-to-list
     * lookup; an id of 0 (never assigned) resolves to emptyBlock.
     */
    public ChainBlock blockOfChain(Chain s)
    {   int i;
        for(i = chainBlocks[s.index]; blockLinks[i] > 0; i = blockLinks[i]);
        int j = i % 100;
        if(i < 200 && i >= 100)
            return (ChainBlock)blackBlocks.elementAt(j);
        if(i >= 200)
            return (ChainBlock)whiteBlocks.elementAt(j);
        else
            return emptyBlock;
    }

    /**
     * Overwrites, rather than ORs, the flags of every point of the chain.
     */
    public void markChainCells(Chain s, int i)
    {
        for(int j = 0; j < s.stones.size(); j++)
        {
            Point point = (Point)s.stones.elementAt(j);
            EngineCell q = cellAt(point.x, point.y);
            q.flags = i;
            copyFlags(q);
        }

    }

    /**
     * Builds blocks in two passes over root chains. First every stone chain gets its own block,
     * Black ids from 100 and White ids from 200. Then each empty region is examined: if all chains
     * bordering it share one colour, their blocks are merged and the region joins them with its
     * eye value computed; otherwise it goes to emptyBlock as neutral.
     */
    public void buildBlocks()
    {
        int i = chains.size();
        atariCandidates = new Vector(100);
        emptyBlock = new ChainBlock(this, 0, 0);
        emptyBlock.id = 0;
        blackBlocks = new Vector(30, 10);
        whiteBlocks = new Vector(30, 10);
        for(int j = 0; j < chains.size(); j++)
        {
            if(chainLinks[j] > 0)
                continue;
            Chain s = (Chain)chains.elementAt(j);
            if(s.color == 0)
                continue;
            ChainBlock p = new ChainBlock(this, s.color, 0);
            p.addChain(s);
            int i2;
            if(s.color == 1)
                i2 = blackBlocks.size() + 100;
            else
                i2 = whiteBlocks.size() + 200;
            chainBlocks[s.index] = i2;
            blockLinks[i2] = 0;
            p.id = i2;
            if(i2 < 200)
                blackBlocks.addElement(p);
            else
                whiteBlocks.addElement(p);
        }

        for(int k = 0; k < chains.size(); k++)
        {
            if(chainLinks[k] > 0)
                continue;
            Chain s1 = (Chain)chains.elementAt(k);
            if(s1.color > 0)
                continue;
            int l = countAdjacentChains(s1);
            Chain s5 = l > 0 ? adjacentChain(0) : null;
            int i1;
            // Stops at the first adjacent chain whose colour differs from the first one; i1
            // reaching l means every adjacent chain matched.
            for(i1 = 1; i1 < l && adjacentChain(i1).color == s5.color; i1++);
            // The adjacent chains are not all the same colour (or there are none), so the region
            // is neutral and is flagged 16392 (bit 8 plus bit 0x4000).
            if(l != 1 && i1 != l)
            {
                emptyBlock.addChain(s1);
                markChainCells(s1, 16392);
                continue;
            }
            ChainBlock p1 = blockOfChain(s5);
            for(int k2 = 1; k2 < l; k2++)
                mergeBlocks(p1, blockOfChain(adjacentChain(k2)));

            p1.addChain(s1);
            // + binds before |, so this is 0xc0 | (1024 + colour): 1218 for White and 1217 for
            // Black.
            markChainCells(s1, 0xc0 | 1024 + p1.color);
            int j2 = evaluateScore(s1.stones, p1.color);
            int l1 = s1.index;
            s1.eyeValue = j2;
            if(j2 >= 4 && j2 <= 8)
            {
                for(int i3 = 0; i3 < s1.stones.size(); i3++)
                {
                    Point point = (Point)s1.stones.elementAt(i3);
                    EngineCell q7 = cellAt(point.x, point.y);
                    q7.flags = 128 | 1024 + p1.color + 64;
                    copyFlags(q7);
                }

            }
            // kind 1 marks a region bordered by exactly one chain, 2 a region bordered by several
            // chains of one colour.
            s1.kind = l != 1 ? 2 : 1;
            chains.setElementAt(s1, l1);
            chainBlocks[s1.index] = p1.id;
        }
        for(int i1 = 0; i1 < emptyBlock.chains.size(); i1++)
        {

        }
    }

    /**
     * Collects into scratchChains the distinct stone chains next to an empty region and returns
     * their count; a stone chain gives 0, which is why some callers clear its colour for the call.
     */
    public int countAdjacentChains(Chain s)
    {
        if(s.color > 0)
            return 0;
        scratchChains = new Vector(30, 10);
        for(int i = 0; i < s.stones.size(); i++)
        {
            Point point = (Point)s.stones.elementAt(i);
            EngineCell q = cellAt(point.x, point.y);
            for(int j = 0; j < q.neighborCount; j++)
            {
                EngineCell q2 = cellAt(q.neighborX[j], q.neighborY[j]);
                if(q2.state == 0)
                    continue;
                Chain s3 = chainOf(q2);
                if(s3.color == 0 || s3.index == s.index || scratchChains.contains(s3))
                    continue;
                scratchChains.addElement(s3);
            }

        }

        return scratchChains.size();
    }

    public Chain adjacentChain(int i)
    {
        return (Chain)scratchChains.elementAt(i);
    }

    /**
     * Off-board points read as 0, so pattern windows that cross the edge see empty points there.
     */
    public int colorAt(int i, int j)
    {
        if(i < 1 || i > 19 || j < 1 || j > 19)
            return 0;
        return cellAt(i, j).state;
    }

    /**
     * Makes p absorb p2 and forwards p2's id to p; nothing happens when both ids match or p2 is
     * emptyBlock (id 0). Callers pass blocks from blockOf, which are already roots.
     */
    public void mergeBlocks(ChainBlock p, ChainBlock p2)
    {
        int i = p.id;
        int j = p2.id;
        if(i == j || j == 0)
        {
            return;
        } else
        {
            p.mergeFrom(p2);
            blockLinks[j] = i;
            return;
        }
    }

    public static final int PATTERN_SCORES[] = {
        0, 600, 400, 260, 400, 400, 400, 400, 400, 300, 
        300, 300, 600, 400, 260, 400, 400, 400, 400, 400, 
        300, 300, 300, 600, 400, 260, 400, 400, 400, 400, 
        400, 300, 300, 300, 600, 400, 260, 400, 400, 400, 
        400, 400, 300, 300, 300
    };

    /**
     * Loads the 5x5 window around (i, j) into the scanner row by row, then keeps asking for
     * matches, passing the previous result back so matchPattern8 resumes, and falling back to
     * matchPattern25 when it returns a negative value. Each match between 1 and 39 sets a signed
     * potential on (i, j) and merges the blocks of two matched stones; the loop ends at the first
     * result of 0 or below, which is returned.
     */
    public int applyPatterns(int i, int j)
    {
        scanner.setOrigin(i, j);
        EngineCell q2 = cellAt(i, j);
        for(int k = -2; k <= 2; k++)
        {
            for(int l = -2; l <= 2; l++)
                scanner.addCell(colorAt(i + l, j + k));

        }

        int j2 = 0;
        do
        {   j2 = scanner.matchPattern8(j2);
            if(j2 < 0)
                j2 = scanner.matchPattern25();
            // Results 21..30 fold to 10 and 31..39 to 0, so result 25 scores PATTERN_SCORES[10] +
            // 10 = 310, while a result above 30 writes potential 0 and ends the loop.
            if(j2 > 0 && j2 < 40)
            {
                if(j2 > 30)
                    j2 = 0;
                else
                if(j2 > 20)
                    j2 = 10;
                int k2 = PATTERN_SCORES[j2] + j2;
                Point point = scanner.getSlotPosition();
                Point point2 = scanner.getSlot2Position();
                Point point3 = scanner.getSlot3Position();
                EngineCell q3 = cellAt(point.x, point.y);
                EngineCell q4 = cellAt(point2.x, point2.y);
                EngineCell q5 = cellAt(point3.x, point3.y);
                if(debugOn || debugLevel == 6)
                {
                    printCell(q2);
                    printCell(q3);
                    printCell(q4);
                    printCell(q5);
                    printLabeled(" conjugate. Patten Connect ", j2);
                }
                // The sign follows the colour of the first matched stone: positive when it is
                // Black, negative otherwise.
                q2.potential = q3.state != 1 ? -k2 : k2;
                copyPotential(q2);
                mergeBlocks(blockOf(q3), blockOf(q4));
            }
        } while(j2 > 0);
        return j2;
    }

    /**
     * Step vectors for the four edges; applyEdgePattern picks index k and uses the A pair to move
     * along the edge and the B pair to move inward.
     */
    public static final int LINE_DX_A[] = {
        1, 0, -1, 0
    };
    public static final int LINE_DX_B[] = {
        0, -1, 0, 1
    };
    public static final int LINE_DY_A[] = {
        0, 1, 0, -1
    };
    public static final int LINE_DY_B[] = {
        1, 0, -1, 0
    };
    public  Point centerPoint;

    /**
     * Sets potential +40 (colour 1) or -40 (otherwise) on the cells strictly between two points
     * along the longer axis, covering the whole span of the shorter axis. For point2 (3,1) and
     * point (6,2): the x distance 3 wins, so x steps 4 and 5 and y runs 1..2, filling (4,1),
     * (4,2), (5,1) and (5,2).
     */
    public void fillBetween(Point point, Point point2, int k)
    {
        int i = point.x - point2.x;
        int j = point.y - point2.y;
        int l = i;
        if(l < 0)
            l = -l;
        int i1 = j;
        if(i1 < 0)
            i1 = -i1;
        int k1;
        int l1;
        if(l > i1)
        {
            k1 = i / l;
            l1 = j;
            if(i1 > 0)
                l1 = j / i1;
            for(int i2 = 1; i2 < l; i2++)
            {
                for(int l2 = 0; l2 < i1 + 1; l2++)
                {
                    EngineCell q = cellAt(point2.x + k1 * i2, point2.y + l2 * l1);
                    q.potential = k != 1 ? -40 : 40;
                    copyPotential(q);
                }

            }

        } else
        {
            l1 = j / i1;
            k1 = i;
            if(l > 0)
                k1 = i / l;
            for(int j2 = 1; j2 < i1; j2++)
            {
                for(int i3 = 0; i3 < l + 1; i3++)
                {
                    EngineCell q1 = cellAt(point2.x + i3 * k1, point2.y + l1 * j2);
                    q1.potential = k != 1 ? -40 : 40;
                    copyPotential(q1);
                }

            }

        }
    }

    /**
     * Handles only edge points: y 1 is checked first, then x 19, x 1 and y 19, so a corner uses
     * the first edge that matches; other points return -1. An 8-long, 4-deep strip starting at the
     * point is loaded and matched, and a match fills between its two stones and merges their
     * blocks.
     */
    public int applyEdgePattern(int i, int j)
    {
        int k = 0;
        if(j == 1)
            k = 0;
        else
        if(i == 19)
            k = 1;
        else
        if(i == 1)
            k = 3;
        else
        if(j == 19)
            k = 2;
        else
            return -1;
        int k1 = LINE_DX_A[k];
        int l1 = LINE_DX_B[k];
        int i2 = LINE_DY_A[k];
        int j2 = LINE_DY_B[k];
        scanner.setOrigin(i, j);
        for(int j1 = 0; j1 < 8; j1++)
        {
            for(int i1 = 0; i1 < 4; i1++)
                scanner.addCell(colorAt(i + k1 * j1 + l1 * i1, j + i2 * j1 + j2 * i1));

        }

        int k2 = scanner.matchPattern32(k);
        if(k2 > 0)
        {
            Point point = scanner.getSlotPosition();
            Point point2 = scanner.getSlot2Position();
            fillBetween(point, point2, colorAt(point.x, point.y));
            EngineCell q = cellAt(point.x, point.y);
            EngineCell q2 = cellAt(point2.x, point2.y);
            mergeBlocks(blockOf(q), blockOf(q2));
        }
        return k2;
    }

    // Plays for the given color, inserting a pass when it is not that color's turn.
    public int tryPlay(Point point, int i)
    {
        // The marker record has y 0 when a pass was inserted and y -1 otherwise, which tells
        // undoTry and undoMove whether turn must flip back.
        int j = turn;
        int k = turn != i ? 0 : -1;
        moveHistory.push(new MoveRecord(this, 0, k, turn, chains.size()));
        moveDepth++;
        if(k == 0)
            turn ^= 3;
        int l = playMove(point.x, point.y);
        // A refused move leaves only the marker on the stack (playMove has already undone or never
        // pushed its own record), so it is popped and turn restored; only a non-negative result
        // needs undoTry.
        if(l < 0)
        {
            moveHistory.pop();
            moveDepth--;
            turn = j;
        }
        return l;
    }

    /**
     * Pairs with a successful tryPlay: undoMove takes back the move, then the marker is popped
     * directly and turn flips back only when a pass was inserted.
     */
    public void undoTry()
    {
        undoMove();
        if(((MoveRecord)moveHistory.pop()).y == 0)
            turn ^= 3;
        moveDepth--;
    }

    /**
     * Returns the liberty count of the chain now at the point.
     */
    public int countCaptureAfter(Point point)
    {
        return chainOf(cellAt(point.x, point.y)).libertyCount();
    }

    /**
     * Tries a Black stone and then a White stone at the point, measuring each one's liberties; two
     * liberties count as one when the ladder reading captures. Returns 3 when both would be in
     * atari, 1 when only Black's, 2 when only White's, else 0. Corner points return 0 at once, and
     * a refused play counts as 0 liberties.
     */
    public int classifyCut(Point point)
    {
        if(cellAt(point.x, point.y).neighborCount == 2)
            return 0;
        int i = tryPlay(point, 1);
        int j = 0;
        if(i >= 0)
        {
            j = countCaptureAfter(point);
            if(j == 2 && isLadderCaptured(point))
                j = 1;
            undoTry();
        }
        int k = tryPlay(point, 2);
        int l = 0;
        if(k >= 0)
        {
            l = countCaptureAfter(point);
            if(l == 2 && isLadderCaptured(point))
                l = 1;
            undoTry();
        }
        if(j == 1 && l == 1)
            return 3;
        if(j == 1)
            return 1;
        return l != 1 ? 0 : 2;
    }

    /**
     * Appends each distinct opposing chain touching the chain and returns the vector's size, which
     * includes anything it held before.
     */
    public int collectEnemyChains(Chain s, Vector vector)
    {
        int i = 3 - s.color;
        for(int j = 0; j < s.stones.size(); j++)
        {
            Point point = (Point)s.stones.elementAt(j);
            EngineCell q = cellAt(point.x, point.y);
            for(int k = 0; k < q.neighborCount; k++)
            {
                EngineCell q2 = cellAt(q.neighborX[k], q.neighborY[k]);
                if(q2.state == i)
                {
                    Chain s1 = chainOf(q2);
                    if(vector.indexOf(s1) < 0)
                        vector.addElement(s1);
                }
            }

        }

        return vector.size();
    }

    /**
     * Appends the single liberty of each adjacent opposing chain in atari, the points where the
     * chain's side can capture; the return value is always 0 and the result is the vector.
     */
    public int collectAtariChains(Chain s, Vector vector)
    {
        Vector vector1 = new Vector(10, 10);
        int i = collectEnemyChains(s, vector1);
        for(int j = 0; j < i; j++)
        {
            Chain s1 = (Chain)vector1.elementAt(j);
            if(s1.libertyCount() == 1)
                vector.addElement(s1.liberty(0));
        }

        return 0;
    }

    // Reads a ladder against the chain at point; true when it can be captured.
    public boolean isLadderCaptured(Point point)
    {
        // A chain with fewer than two liberties counts as captured at once. If the chain's own
        // colour is to move, a pass is inserted so the attacker moves first; more than two
        // liberties counts as escaped. Every move played during the reading is undone back to the
        // saved depth.
        Chain s = chainAt(point);
        if(s.libertyCount() < 2)
            return true;
        int i = moveDepth;
        if(turn == s.color)
            passMove();
        boolean flag;
        if(s.libertyCount() > 2)
        {
            flag = false;
        } else
        {
            Vector vector = new Vector(50);
            collectAtariChains(s, vector);
            flag = ladderAttack(0, point, vector);
        }
        while(moveDepth > i)
            undoMove();
        return flag;
    }

    /**
     * Defender's turn in the ladder reading: each candidate in the list (capture points plus the
     * chain's remaining liberty, appended here) is played. A result with two liberties is passed
     * to ladderAttack, more than two is an escape. The loop size is fixed on entry, so points
     * added during recursion are not tried at this level. Past depth 50 the chain counts as
     * escaped.
     */
    private boolean ladderDefend(int i, Point point, Vector vector)
    {
        if(i > 50)
            return true;
        vector.addElement(chainAt(point).liberty(0));
        int size = vector.size();
        boolean flag = false;
        for(int j = 0; j < size; j++)
        {
            Point point1 = (Point)vector.elementAt(j);
            int k = playAt(point1);
            if(debugOn || debugLevel == 3)
            {
                printPoint(point1);
                System.out.println(" sicho defense Play=" + k + " teban=" + turn + " step=" + moveDepth);
            }
            if(k >= 0)
            {
                Chain s = chainAt(point);
                if(s.libertyCount() == 2)
                {
                    int size1 = vector.size();
                    int l = 3 - s.color;
                    // When the move extended the chain itself, opposing chains it put in atari add
                    // their liberties as new defence points for the deeper levels.
                    if(chainAt(point1).index == chainAt(point).index)
                    {
                        EngineCell q = cellAt(point1.x, point1.y);
                        for(int i1 = 0; i1 < q.neighborCount; i1++)
                        {
                            Chain s1 = chainOf(cellAt(q.neighborX[i1], q.neighborY[i1]));
                            int j1 = s1.libertyCount();
                            if(debugOn || debugLevel == 3)
                                System.out.println("t2=" + l + " r2.t=" + s1.color + " atari d2=" + j1);
                            if(s1.color == l && j1 == 1)
                            {
                                Point point2 = s1.liberty(0);
                                if(!vector.contains(point2))
                                    vector.addElement(point2);
                            }
                        }

                    }
                    // The candidate is left out while deeper levels run and then put back at the
                    // same index, and points added for this branch are trimmed, so the caller's
                    // list is unchanged.
                    vector.removeElementAt(j);
                    flag = !ladderAttack(i + 1, point, vector);
                    vector.insertElementAt(point1, j);
                    while(vector.size() > size1)
                        vector.removeElementAt(size1);
                }
                if(s.libertyCount() > 2)
                    flag = true;
                undoMove();
                if(flag)
                    return flag;
            }
        }

        return flag;
    }

    /**
     * Attacker's turn: each of the chain's two liberties is tried as an atari, and true is
     * returned as soon as ladderDefend finds no escape. Past depth 60 the attack is treated as
     * failed.
     */
    private boolean ladderAttack(int i, Point point, Vector vector)
    {
        if(i > 60)
            return false;
        Chain s = chainAt(point);
        int j = 0;
        Point point1 = s.liberty(0);
        Point point2 = s.liberty(1);
        int k = 0;
        while(k < 2)
        {
            int l = playAt(point1);
            if(debugOn || debugLevel == 3)
            {
                printPoint(point1);
                System.out.println(" sicho attack Play rc=" + l + " teban=" + turn + " step=" + moveDepth);
            }
            if(l >= 0)
            {
                int i1 = 0;
                Chain s1 = chainAt(point1);
                // If the attacking stone is itself left in atari, its liberty becomes a capture
                // point for the defender.
                if(s1.libertyCount() == 1)
                {
                    vector.addElement(s1.liberty(0));
                    i1 = vector.size();
                }
                // The point just played is no longer available to the defender, so it is removed
                // from the list during the reply and reinserted after.
                int indexOf = vector.indexOf(point1);
                if(indexOf >= 0)
                    vector.removeElementAt(indexOf);
                boolean flag = ladderDefend(i + 1, point, vector);
                if(indexOf >= 0)
                    vector.insertElementAt(point1, indexOf);
                // i1 is the size after the append, so the appended element is at i1 - 1.
                if(i1 > 0)
                    vector.removeElementAt(i1 - 1);
                undoMove();
                if(!flag)
                    return true;
            }
            k++;
            point1 = point2;
        }
        return false;
    }

    /**
     * Returns true when colour i can play at the point and the resulting chain has more than one
     * liberty; a refused play gives false.
     */
    public boolean canCaptureFrom(Point point, int i)
    {
        boolean flag = false;
        int j = tryPlay(point, i);
        if(j < 0)
            return false;
        if(j >= 0)
            flag = chainAt(point).libertyCount() > 1;
        undoTry();
        return flag;
    }

    /**
     * Adds influenceWeight to an empty cell unless it lies off the board, is already blocked in
     * ai, or carries flag 0x40. A stone stops the spread and blocks three cells beyond it in the
     * outward direction (k, l). On ring 1 (i1 < 2) a potential of magnitude 256 or more is cleared
     * before the weight is added.
     */
    public void markInfluence(int i, int j, int ai[][], int k, int l, int i1)
    {
        if(i < 1 || i > 19 || j < 1 || j > 19)
            return;
        EngineCell q = cellAt(i, j);
        if(ai[i - originX][j - originY] > 0)
            return;
        if((q.flags & 0x40) > 0)
            return;
        if(q.state > 0)
        {
            ai[i - originX + k][j - originY + l] = 1;
            ai[i - originX][j - originY + l] = 1;
            ai[i - originX + k][j - originY] = 1;
            return;
        }
        if(i1 < 2 && absValue(q.potential) >= 256)
            q.potential = 0;
        q.potential += influenceWeight;
        copyPotential(q);
    }

    public void processBlockList(Vector vector)
    {
        for(int i = 0; i < vector.size(); i++)
        {
            ChainBlock p = (ChainBlock)vector.elementAt(i);
            if(blockLinks[p.id] == 0)
                calculateEye(p);
        }

    }

    /**
     * Stores a pair with the smaller id first, so (205, 103) becomes (103, 205); identical ids and
     * pairs already in the vector are skipped by a linear scan.
     */
    private void addSemeaiPair(int i, int j, Vector vector)
    {
        if(i == j)
            return;
        BlockPair pair = i >= j ? new BlockPair(j, i) : new BlockPair(i, j);
        boolean flag = true;
        for(int k = 0; k < vector.size(); k++)
        {
            BlockPair other = (BlockPair)vector.elementAt(k);
            if(pair.first == other.first && pair.second == other.second)
                flag = false;
        }

        if(flag)
            vector.addElement(pair);
    }

    /**
     * Skips pairs in which either block has lifeStatus 12; duplicates are checked with
     * Vector.contains, which compares by equals.
     */
    public void addPairIfNotBlocks(int i, int j, Vector vector)
    {
        if(blockById(i).lifeStatus() == 12)
            return;
        if(blockById(j).lifeStatus() == 12)
            return;
        BlockPair pair = new BlockPair(i, j);
        if(!vector.contains(pair))
            vector.addElement(pair);
    }

    /**
     * For 5 to 12 points, rebuilds patternCodes so that the codes follow a walk through adjacent
     * points, starting at the first code whose low two bits are 1; returns false if no such code
     * exists or the walk reaches a point with no unvisited neighbour in the set. The walk is then
     * stored in the orientation whose first differing code from the front is larger; a palindrome
     * is kept as is. Every other path returns true.
     */
    public boolean isSymmetricSequence(Vector vector)
    {
        int i = vector.size();
        if(i < 5 || i > 12)
            return false;
        int ai[] = new int[12];
        Vector vector1 = new Vector(10);
        for(int k = 0; k < i; k++)
        {
            Point point = (Point)vector.elementAt(k);
            // Points are encoded as x * 20 + y, so (3,4) becomes 64; 0 then serves as the used
            // mark because x is at least 1.
            ai[k] = point.x * 20 + point.y;
        }

        short aword0[] = new short[12];
        short aword1[] = new short[12];
        for(int l = 0; l < i; l++)
            aword0[l] = patternCodes[l];

        int i1;
        for(i1 = 0; i1 < i && (aword0[i1] & 3) != 1; i1++);
        if(i1 == i)
            return false;
        aword1[0] = aword0[i1];
        int j1 = ai[i1];
        ai[i1] = 0;
        for(int j = 1; j < i; j++)
        {
            boolean flag = false;
            EngineCell q = cellAt(j1 / 20, j1 % 20);
            int l1 = 0;
            for(int k1 = 0; k1 < q.neighborCount; k1++)
            {
                EngineCell q1 = cellAt(q.neighborX[k1], q.neighborY[k1]);
                int i2 = q1.x * 20 + q1.y;
                for(int j2 = 0; j2 < i; j2++)
                {
                    if(ai[j2] == 0 || i2 != ai[j2])
                        continue;
                    flag = true;
                    l1 = j2;
                    break;
                }

                if(!flag)
                    continue;
                aword1[j] = aword0[l1];
                ai[l1] = 0;
                j1 = i2;
                EngineCell q2 = q1;
                break;
            }

            if(!flag)
                return false;
        }

        int l2 = i / 2;
        for(int i3 = 0; i3 < i; i3++)
            patternCodes[i3] = aword1[i3];

        int k2;
        for(k2 = 0; k2 < l2; k2++)
        {
            if(patternCodes[k2] > patternCodes[(i - k2) - 1])
                return true;
            if(patternCodes[k2] < patternCodes[(i - k2) - 1])
                break;
        }

        if(k2 == l2)
            return true;
        for(int j3 = 0; j3 < i; j3++)
            patternCodes[j3] = aword1[(i - 1) - j3];

        return true;
    }

    /**
     * Opponent of i plays at point; refused plays and plays that leave that stone in atari give
     * false. Then i plays at point2, and each stone listed in vector is tested with
     * isLadderCaptured; true when any can be captured. Everything played is undone before
     * returning.
     */
    public boolean canSafeDefense(Point point, Point point2, int i, Vector vector)
    {
        int j = 1;
        if(tryPlay(point, i ^ 3) < 0)
            return false;
        if(chainAt(point).libertyCount() == 1)
        {
            undoTry();
            return false;
        }
        if(tryPlay(point2, i) < 0)
        {
            undoTry();
            return false;
        }
        boolean flag = false;
        int k = moveDepth;
        for(int l = 0; l < vector.size(); l++)
        {
            Point point3 = (Point)vector.elementAt(l);
            if(debugOn || debugLevel == 3)
            {
                printPoint(point3);
                System.out.println(" cansicho start");
            }
            if(isLadderCaptured(point3))
            {
                flag = true;
                break;
            }
        }

        for(; moveDepth > k; undoMove());
        undoTry();
        undoTry();
        return flag;
    }

    /**
     * Returns false when the chain at point borders a safe opposing chain or when point lies on
     * row or column 0; otherwise collects the colour-i neighbours of point2 and asks
     * canSafeDefense whether playing point2 and point3 exposes one of them to a ladder.
     */
    public boolean tryDefense3(Point point, Point point2, Point point3, int i)
    {
        if(debugOn || debugLevel == 2)
        {
            printPoint(point);
            printPoint(point2);
            printPoint(point3);
            System.out.println("defense3 start");
        }
        Chain s = chainAt(point);
        if(findWeakestEnemy(s) != null)
            return false;
        if(point.x == 0 || point.y == 0)
            return false;
        Vector vector = new Vector(120);
        EngineCell q = cellAt(point2.x, point2.y);
        for(int l = 0; l < q.neighborCount; l++)
        {
            EngineCell q1 = cellAt(q.neighborX[l], q.neighborY[l]);
            Point point4 = new Point(q.neighborX[l], q.neighborY[l]);
            if(q1.state == i)
                vector.addElement(point4);
        }

        if(!canSafeDefense(point2, point3, i, vector))
            return false;
        else
            return true;
    }

    // Classifies an eye region from the shape codes of its cells.
    public int evaluateScore(Vector vector, int i)
    {
        // Regions of more than 9 points are not searched: each cell gets code 4095 and the result
        // is 8.
        lastEmptyPoint = null;
        int i1 = 0;
        int i2 = 0;
        int i3 = 0;
        int i6 = 0;
        int i7 = 0;
        int i9 = 0;
        int i11 = 0;
        int i12 = 0;
        int i13 = 0;
        liveStoneCount = 0;
        Vector vector1 = new Vector(12);
        semeaiFlags = 0;
        int size = vector.size();
        if(size > 9)
        {
            for(int j = 0; j < size; j++)
            {
                Point point = (Point)vector.elementAt(j);
                EngineCell q = cellAt(point.x, point.y);
                q.code = 4095;
                q.refresh();
            }

            return 8;
        }
        Point point = null;
        for(int j = 0; j < size; j++)
        {
            Point point1 = (Point)vector.elementAt(j);
            vector1.addElement(point1);
            EngineCell q = cellAt(point1.x, point1.y);
            int e = q.state;
            if(e > 0)
                i2++;
            // semeaiFlags sums a value per cell by edge type and occupancy: for example one
            // occupied type-2 cell (4) and one empty type-3 cell (16) give 20.
            if(q.edgeType == 3)
                semeaiFlags += e > 0 ? 32 : 16;
            if(q.edgeType == 2)
                semeaiFlags += e > 0 ? 4 : 1;
            if(q.edgeType == 8)
                semeaiFlags += e > 0 ? 256 : 128;
            short e1 = evaluateScoreAt(point1, i);
            if((e1 & 0xf0) == 64)
                i11++;
            if(e1 == 65 || e1 == 321)
                i12++;
            if(e1 == 66)
                i13++;
            if(e1 == 69)
                point = point1;
            // Codes 13, 12, 8, 5 and 269 are left out of the sequence given to the searcher, and
            // at most 12 codes are kept.
            if(i6 < 12 && e1 != 13 && e1 != 12 && e1 != 8 && e1 != 5 && e1 != 269)
            {
                patternCodes[i6++] = e1;
                int k = e1 & 3;
                if(k == 1)
                    i7++;
                if(k == 3 || k == 4)
                    i9++;
                if(debugOn || debugLevel == 1)
                {
                    PatternMatcher.printHexWord(e1);
                    printPoint(point1);
                }
                cells[q.index].code = e1;
            }
        }

        liveStoneCount = i2;
        int count = i6;
        if(count == 0)
            return 0;
        // The symmetric form is tried only when exactly two codes have low bits 1 and none has low
        // bits 3.
        boolean flag = i7 == 2 && i9 == 0 && isSymmetricSequence(vector1);
        int result = searcher.search(flag, count, patternCodes);
        int status = searcher.lastStatus();
        if(debugOn || debugLevel == 1)
            System.out.println(" search e=" + result + " stat=" + status + " size=" + count);
        // A negative search result falls back on counts of particular codes and occupied points,
        // returning 8, 4 or 1024.
        if(result < 0)
        {
            if(i12 > 0 && count > 6)
                return 8;
            if(i2 > 2 && count > 6)
                return 8;
            if(i12 > 1 && count > 5)
                return 8;
            if(i12 > 0 && i13 > 2)
                return 8;
            if(i11 > 1)
                return 4;
            return 1024;
        }
        if(status > 1000)
        {
            for(int j = 0; j < size; j++)
            {
                Point point1 = (Point)vector.elementAt(j);
                EngineCell q = cellAt(point1.x, point1.y);
                q.yose = status;
                q.refresh();
            }

        }
        // A result reads as kind * 10 + value: kind 9 gives 1024, kind 8 sets bit 0x80, kind 1
        // sets 0x200 and kind 2 sets 0x100; result 88, for example, gives 8 | 0x80 = 136 and also
        // marks one cell shape 128.
        int value = result % 10;
        int kind = result / 10;
        if(kind == 9)
            return 1024;
        if(kind == 8)
            value |= 0x80;
        if(kind == 1)
            value |= 0x200;
        if(result == 88)
        {
            for(int j = 0; j < size; j++)
            {
                Point point1 = (Point)vector1.elementAt(j);
                EngineCell q = cellAt(point1.x, point1.y);
                if((q.code & 7) == 3)
                {
                    cells[q.index].shape = 128;
                    break;
                }
            }

        } else
        if(kind == 2)
            value |= 0x100;
        if(status > 10000)
            status -= 10000;
        // lastEmptyPoint is set by evaluateScoreAt during the loop above; when it was not, or the
        // play there is refused, canCaptureAfterPlay answers false.
        if(status == 1301 && canCaptureAfterPlay(lastEmptyPoint, point, i))
        {
            value = 0;
            cellAt(lastEmptyPoint.x, lastEmptyPoint.y).markColor(3 - i);
        }
        if(status == 1261 && semeaiFlags == 18)
            return 1024;
        if(status == 1257)
        {
            if(i1 != 2 && i1 != 3)
                return 1024;
            return value | 0x200;
        }
        if(status == 1263)
        {
            if(semeaiFlags == 276)
                return value | 0x200;
            if(semeaiFlags == 21)
                value += 2;
        }
        if(status == 1262 && i1 > 10)
            value += 2;
        if(status == 1256 && i3 > 0)
            return 1024;
        return value;
    }

    /**
     * Colour 3 - i plays at the empty point and the result is graded: 4 when the play is refused
     * or its chain has more than one stone in atari (that point then gets potential +1000 for
     * White or -1000 for Black), -1 when it captured more than one stone, 3 or 4 for a single
     * stone in atari depending on the recapture, a ladder test for two liberties, otherwise 2. The
     * play is undone before returning.
     */
    public int evaluateDefense(Point point, int i)
    {
        int i1 = 3 - i;
        EngineCell q = cellAt(point.x, point.y);
        int i2 = 2;
        int i3 = 0;
        int i4 = 1;
        int j = tryPlay(point, i1);
        if(j < 0)
            return 4;
        Chain s = chainAt(point);
        int k = s.libertyCount();
        int l;
        if(j > 1 && i4 == 1)
            l = -1;
        else
        if(j > 1)
            l = 2;
        else
        if(j == -4)
            l = 4;
        else
        if(k == 1 && s.size > 1)
        {
            l = 4;
            q.potential = i1 == 2 ? 1000 : -1000;
            copyPotential(q);
        } else
        if(k == 1 && s.size == 1)
        {
            // turn is now colour i, which tries to take the lone stone at its only liberty; a
            // refused capture, or one that takes one stone and is left in atari, grades 3.
            Point point1 = s.liberty(0);
            int m = playAt(point1);
            int n = chainAt(point1).libertyCount();
            if(m >= 0)
                undoMove();
            if(m < 0)
                l = 3;
            else
            if(m == 1 && n == 1)
                l = 3;
            else
                l = 4;
        } else
        if(k == 3 && semeaiFlags == 148 && q.edgeType == 8)
            l = 4;
        else
        if(k == 2)
        {
            if(isLadderCaptured(point))
                l = 4;
            else
                l = 2;
        } else
        if(j == -3)
            l = 3;
        else
            l = 2;
        undoTry();
        return l;
    }

    /**
     * Grades the stone chain at the point by its liberties: 4 for two liberties at a point flagged
     * 4 or for the fixed three-liberty edge case, 0 for other two-liberty cases, 2 for a larger
     * chain in atari, and for a lone stone with one cached liberty a trial capture by colour i
     * decides between 1, 2 and 4. Anything else grades 0.
     */
    public int evaluateEscape(Point point, int i)
    {
        EngineCell q = cellAt(point.x, point.y);
        Chain s = chainOf(q);
        int i1 = 4;
        int j = s.libertyCount();
        int k;
        if(j == 3 && semeaiFlags == 276 && q.edgeType == 8)
            k = 4;
        else
        if(j == 2)
        {
            if(hasFlag(point, 4))
                k = 4;
            else
                k = 0;
        } else
        if(s.size > 1 && j == 1)
            k = 2;
        else
        if(s.size == 1 && s.cachedLiberties == 1)
        {
            Point point1 = s.liberty(0);
            k = 4;
            // chainAt is read before the trial move is undone, so m and n describe the position
            // after colour i played the liberty.
            int l = tryPlay(point1, i);
            Chain s1 = chainAt(point1);
            int m = s1.size;
            int n = s1.libertyCount();
            if(l >= 0)
                undoTry();
            if(l == -3)
                k = 1;
            else
            if(l == 0 && n == 1)
                k = 4;
            else
            if(m == 1 && n == 1)
                k = 1;
            else
            if(m > 1)
                k = 2;
        } else
        {
            k = 0;
        }
        return k;
    }

    /**
     * point2 is a diagonal of the cell being graded and point and point3 are its two orthogonal
     * flanks. An opposing stone on a flank or an i stone on the diagonal gives 4; an empty
     * diagonal goes to evaluateDefense unless it has 3 neighbours and exactly one flank is
     * occupied, which gives 4. An opposing diagonal goes to evaluateEscape, with two edge cases
     * forced to 4.
     */
    public int evaluateShape(int i, Point point, Point point2, Point point3)
    {
        EngineCell q = cellAt(point.x, point.y);
        EngineCell q1 = cellAt(point2.x, point2.y);
        EngineCell q2 = cellAt(point3.x, point3.y);
        int j = cellAt(point3.x, point3.y).state;
        int k = cellAt(point2.x, point2.y).state & 3;
        int l = cellAt(point.x, point.y).state;
        int i1 = cellAt(point2.x, point2.y).flags;
        if(l == 3 - i || j == 3 - i)
            return 4;
        if(k == i)
            return 4;
        if(k == 0)
        {
            if(q1.neighborCount == 3)
            {
                if(l == 0 && j > 0)
                    return 4;
                if(j == 0 && l > 0)
                    return 4;
            }
            return evaluateDefense(point2, i);
        }
        int i2 = evaluateEscape(point2, i);
        Chain s = chainAt(point);
        Chain s3 = chainAt(point2);
        Chain s6 = chainAt(point3);
        if(q2.edgeType == 2 && q.edgeType == 2 && (l == 0 || j == 0) && s3.size == 1)
            return 4;
        int k1 = s3.libertyCount();
        int l1 = s.libertyCount();
        int j2 = s6.libertyCount();
        if(q.edgeType + q2.edgeType == 2 && semeaiFlags == 17 && k1 < 3)
            return 4;
        else
            return i2;
    }

    /**
     * Modes: 0 resets updateCounter; 1 opens a trail at q, or closes it when q is null, and is
     * ignored while updateCounter exceeds 8; 2 appends q; 3 checks a trail of exactly 12 points
     * and gives its first point potential 106 and its second -106. evaluateScoreAt opens and
     * closes a trail around each graded cell.
     */
    public void handleLadder(int i, EngineCell q)
    {
        if(i == 1 && updateCounter > 8)
            return;
        switch(i)
        {
        case 0:
            updateCounter = 0;
            break;

        case 1:
            if(q == null)
            {
                ladderState.finish();
                break;
            }
            ladderState = new PointTrail(this, new Point(q.x, q.y));
            break;

        case 2:
            ladderState.add(new Point(q.x, q.y));
            break;

        case 3:
            if(ladderState == null)
                return;
            if(ladderState.count == 12)
            {
                Point point = ladderState.first;
                EngineCell q1 = cellAt(point.x, point.y);
                q1.potential = 106;
                copyPotential(q1);
                Point point2 = ladderState.second;
                EngineCell q2 = cellAt(point2.x, point2.y);
                q2.potential = -106;
                copyPotential(q2);
                System.out.println("Miaicase 3");
            }
            break;
        }
    }

    /**
     * Grades one cell of an eye region and packs the result into code = (occupied << 8) + j + (k
     * << 2) + (j2 << 4). j counts orthogonal neighbours (opposing stones or empty points) flagged
     * 1024, k counts those without the flag, and j2 comes from the diagonal grades. Cells with
     * state above 3 are skipped. lastEmptyPoint keeps the last unflagged empty neighbour seen.
     */
    public short evaluateScoreAt(Point point, int i)
    {
        EngineCell q = cellAt(point.x, point.y);
        handleLadder(1, q);
        int occupied = q.state > 0 ? 1 : 0;
        int j = 0;
        int k = 0;
        int l = 0;
        int l1 = 0;
        int j2 = 0;
        int k2 = point.x;
        int l2 = point.y;
        int i3 = 0;
        int j3 = 0;
        for(int k3 = 0; k3 < 4; k3++)
        {
            int i1 = k3 * 2;
            int j1 = k3 * 2 + 1;
            int k1 = k3 * 2 + 2;
            Point point1 = new Point(k2 + NEIGHBOR_OFFSETS[i1][0], l2 + NEIGHBOR_OFFSETS[i1][1]);
            Point point2 = new Point(k2 + NEIGHBOR_OFFSETS[j1][0], l2 + NEIGHBOR_OFFSETS[j1][1]);
            Point point3 = new Point(k2 + NEIGHBOR_OFFSETS[k1][0], l2 + NEIGHBOR_OFFSETS[k1][1]);
            EngineCell q1 = cellAt(point1.x, point1.y);
            EngineCell q2 = cellAt(point2.x, point2.y);
            EngineCell q3 = cellAt(point3.x, point3.y);
            int i2 = q2.state;
            int l3 = q1.state;
            int j4 = q1.flags;
            if(q1.state > 3)
                continue;
            if(l3 > 0 && l3 != i)
            {
                if((j4 & 1024) > 0)
                    j++;
                else
                    k++;
            } else
            if(l3 == 0)
            {
                if((j4 & 1024) > 0)
                {
                    j++;
                } else
                {
                    k++;
                    lastEmptyPoint = point1;
                }
            }
            if(i2 > 3)
                continue;
            if(i2 == 0)
                l1++;
            int k4 = evaluateShape(i, point1, point2, point3);
            if(k4 == 2 || k4 == -1)
                handleLadder(2, q2);
            if(k4 < 0)
                j3 = 1;
            else
                l += k4;

        }

        // The diagonal sum is normalised by neighbour count: a corner is capped at 4, an edge
        // floored at 4 and reduced by 4, an interior point clamped to 8..12 and reduced by 8. For
        // example, an interior empty cell with diagonal sum 10, j = 1 and k = 2 gives j2 = 2 and
        // code 1 + 8 + 32 = 41.
        switch(q.neighborCount)
        {
        case 2:
            if(l > 4)
                l = 4;
            j2 = l;
            break;

        case 3:
            if(l < 4)
                l = 4;
            j2 = l - 4;
            break;

        case 4:
            if(l < 8)
                l = 8;
            if(l > 12)
                l = 12;
            j2 = l - 8;
            break;
        }
        if(i3 > 0)
        {
            k = 3;
            j2 = 0;
        }
        // A negative diagonal grade wipes a j2 below 4.
        if(j2 < 4 && j3 > 0)
            j2 = 0;
        handleLadder(1, null);
        q.code = (short)((occupied << 8) + j + (k << 2) + (j2 << 4));
        cells[q.index].code = q.code;
        return q.code;
    }

    /**
     * The eight compass steps in turn, starting east; the first two are repeated so that index 2k
     * + 2 for k = 3 still lands on east without wrapping.
     */
    public static final int NEIGHBOR_OFFSETS[][] = {
        {
            1, 0
        }, {
            1, -1
        }, {
            0, -1
        }, {
            -1, -1
        }, {
            -1, 0
        }, {
            -1, 1
        }, {
            0, 1
        }, {
            1, 1
        }, {
            1, 0
        }, {
            1, -1
        }
    };
    private Chain candidateChain;
    public  ChainBlock nextBlock;
    public  Point singlePoint;

    /**
     * Spreads a stone's influence over the diamond rings of distance 1 to 5 around (i, j), with
     * weights 64, 32, 16, 8 and 4 from the inside out; with k 1, a White stone's weight is
     * negated. Each ring starts one step further along y and walks four diagonal legs of l1 steps.
     * From (10,10), ring 1 marks (10,11), (11,10), (10,9) and (9,10), ending back at (10,11)
     * before ring 2 starts at (10,12).
     */
    public void propagateInfluence(int i, int j, int k)
    {
        int l = cellAt(i, j).state;
        int ai[] = {
            64, 32, 16, 8, 4, 2, 1
        };
        originX = i - 6;
        originY = j - 6;
        readColor = k;
        int ai1[][] = new int[15][15];
        for(int i1 = 0; i1 < 15; i1++)
        {
            for(int i2 = 0; i2 < 15; i2++)
                ai1[i1][i2] = 0;

        }

        for(int l1 = 1; l1 < 6; l1++)
        {
            j++;
            influenceWeight = ai[l1 - 1];
            if(k == 1 && l == 2)
                influenceWeight = -influenceWeight;
            if(k == -1 && l == 1)
                influenceWeight = -influenceWeight;
            for(int j1 = 0; j1 < l1; j1++)
                markInfluence(i++, j--, ai1, 1, 1, l1);

            for(int k1 = 0; k1 < l1; k1++)
                markInfluence(i--, j--, ai1, 1, -1, l1);

            for(int l2 = 0; l2 < l1; l2++)
                markInfluence(i--, j++, ai1, -1, -1, l1);

            for(int i3 = 0; i3 < l1; i3++)
                markInfluence(i++, j++, ai1, -1, 1, l1);

        }

    }

    public void processBlocks()
    {
        processBlockList(blackBlocks);
        processBlockList(whiteBlocks);
    }

    /**
     * Overwrites the flags of every stone in every chain of the block.
     */
    public void applyBlockFlag(ChainBlock p, int i)
    {
        for(int j = 0; j < p.chains.size(); j++)
        {
            Chain s = (Chain)p.chains.elementAt(j);
            for(int k = 0; k < s.stones.size(); k++)
            {
                Point point = (Point)s.stones.elementAt(k);
                EngineCell q = cellAt(point.x, point.y);
                q.flags = i;
                copyFlags(q);
            }

        }

    }

    /**
     * Gives status 10 to both blocks of every pair whose semeai result is 4, so isSafeBlock then
     * rejects them; with i 1 their stones are also flagged 2048, which markSeki reads.
     */
    public void applyBlockMerges(int i)
    {
        for(int j = 0; j < semeaiPairs.size(); j++)
        {
            BlockPair pair = (BlockPair)semeaiPairs.elementAt(j);
            if(pair.result != 4)
                continue;
            ChainBlock p2 = blockById(pair.first);
            p2.status = 10;
            storeBlock(p2);
            if(i == 1)
                applyBlockFlag(p2, 2048);
            ChainBlock p3 = blockById(pair.second);
            p3.status = 10;
            storeBlock(p3);
            if(i == 1)
                applyBlockFlag(p3, 2048);
        }

    }

    /**
     * Alternates picking the best candidate block, letting BoardMover act on it and recomputing
     * semeai, at most 35 times, then settles result-4 pairs and repeats at most 30 times. The last
     * merge flags those pairs' stones so markSeki can mark regions between them. hasCandidateBlock
     * may also change block status through isAlmostDead.
     */
    public void runLifeSearch()
    {
        BoardMover mover = new BoardMover(this);
        int i = 0;
        int j = 0;
        int k = 0;
        computeSemeai();
        for(; hasCandidateBlock(); computeSemeai())
        {
            ChainBlock p = getNextBlock();
            if(++k > 35)
                break;
            if(debugOn || debugLevel == 9)
                printLabeled("torikomifif=", p.id);
            mover.applyMove(p);
        }

        applyBlockMerges(0);
        computeSemeai();
        int l = 0;
        while(hasCandidateBlock()) 
        {   if(++l > 30)
                break;
            mover.applyMove(getNextBlock());
            computeSemeai();
        } 
        applyBlockMerges(1);
        markSeki();
    }

    /**
     * For each dame candidate, plays its colour on every empty neighbour through tryPlay; the
     * moves are left on the stack for finishAnalysis to undo.
     */
    public void playDameMoves()
    {
        for(int i = 0; i < dameMoves.size(); i++)
        {
            CandidateMove move = (CandidateMove)dameMoves.elementAt(i);
            EngineCell q = cellAt(move.row, move.column);
            for(int j = 0; j < q.neighborCount; j++)
            {
                EngineCell q2 = q.neighbor(j);
                if(q2.state > 0)
                    continue;
                tryPlay(new Point(q2.x, q2.y), move.color);
            }

        }

    }

    /**
     * Plays trial sequences on the analysed position and always unwinds to the starting depth at
     * the end, so stones return to their places while flags, codes and yose written along the way
     * stay. A door move that captures nothing stays on the board for the rest of this method; one
     * that captures is taken back.
     */
    public void finishAnalysis()
    {
        int i = moveDepth;
        int k;
        Point point;
        if(debugOn || debugLevel == 8)
            printLabeled(" doorcount=", doorMoves.size());
        for(int l = 0; l < doorMoves.size(); l++)
        {
            CandidateMove door = (CandidateMove)doorMoves.elementAt(l);
            Point point1 = new Point(door.row, door.column);
            k = door.color;
            if(debugOn || debugLevel == 8)
            {
                printPoint(point1);
                printLabeled(" doort=", k);
            }
            if(tryPlay(point1, k) > 0)
                undoTry();
        }

        collectDame();
        if(debugOn || debugLevel == 8)
            printLabeled(" damecount=", dameMoves.size());
        for(int i1 = 0; i1 < dameMoves.size(); i1++)
        {
            CandidateMove dame = (CandidateMove)dameMoves.elementAt(i1);
            point = new Point(dame.row, dame.column);
            k = dame.color;
            // A dame point with no colour is tried for Black first and for the other colour if
            // refused.
            if(k == 0)
                k = 1;
            int j1 = tryPlay(point, k);
            if(j1 < 0)
                j1 = tryPlay(point, 3 - k);
            if(debugOn || debugLevel == 8)
            {
                printPoint(point);
                System.out.println(" dame " + k + " rc1=" + j1);
            }
            // Only plays that capture go further: the capture is taken back, the weakest safe
            // opposing chain next to a neighbour in atari is captured first, and the dame point is
            // then played again and kept.
            if(j1 <= 0)
                continue;
            undoTry();
            EngineCell q1 = libertyNeighbor(point);
            if(q1.x == point.x && q1.y == point.y)
                continue;
            candidateChain = findWeakestEnemy(chainOf(q1));
            if(candidateChain != null)
                captureChain(candidateChain);
            tryPlay(point, k);
        }

        if(debugOn || debugLevel == 8)
            printLabeled(" damezume end", 4);
        dumpSnapshot(31);

        int k1 = 0;
        scanCol = 0;
        scanRow = 1;
        scanWrapped = true;
        int l1 = 0;
        // Up to 40 rounds: a crossing pair or a weak chain found by nextCandidate is handled and
        // the scan goes on; a point that protectWeakChain cannot handle gets code 2184 so the next
        // sweep skips it. When a sweep finds nothing the dame moves are played and one more sweep
        // runs.
        while(l1 < 2 && k1++ <= 40)
        {
            dumpSnapshot(3000 + k1);
            if(findCrossingPair())
                continue;
            if(nextCandidate())
            {
                point = new Point(scanCol, scanRow);
                if(protectWeakChain(point))
                    continue;
                EngineCell q2 = cellAt(point.x, point.y);
                q2.code = 2184;
                q2.refresh();
                continue;
            }
            if(l1 == 1)
                break;
            l1 = 1;
            scanCol = 0;
            scanRow = 1;
            scanWrapped = true;
            playDameMoves();
        }

        dumpSnapshot(33);
        resolveEyes();
        while(moveDepth > i) 
            undoMove();
    }

    /**
     * A chain is dead here only when it is not safe, touches at least one opposing chain that is
     * not safe, and has exactly two liberties.
     */
    public boolean isDeadChain(Chain s)
    {
        int i = s.libertyCount();
        if(isSafeChain(s))
            return false;
        if(!hasEnemyLiberty(s))
            return false;
        return i == 2;
    }

    /**
     * Applies only to a chain the ladder reading captures whose two liberties form one two-point
     * empty region. The opponent fills one point; if that captures anything or is refused, the
     * result is false. Then the chain's colour fills the other point, and the result is true when
     * the chain is left in atari there.
     */
    public boolean isSurroundedChain(Point point)
    {
        boolean flag = false;
        if(isLadderCaptured(point))
        {
            Chain s1 = chainAt(point);
            int i = s1.color;
            if(s1.libertyCount() != 2)
                return false;
            Point point1 = s1.liberty(0);
            Point point2 = s1.liberty(1);
            Chain s3 = chainAt(point1);
            Chain s4 = chainAt(point2);
            if(s3.size == 2 && s3.index == s4.index)
            {
                int j = 0;
                int k = tryPlay(point1, 3 - i);
                if(k < 0)
                    return false;
                if(k > 0)
                {
                    undoTry();
                    return false;
                }
                if(tryPlay(point2, i) >= 0)
                {
                    j = chainAt(point2).libertyCount();
                    undoTry();
                }
                undoTry();
                if(j == 1)
                    flag = true;
            }
        }
        return flag;
    }

    /**
     * The opponent of i plays at point; if the play is legal and not self-atari, the point gets
     * potential +20 (i 1) or -20 and is queued in atariCandidates.
     */
    public void markDeadEye(Point point, int i)
    {
        int j = tryPlay(point, i ^ 3);
        if(j < 0)
            return;
        Chain s1 = chainAt(point);
        EngineCell q = cellAt(point.x, point.y);
        int k = s1.libertyCount();
        if(j >= 0 && k == 1)
            j = -1;
        undoTry();
        if(j < 0)
        {
            return;
        } else
        {
            q.potential = i != 1 ? -20 : 20;
            atariCandidates.addElement(point);
            return;
        }
    }

    public void markCapturePoints(Chain s)
    {
        if(s.libertyCount() != 2)
            return;
        Point point = s.liberty(0);
        Point point1 = s.liberty(1);
        markDeadEye(point, s.color);
        markDeadEye(point1, s.color);
    }

    /**
     * Empty regions and chains whose origin now resolves to a different root are excluded.
     */
    public boolean isCapturable(Chain s)
    {
        if(s.color == 0)
            return false;
        Chain s1 = chainOf(cellAt(s.origin.x, s.origin.y));
        if(s.index != s1.index)
            return false;
        else
            return isDeadChain(s);
    }

    // Finds a point that threatens two capturable chains at once.
    public boolean findCrossingPair()
    {
        atariCandidates = new Vector(100);
        Vector vector = new Vector(100);
        for(int i = 0; i < chains.size(); i++)
        {
            Chain s1 = (Chain)chains.elementAt(i);
            if(isCapturable(s1))
                vector.addElement(s1.origin);
        }

        for(int j = 0; j < vector.size(); j++)
            markCapturePoints(chainAt((Point)vector.elementAt(j)));

        // A point queued twice is a liberty of two capturable chains; the first such point gets
        // flag 32 and its owner's colour plays there, and the move is left on the board for
        // finishAnalysis.
        int k = atariCandidates.size();
        for(int k1 = 0; k1 < k - 1; k1++)
        {
            for(int l1 = k1 + 1; l1 < k; l1++)
            {
                Point point = (Point)atariCandidates.elementAt(k1);
                Point point1 = (Point)atariCandidates.elementAt(l1);
                if(point.x == point1.x && point.y == point1.y)
                {
                    EngineCell q1 = cellAt(point.x, point.y);
                    q1.flags |= 32;
                    tryPlay(point, q1.ownerColor());
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * First collects at most 30 root stone chains with exactly two liberties where the opponent
     * can play at least one liberty without self-atari. Then for each chain not flagged 4 at its
     * origin and without an escape neighbour, a liberty the opponent can take safely is tested
     * with tryDefense3, and the first liberty that passes gets flag 32.
     */
    public void resolveEyes()
    {
        int i = 0;
        Vector vector = new Vector(100);
        Point apoint[] = new Point[2];
        Point apoint1[] = new Point[2];
        for(int k = 0; k < chains.size(); k++)
        {
            Chain s2 = (Chain)chains.elementAt(k);
            if(s2.color == 0 || chainLinks[s2.index] > 0)
                continue;
            int j = s2.color;
            if(s2.kind == 6)
                continue;
            if(s2.libertyCount() != 2)
                continue;
            apoint[0] = s2.liberty(0);
            apoint[1] = s2.liberty(1);
            int l = 0;
            for(int k1 = 0; k1 < 2; k1++)
            {
                if(canCaptureFrom(apoint[k1], 3 - j))
                    l++;
            }

            if(l <= 0 || i++ >= 30)
                continue;
            vector.addElement(s2.origin);
        }

        for(int l1 = 0; l1 < i; l1++)
        {
            Point point = (Point)vector.elementAt(l1);
            EngineCell q = cellAt(point.x, point.y);
            int i1 = q.state;
            Chain s4 = chainOf(q);
            int j1 = s4.libertyCount();
            if(s4.color == 0 || j1 != 2 || s4.size == 0)
                continue;
            apoint1[0] = s4.liberty(0);
            apoint1[1] = s4.liberty(1);
            if((q.flags & 4) > 0 || hasEscapeNeighbor(s4))
                    continue;
            for(int j2 = 0; j2 < 2; j2++)
            {
                EngineCell q2 = cellAt(apoint1[j2].x, apoint1[j2].y);
                int found = 0;
                if(hasHostileNeighbor(apoint1[j2], i1))
                {
                    for(int i2 = 0; i2 < q2.neighborCount; i2++)
                    {
                        if(cellAt(q2.neighborX[i2], q2.neighborY[i2]).state == i1 && tryDefense3(point, apoint1[j2], apoint1[1 - j2], i1))
                            found = 1;
                    }

                    if(found > 0)
                    {
                        if(debugOn || debugLevel == 2)
                        {
                            printCell(q2);
                            System.out.println("A A teire");
                        }
                        q2.flags |= 32;
                        copyFlags(q2);
                        break;
                    }
                }
            }
        }

    }

    /**
     * True when the opponent of i can play at point and keep more than one liberty.
     */
    public boolean hasHostileNeighbor(Point point, int i)
    {
        if(tryPlay(point, 3 - i) < 0)
            return false;
        int j = chainAt(point).libertyCount();
        undoTry();
        return j > 1;
    }

    /**
     * Returns the first neighbour whose chain has exactly one liberty, or the point's own cell
     * when none does, a result callers compare against the point.
     */
    public EngineCell libertyNeighbor(Point point)
    {
        EngineCell q = cellAt(point.x, point.y);
        for(int i = 0; i < q.neighborCount; i++)
        {
            EngineCell q2 = cellAt(q.neighborX[i], q.neighborY[i]);
            if(chainOf(q2).libertyCount() == 1)
                return q2;
        }

        return q;
    }

    /**
     * A chain counts as safe when its kind is 6 or its origin cell is flagged 4.
     */
    public boolean isSafeChain(Chain s)
    {
        if(s.kind == 6)
            return true;
        if(hasFlag(s.origin, 4))
            return true;
        return false;
    }

    /**
     * Strong potential means at least +256 for colour 1 and at most -256 for colour 2.
     */
    public boolean hasPotential(Point point, int i)
    {
        EngineCell q = cellAt(point.x, point.y);
        if(i == 1 && q.potential >= 256)
            return true;
        if(i == 2 && q.potential <= -256)
            return true;
        return false;
    }

    /**
     * Checks only points that computeSemeai marked shape 16000; there it is true when colour i
     * cannot play or would be left in atari.
     */
    public boolean isEyeLocked(Point point, int i)
    {
        if(cellAt(point.x, point.y).shape != 16000)
            return false;
        if(tryPlay(point, i) < 0)
            return true;
        int j = chainAt(point).libertyCount();
        undoTry();
        return j == 1;
    }

    /**
     * Decides whether a chain is worth attacking: safe chains, chains with more than two liberties
     * and chains whose neighbours are all safe are not. With two liberties: both locked gives
     * true, strong own potential on either gives false, else a ladder read that isSurroundedChain
     * may cancel. With one liberty: true unless the opponent's play at it makes a big atari in
     * isBigChain.
     */
    public boolean isAtariTarget(Chain s)
    {
        if(isSafeChain(s))
            return false;
        int i = s.color;
        int j = s.libertyCount();
        if(debugOn || debugLevel == 2)
            System.out.println("atarisinogi[" + s.origin.x + " " + s.origin.y + "] d=" + j + " r.n=" + s.size);
        if(j > 2)
            return false;
        if(!hasEnemyLiberty(s))
            return false;
        if(j == 2)
        {
            Point point = s.liberty(0);
            Point point1 = s.liberty(1);
            if(isEyeLocked(point, i) && isEyeLocked(point1, i))
            {
                if(debugOn || debugLevel == 2)
                    System.out.println("atarisinogi uchidame");
                return true;
            }
            if(hasPotential(point, i))
                return false;
            if(hasPotential(point1, i))
                return false;
            boolean flag = isLadderCaptured(s.origin);
            if((debugOn || debugLevel == 3) && flag)
                System.out.println("can capture");
            if(flag && isSurroundedChain(s.origin))
                flag = false;
            return flag;
        } else
        {
            return !isBigChain(s.liberty(0), 3 - i);
        }
    }

    /**
     * True when an adjacent opposing chain is flagged 4 at its origin and has one cached liberty.
     */
    public boolean hasEscapeNeighbor(Chain s)
    {
        int i = (s.color & 3) ^ 3;
        // As in findWeakestEnemy, the colour is cleared for a moment so that the neighbours are
        // listed.
        int i1 = s.color;
        s.color = 0;
        int j = countAdjacentChains(s);
        s.color = i1;
        for(int k = 0; k < j; k++)
        {
            Chain s1 = adjacentChain(k);
            int l = s1.libertyCount();
            EngineCell q = cellAt(s1.origin.x, s1.origin.y);
            if((s1.color & 3) == i && (q.flags & 4) > 0 && s1.cachedLiberties == 1)
                return true;
        }

        return false;
    }

    /**
     * Among adjacent opposing chains that are safe, returns the one with fewest liberties (the
     * first on ties), or null. candidateChain is also set as a side effect; protectWeakChain and
     * finishAnalysis read that field after the call.
     */
    public Chain findWeakestEnemy(Chain s)
    {
        int i = 100;
        boolean flag = false;
        int j = 3 - s.color;
        int k = s.color;
        s.color = 0;
        int l = countAdjacentChains(s);
        s.color = k;
        for(int i1 = 0; i1 < l; i1++)
        {
            Chain s2 = adjacentChain(i1);
            int j1 = s2.libertyCount();
            if(s2.color != j)
                continue;
            if(isSafeChain(s2) && j1 < i)
            {
                flag = true;
                candidateChain = s2;
                i = j1;
            }
        }

        return flag ? candidateChain : null;
    }

    /**
     * True when any adjacent opposing chain is not safe; the colour is cleared for the count as in
     * findWeakestEnemy.
     */
    public boolean hasEnemyLiberty(Chain s)
    {
        int i = 3 - s.color;
        int j = s.color;
        s.color = 0;
        int k = countAdjacentChains(s);
        s.color = j;
        for(int l = 0; l < k; l++)
        {
            Chain s1 = adjacentChain(l);
            int i1 = s1.libertyCount();
            if(s1.color != i)
                continue;
            if(!isSafeChain(s1))
                return true;
        }

        return false;
    }

    /**
     * True when colour i's play at point captures and leaves a chain of more than two stones with
     * a single liberty; any legal play is undone.
     */
    public boolean isBigChain(Point point, int i)
    {
        boolean flag = false;
        int j = tryPlay(point, i);
        if(j > 0)
        {
            Chain s1 = chainAt(point);
            int k = s1.libertyCount();
            int l = s1.size;
            if(k == 1 && l > 2)
                flag = true;
        }
        if(j >= 0)
            undoTry();
        return flag;
    }

    // Scans the board from the last position for the next chain worth attacking.
    public boolean nextCandidate()
    {
        // Advances row by row (x first, then y) from the last position, skipping empty points,
        // points coded 2184 and further points of the chain just examined. Each wrap past row 19
        // copies scanWrapped into flag and clears it, so the scan stops at a wrap that finds
        // scanWrapped already false; a hit sets scanWrapped again and returns true.
        boolean flag = false;
        Chain s1 = new Chain(0, new Point(0, 0));
        do
        {
            scanCol++;
            if(scanCol > 19)
            {
                scanCol = 1;
                scanRow++;
                if(scanRow > 19)
                {
                    scanRow = 1;
                    flag = scanWrapped;
                    scanWrapped = false;
                }
            }
            Point point = new Point(scanCol, scanRow);
            EngineCell q = cellAt(scanCol, scanRow);
            if(q.code == 2184)
                continue;
            Chain s2 = chainAt(point);
            if(q.state == 0)
                continue;
            if(s2 != s1 && s2.color > 0 && isAtariTarget(s2))
            {
                scanWrapped = true;
                return true;
            }
            s1 = s2;
        } while(scanWrapped || flag);
        return false;
    }

    /**
     * Recomputes a block's eye figures chain by chain, then its status. Stone chains of the
     * block's colour sum the values of the regions they border through eyeValues; empty regions
     * are evaluated when still unset and mark single eyes with flag 16; opposing chains flagged
     * 16384 are analysed as eye space from inside. innerLiberties ends as tens for eyes plus units
     * for stones, as computeSemeai reads it.
     */
    public void calculateEye(ChainBlock p)
    {
        int l = 0;
        if(debugOn || debugLevel == 7)
            printLabeled(" calculateEye f.t=", p.color);
        p.eyeTotal = 0;
        for(int i = 0; i < p.chains.size(); i++)
        {
            Chain s = (Chain)p.chains.elementAt(i);
        }

        for(int j = 0; j < p.chains.size(); j++)
        {
            Chain s1 = (Chain)p.chains.elementAt(j);
            s1.blockId = p.id;
            int j1 = 0;
            handleLadder(0, null);
            if(s1.color == p.color)
            {
                for(int j2 = 0; j2 < s1.stones.size(); j2++)
                {
                    Point point = (Point)s1.stones.elementAt(j2);
                    int l2 = eyeValues[point.x][point.y];
                    if(l2 > 0)
                        j1 += eyeValues[l2 / 20][l2 % 20] / 512;
                }

                s1.eyeValue = j1;
            } else
            if(s1.color == 0)
            {
                if(p.status < 0 && s1.eyeValue < 0)
                    s1.eyeValue = evaluateScore(s1.stones, p.color);
                EngineCell q = cellAt(s1.origin.x, s1.origin.y);
                if(s1.eyeValue == 4 || s1.size == 1 && q.neighborCount == 2)
                {
                    for(int k1 = 0; k1 < s1.stones.size(); k1++)
                    {
                        Point point2 = (Point)s1.stones.elementAt(k1);
                        EngineCell q4 = cellAt(point2.x, point2.y);
                        q4.flags |= 16;
                        copyFlags(q4);
                        // l becomes 10 per point of the region, except 10 for a two-point region
                        // touching two chains.
                        l = 10 * s1.size;
                        if(s1.size == 2 && countAdjacentChains(s1) == 2)
                            l = 10;
                    }

                    if(s1.kind != 1)
                        s1.kind = 3;
                }
            } else
            if(s1.color == 3 - p.color && hasFlag(s1.origin, 16384))
            {
                s1.eyeValue = analyzeEyeSpace(s1.origin.x, s1.origin.y, 1);
                if(s1.eyeValue == 4)
                {
                    for(int l1 = 0; l1 < pendingPoints.size(); l1++)
                    {
                        Point point1 = (Point)pendingPoints.elementAt(l1);
                        EngineCell q1 = cellAt(point1.x, point1.y);
                        q1.flags |= 16;
                        copyFlags(q1);
                    }

                    l = liveStoneCount + 10 * eyeEstimate;
                }
            }
            p.replaceChain(s1, j);
            Chain s2 = (Chain)p.chains.elementAt(j);
            // The low 7 bits of each eye value are summed and the higher bits ORed: values 2 and
            // 0x82 give 4 | 0x80 = 132.
            p.eyeTotal += s2.eyeValue & 127;
            p.eyeTotal |= s2.eyeValue & 65408;
            handleLadder(3, null);
            if(debugOn || debugLevel == 7)
                s2.dump();
        }

        p.innerLiberties = l;
        p.status = p.getLevel();
        if((p.eyeTotal & 63) == 8 && (p.eyeTotal & 128) > 0)
            p.eyeMark = 128;
        if(debugOn || debugLevel == 7)
        {
            PatternMatcher.printHexWord(p.status);
            printLabeled("f.e=", p.eyeTotal & 63);
        }
        storeBlock(p);
    }

    public void setTracing(boolean flag)
    {
        tracing = flag;
    }

    /**
     * Runs the whole analysis on the current position (startGame must have built the chains) and
     * fills boardChars from each cell's state, flags and code. Glyphs 'P' to 'V' are replaced by a
     * letter from the cell's yose, 'a' plus yose minus 20000, so yose 20003 shows as 'd'. Always
     * returns 1.
     */
    public int generateBoard()
    {
        boardChars = new char[19][19];
        LadderReader.init();
        lastTurn = turn;
        buildBlocks();

        runAnalysis();

        if(this.debugLevel == 10)
        {
            LadderReader.report(turn);
        }
        if(this.debugOn || this.debugLevel == 8)
            this.dumpBoard();
        for(int i = 1; i <= 19; i++)
        {
            for(int j = 1; j <= 19; j++)
            {
                EngineCell q = cellAt(j, i);
                char k = StoneGlyph.glyphFor(q.state, q.flags, q.code);
                if(k >= 'P' && k <= 'V')
                    k = (char)(97 + q.yose - 20000);
                boardChars[j - 1][i - 1] = k;
                if(this.debugOn || this.debugLevel == 8)
                    System.out.print(boardChars[j - 1][i - 1]);
            }

            if(debugOn || debugLevel == 8)
                System.out.println(" ");
        }

        return 1;
    }

    /**
     * Coordinates are 1-based, matching the board, while boardChars is 0-based.
     */
    public char charAt(int i, int j)
    {
        return boardChars[i - 1][j - 1];
    }

    public ChainBlock getNextBlock()
    {
        return nextBlock;
    }


    /**
     * A block is unsafe when any pair lists it first with result 1 or 4, or second with result 2
     * or 4.
     */
    public boolean isSafeBlock(int i)
    {
        boolean safe = true;
        for(int j = 0; j < semeaiPairs.size(); j++)
        {
            BlockPair pair = (BlockPair)semeaiPairs.elementAt(j);
            if(pair.first == i && (pair.result == 1 || pair.result == 4))
                return false;
            if(pair.second == i && (pair.result == 2 || pair.result == 4))
                return false;
        }

        return safe;
    }

    // Picks the weakest block still worth reading; false when none is close enough.
    public boolean hasCandidateBlock()
    {
        // Black blocks qualify with lifeStatus 1 and White blocks with isWeak; the lowest priority
        // wins, Black being scanned first keeps ties, and nextBlock keeps its old value when
        // nothing qualifies. isAlmostDead runs first and may set status 12.
        int i = 1000;
        for(int j = 0; j < blackBlocks.size(); j++)
        {
            ChainBlock p = (ChainBlock)blackBlocks.elementAt(j);
            if(blockLinks[p.id] <= 0 && !isAlmostDead(p) && p.lifeStatus() == 1 && p.priority() < i && isSafeBlock(p.id))
            {
                i = p.priority();
                nextBlock = p;
            }
        }

        for(int k = 0; k < whiteBlocks.size(); k++)
        {
            ChainBlock p = (ChainBlock)whiteBlocks.elementAt(k);
            if(blockLinks[p.id] <= 0 && !isAlmostDead(p) && p.isWeak() && p.priority() < i && isSafeBlock(p.id))
            {
                i = p.priority();
                nextBlock = p;
            }
        }

        if(i > 60)
            return false;
        return true;
    }

    /**
     * Threshold is 1 when the block's low eye bits equal 6, else 2. Counts distinct liberties
     * whose eyeColors include the block's colour, plus same-coloured neighbouring stones of other
     * blocks with status 12; reaching the threshold sets status 12. Any count is stored as
     * weakCount. For eyeTotal 0x86 the low bits are 6, so one hit is enough.
     */
    public boolean isAlmostDead(ChainBlock p)
    {
        int i = (p.eyeTotal & 127) != 6 ? 2 : 1;
        int j = 0;
        int k = p.color;
        Vector vector = new Vector(100);
        scan:
        for(int i1 = 0; i1 < p.chains.size(); i1++)
        {
            Chain s1 = (Chain)p.chains.elementAt(i1);
            int j1 = s1.libertyCount();
            for(int i2 = 0; i2 < j1; i2++)
            {
                Point point = s1.liberty(i2);
                if(vector.contains(point))
                    continue;
                vector.addElement(point);
                EngineCell q = cellAt(point.x, point.y);
                if((q.eyeColors & k) > 0 && ++j >= i)
                    break scan;
                for(int j2 = 0; j2 < q.neighborCount; j2++)
                {
                    EngineCell q2 = q.neighbor(j2);
                    if(q2.state != k)
                        continue;
                    ChainBlock p2 = blockOf(q2);
                    if(p2.id == p.id)
                        continue;
                    if(p2.color == k && p2.status == 12)
                        j++;
                    if(j >= i)
                        break scan;
                }

            }

        }

        if(j > 0)
        {
            boolean flag = false;
            if(j >= i)
            {
                flag = true;
                p.status = 12;
            }
            p.weakCount = j;
            storeBlock(p);
            return flag;
        } else
        {
            return false;
        }
    }

    /**
     * For each root stone chain: a lone stone whose capture can be met by a ko retake gets its
     * liberty coded 15001 with a yose reading, and every chain is passed to reviewChain.
     */
    public void updateYose()
    {
        Vector vector = new Vector(20);
        for(int i = 0; i < chains.size(); i++)
        {
            if(chainLinks[i] > 0)
                continue;
            Chain s1 = (Chain)chains.elementAt(i);
            if(s1.color == 0)
                continue;
            if(s1.size == 1 && isSingleCaptureMove(s1.origin))
            {
                EngineCell q = cellAt(s1.origin.x, s1.origin.y);
                Point point = s1.liberty(0);
                EngineCell q1 = cellAt(point.x, point.y);
                cells[q1.index].code = 15001;
                q1.yose = countWeak(s1.color, point, 15001);
                q1.refresh();
                if(debugOn || debugLevel == 8)
                {
                    printCell(q1);
                    System.out.println(COLOR_NAMES[s1.color] + " Han Ko Tugi ");
                }
            }
            reviewChain(s1.origin);
        } 
    }

    /**
     * The opponent keeps playing the chain's first liberty, flagging each point 32, while the play
     * captures nothing; it stops on a capture or a refused move. The moves stay on the board.
     * Returns the chain's liberty count before the sequence, or -1 for null.
     */
    public int captureChain(Chain s)
    {
        if(s == null)
            return -1;
        int i = s.color ^ 3;
        EngineCell q = cellAt(s.origin.x, s.origin.y);
        int j = s.libertyCount();
        int k;
        do
        {
            Point point = s.liberty(0);
            k = tryPlay(point, i);
            EngineCell q1 = cellAt(point.x, point.y);
            q1.flags |= 32;
            copyFlags(q1);
        } while(k == 0);
        return j;
    }

    /**
     * Marks with 2059 every root empty region that touches 2048-flagged stones of both colours,
     * the OR of their states being 3.
     */
    public void markSeki()
    {
        for(int i = 0; i < chains.size(); i++)
        {
            Chain s = (Chain)chains.elementAt(i);
            if(chainLinks[s.index] != 0 || s.color > 0)
                continue;
            int j = 0;
            for(int k = 0; k < s.stones.size(); k++)
            {
                Point point = (Point)s.stones.elementAt(k);
                EngineCell q = cellAt(point.x, point.y);
                for(int l = 0; l < q.neighborCount; l++)
                {
                    EngineCell q2 = cellAt(q.neighborX[l], q.neighborY[l]);
                    if(q2.state != 0 && (q2.flags & 2048) > 0)
                        j |= q2.state;
                }

            }

            if(j == 3)
                markChainCells(s, 2059);
        }

    }

    public void replaceChain(Chain s)
    {
        int i = s.index;
        chains.setElementAt(s, i);
    }

    /**
     * Writes a block back into its list by id; ids outside 100..299, such as emptyBlock's 0, are
     * not stored.
     */
    public void storeBlock(ChainBlock p)
    {
        int i = p.id;
        int j = i % 100;
        int k = i / 100;
        if(k == 1)
            blackBlocks.setElementAt(p, j);
        if(k == 2)
            whiteBlocks.setElementAt(p, j);
    }

    /**
     * True when the chain at point is a lone stone with one cached liberty, the opponent can take
     * it at that liberty capturing exactly one stone, and retaking at the original point is then
     * refused as ko (-3). All trial moves are undone.
     */
    public boolean isSingleCaptureMove(Point point)
    {
        EngineCell q = cellAt(point.x, point.y);
        Chain s1 = chainOf(q);
        int i = s1.libertyCount();
        if(s1.size > 1 || s1.cachedLiberties > 1)
            return false;
        int j = q.state;
        int k = tryPlay(chainOf(q).liberty(0), 3 - j);
        int l = 0;
        if(k == 1)
        {
            l = playAt(point);
            if(l >= 0)
                undoMove();
        }
        if(k >= 0)
            undoTry();
        return l == -3;
    }

    /**
     * Applies only when the point has exactly two neighbours of colour i and two empty ones;
     * returns the empty neighbour where countLiberties scores highest, or null when none scores
     * above 0.
     */
    public Point findBestExtension(Point point, int i)
    {
        int j = 0;
        int k = 0;
        int l = 0;
        Point point1 = null;
        EngineCell q = cellAt(point.x, point.y);
        for(int i1 = 0; i1 < q.neighborCount; i1++)
        {
            Point point2 = new Point(q.neighborX[i1], q.neighborY[i1]);
            EngineCell q2 = cellAt(point2.x, point2.y);
            if(q2.state == i)
                j++;
            if(q2.state != 0)
                continue;
            int j1 = countLiberties(point2, i);
            if(j1 > l)
            {
                point1 = point2;
                l = j1;
            }
            k++;
        }

        if(j == 2 && k == 2)
        {
            if(l > 0)
                return point1;
            else
                return null;
        } else
        {
            return null;
        }
    }

    /**
     * After colour i plays point, counts neighbours where the other side's reply is refused or
     * self-atari; a refused first play gives 0. Everything is undone.
     */
    public int countLiberties(Point point, int i)
    {
        if(tryPlay(point, i) < 0)
            return 0;
        int j = 0;
        EngineCell q = cellAt(point.x, point.y);
        for(int k = 0; k < q.neighborCount; k++)
        {
            Point point1 = new Point(q.neighborX[k], q.neighborY[k]);
            if(playAt(point1) < 0)
            {
                j++;
            } else
            {
                if(chainAt(point1).libertyCount() == 1)
                    j++;
                undoMove();
            }
        }

        undoTry();
        return j;
    }

    /**
     * Tries to save the chain at point and leaves the chosen move on the board with flag 32. With
     * two liberties it plays an extension, preferring the second liberty when the first has fewer
     * than 4 neighbours. Otherwise it captures an adjacent safe opposing chain in atari, or
     * extends at the first liberty; an extension that captures is taken back and gives false.
     */
    public boolean protectWeakChain(Point point)
    {
        if(debugOn || debugLevel == 2)
        {
            printPoint(point);
            printLabeled("weakProtect", 1);
        }
        Chain s = chainOf(cellAt(point.x, point.y));
        int i = s.color;
        if(s.libertyCount() == 2)
        {
            Point point1 = s.liberty(0);
            Point point2 = s.liberty(1);
            if(cellAt(point1.x, point1.y).neighborCount < 4)
                point1 = point2;
            Point point3 = findBestExtension(point1, i);
            if((debugOn || debugLevel == 2) && point3 != null)
            {
                printPoint(point3);
                System.out.println(" kaketugi");
            }
            if(s.libertyCount() == 3)
                point3 = s.extraPoint;
            if(point3 == null)
                point3 = point1;
            tryPlay(point3, i);
            EngineCell q1 = cellAt(point3.x, point3.y);
            if(debugOn || debugLevel == 2)
            {
                printCell(q1);
                System.out.println("teire");
            }
            q1.flags |= 32;
            copyFlags(q1);
            return true;
        }
        // findWeakestEnemy also sets candidateChain, so the second test and the capture read the
        // chain it just chose.
        if(findWeakestEnemy(s) != null && candidateChain.libertyCount() == 1)
        {
            captureChain(candidateChain);
            return true;
        }
        Point point1 = s.liberty(0);
        int j = tryPlay(point1, s.color);
        if(j < 0)
        {
            if(captureChain(findWeakestEnemy(s)) > 0)
                return true;
            return false;
        }
        if(j == 0)
        {
            EngineCell q = cellAt(point1.x, point1.y);
            q.flags |= 32;
            copyFlags(q);
            if(debugOn || debugLevel == 2)
            {
                printPoint(point);
                printPoint(point1);
                printLabeled("weak protect tugi", s.color);
            }
            return true;
        }
        if(j > 0)
            undoTry();
        return false;
    }

    public Vector collectDame()
    {
        dameMoves = new Vector(40);
        applyPhaseRule(8);
        return dameMoves;
    }

    public void clearEyeCell(Point point)
    {
        eyeValues[point.x][point.y] = 0;
    }

    /**
     * Rebuilds semeaiPairs. It stores each point's block id (empty regions outside blocks get 500
     * plus chain index), records each adjacent id pair once, keeps pairs of stone blocks and pairs
     * of opposite-colour blocks sharing a second id, then scores each pair with SemeaiTable from
     * inside, outside and shared liberty counts. Returns the number of adjacency pairs found.
     */
    public int computeSemeai()
    {
        Vector vector = new Vector(400, 30);
        Vector vector1 = new Vector(30, 10);
        for(int i = 1; i <= 19; i++)
        {
            for(int j = 1; j <= 19; j++)
            {
                EngineCell q2 = cellAt(i, j);
                ChainBlock p3 = blockOf(q2);
                blockIds[i - 1][j - 1] = p3.id;
                Chain s2 = chainOf(q2);
                if(blockIds[i - 1][j - 1] == 0)
                    blockIds[i - 1][j - 1] = 500 + s2.index;
                if(vector1.indexOf(p3) < 0)
                {
                    p3.semeaiLiberties = 0;
                    p3.semeaiEyes = 0;
                    vector1.addElement(p3);
                    storeBlock(p3);
                }
            }

        }

        if(this.debugOn || this.debugLevel == 7)
        {
            for(int k = 1; k <= 19; k++)
            {
                for(int l = 1; l <= 19; l++)
                    System.out.print(" " + blockIds[l - 1][k - 1]);

                System.out.println("*");
            }

        }
        for(int i1 = 1; i1 <= 19; i1++)
        {
            for(int k1 = 1; k1 <= 19; k1++)
            {
                EngineCell q3 = cellAt(i1, k1);
                int i2 = 0;
                int j2 = q3.state;
                for(int k2 = 0; k2 < q3.neighborCount; k2++)
                {
                    EngineCell q4 = cellAt(q3.neighborX[k2], q3.neighborY[k2]);
                    int l2 = q4.state;
                    if(j2 == 0 && l2 > 0)
                        if(i2 == 0)
                            i2 = blockIds[q4.x - 1][q4.y - 1];
                        else
                        if(i2 != blockIds[q4.x - 1][q4.y - 1])
                            i2 = -1;
                    // Only neighbours to the right or below pass, so each adjacent pair of points
                    // is counted once.
                    if(q3.x > q4.x || q3.y > q4.y)
                        continue;
                    addSemeaiPair(blockIds[q3.x - 1][q3.y - 1], blockIds[q4.x - 1][q4.y - 1], vector);
                }

            }

        }

        semeaiPairs = new Vector(30, 10);
        for(int j1 = 0; j1 < vector.size(); j1++)
        {
            BlockPair pair = (BlockPair)vector.elementAt(j1);
            int i3 = pair.first;
            int l3 = pair.second;
            if(i3 < 300 && l3 < 300)
                addPairIfNotBlocks(i3, l3, semeaiPairs);
            // Pairs whose second id is above 500 stop here; for the others, later pairs with the
            // same second id and a first id of another hundreds digit pair the two first ids.
            if(l3 > 500)
                continue;
            for(int j3 = j1 + 1; j3 < vector.size(); j3++)
            {
                BlockPair other = (BlockPair)vector.elementAt(j3);
                int k3 = other.first;
                if(other.second != l3 || i3 / 100 == k3 / 100)
                    continue;
                addPairIfNotBlocks(i3, k3, semeaiPairs);
            }

        }

        for(int k3 = 0; k3 < semeaiPairs.size(); k3++)
        {
            BlockPair pair = (BlockPair)semeaiPairs.elementAt(k3);
            ChainBlock p2 = blockById(pair.first);
            ChainBlock p4 = blockById(pair.second);
            int i4 = 0;
            int j4 = 0;
            int k4 = 0;
            int l4 = 0;
            // innerLiberties stores tens (eye estimate) and units (live stones); see calculateEye.
            int i5 = p2.innerLiberties / 10;
            int j5 = p2.innerLiberties % 10;
            int k5 = p4.innerLiberties / 10;
            int l5 = p4.innerLiberties % 10;
            int i6 = 0;
            Vector vector2 = new Vector(100);
            Vector vector4 = p2.getDameList();
            for(int k6 = 0; k6 < vector4.size(); k6++)
            {
                Point point = (Point)vector4.elementAt(k6);
                int c5 = classifyPoint(point, p2, p4);
                if(c5 == 1)
                {
                    k4++;
                    EngineCell q5 = cellAt(point.x, point.y);
                    // Shared liberties (class 1) get shape 16000, which isEyeLocked later tests.
                    q5.shape = 16000;
                    copyShape(q5);
                }
                if(c5 == 3)
                {
                    l4++;
                    vector2.addElement(point);
                }
            }

            Vector vector5 = new Vector(100);
            Vector vector6 = p4.getDameList();
            for(int l6 = 0; l6 < vector6.size(); l6++)
            {
                Point point1 = (Point)vector6.elementAt(l6);
                int i7 = classifyPoint(point1, p4, p2);
                if(i7 == 3)
                {
                    i6++;
                    vector5.addElement(point1);
                }
            }

            int j7 = countExtensions(vector5, p4.color);
            int k7 = countExtensions(vector2, p2.color);
            if(debugOn || debugLevel == 5)
            {
                printLabeled("nakadame1=", i5);
                printLabeled("nakada1=", j5);
                printLabeled("nakadame2=", k5);
                printLabeled("nakada2=", l5);
                printLabeled("Sotodame1=", l4);
                printLabeled("Sotodame2=", i6);
                printLabeled("uchidame=", k4);
            }
            SemeaiTable table = semeaiTable;
            pair.result = SemeaiTable.evaluate(l4, i5, j5, j7, i6, k5, l5, k7, k4);
            if(debugOn || debugLevel == 5)
                System.out.println(" semeai " + pair.first + " vs " + pair.second + " rc=" + pair.result);
            semeaiPairs.setElementAt(pair, k3);
        }

        return vector.size();
    }

    /**
     * True when the chain at point has at most one liberty, which is then kept in singlePoint.
     */
    public boolean isFreeCell(Point point)
    {
        Chain s1 = chainAt(point);
        if(s1.libertyCount() > 1)
            return false;
        singlePoint = s1.liberty(0);
        return true;
    }

    public int countExtensions(Vector vector, int i)
    {
        int j = moveDepth;
        int k = 0;
        if(k == 0)
            return 0;
        for(int l = 0; l < vector.size(); l++)
        {
            Point point = (Point)vector.elementAt(l);
            if(tryPlay(point, i) < 0)
            {
                k = 100;
                break;
            }
            while(isFreeCell(point) && k < 100)
            {
                k++;
                if(tryPlay(singlePoint, i) < 0)
                    k = 100;
            }
        }

        for(; moveDepth > j; undoTry());
        return k;
    }

    /**
     * Returns 2 for a point flagged 16, 3 when status-12 blocks around it are of p2's colour only,
     * then 1 if any neighbour belongs to p3 and 3 otherwise.
     */
    public int classifyPoint(Point point, ChainBlock p2, ChainBlock p3)
    {
        Chain s1 = chainAt(point);
        if(hasFlag(point, 16))
            return 2;
        int k = p2.color;
        int i = 0;
        int j = 0;
        EngineCell q = cellAt(point.x, point.y);
        if(blockColorsAround(q) == k)
            return 3;
        for(int l = 0; l < q.neighborCount; l++)
        {
            EngineCell q1 = q.neighbor(l);
            if(blockIds[q1.x - 1][q1.y - 1] == p2.id)
                i++;
            if(blockIds[q1.x - 1][q1.y - 1] == p3.id)
                j++;
        }

        return j <= 0 ? 3 : 1;
    }

    public int absValue(int i)
    {
        if(i > 0)
            return i;
        else
            return -i;
    }

    public int manhattan(Point point, Point point1)
    {
        return absValue(point.x - point1.x) + absValue(point.y - point1.y);
    }

    /**
     * Returns the root block of the nearest stone of colour j by Manhattan distance whose block
     * has colour j, the first found on ties, or null.
     */
    public ChainBlock nearestBlock(Point point, int j)
    {
        int k = 100;
        Point point1 = null;
        for(int l = 1; l <= 19; l++)
        {
            for(int i1 = 1; i1 <= 19; i1++)
            {
                EngineCell q = cellAt(l, i1);
                if(q.state != j)
                    continue;
                Point point2 = new Point(q.x, q.y);
                if(blockOfChain(chainOf(q)).color != j)
                    continue;
                int j1 = manhattan(point2, point);
                if(j1 < k)
                {
                    k = j1;
                    point1 = point2;
                }
            }

        }

        if(point1 == null)
            return null;
        else
            return blockOfChain(chainAt(point1));
    }

    /**
     * The chain is marked visiting so isChokeEye does not test it again while this runs. It fails
     * in atari or when a liberty other than point1 lies in a 1024-flagged region of two or more
     * points, has code 64, or is flagged or strongly owned without being a choke eye itself.
     */
    public boolean isChokePoint(Point point, Point point1)
    {
        if(debugOn || debugLevel == 4)
        {
            printPoint(point);
            printLabeled(" choke run start", 0);
        }
        Chain s1 = chainAt(point);
        int k = s1.libertyCount();
        if(k == 1)
            return false;
        s1.visiting = true;
        replaceChain(s1);
        boolean flag = true;
        for(int i = 0; i < k; i++)
        {
            Point point2 = s1.liberty(i);
            if(point2.x == point1.x && point2.y == point1.y)
                continue;
            EngineCell q1 = cellAt(point2.x, point2.y);
            Chain s2 = chainOf(q1);
            if(hasFlag(point2, 1024) && s2.size >= 2)
            {
                flag = false;
                break;
            }
            if(q1.code == 64)
            {
                flag = false;
                break;
            }
            if(hasFlag(point2, 1024) || q1.ownerColor() == s1.color && absValue(q1.potential) >= 300)
            {
                if(isChokeEye(point2, s1.color, false))
                    continue;
                flag = false;
                break;
            }
        }

        s1.visiting = false;
        replaceChain(s1);
        return flag;
    }

    public static final int DIR_BITS[] = {
        1, 2, 4, 8
    };

    /**
     * Sets bit l for neighbour l when its stone chain has not been seen at an earlier neighbour,
     * so two neighbours of one chain give one bit: separate chains at neighbours 0 and 2 give 1 |
     * 4 = 5.
     */
    public int eyeMask(Point point)
    {
        int i = 0;
        Vector vector = new Vector(30);
        EngineCell q = cellAt(point.x, point.y);
        int k = 0;
        for(int l = 0; l < q.neighborCount; l++)
        {
            EngineCell q1 = cellAt(q.neighborX[l], q.neighborY[l]);
            if(q1.state == 0)
                continue;
            Chain s1 = chainOf(q1);
            if(vector.contains(s1.origin))
                continue;
            vector.addElement(s1.origin);
            i |= DIR_BITS[l];
            k++;
        }

        return i;
    }

    /**
     * With flag false it tests that every separate neighbouring chain of colour i passes
     * isChokePoint; with flag true one passing chain is enough, and the point then loses flag 1024
     * and gains flag 8. Masks below 3 or with only bit 4 or bit 8, or an opposing neighbour
     * flagged 4, give false.
     */
    public boolean isChokeEye(Point point, int i, boolean flag)
    {
        boolean flag2 = !flag;
        EngineCell q = cellAt(point.x, point.y);
        if(debugOn || debugLevel == 4)
        {
            printPoint(point);
            System.out.println(" choke eye start mode=" + flag);
        }
        if(flag && hasFlag(point, 16))
            return !hasFlag(point, 1024);
        int i1 = eyeMask(point);
        if(i1 < 3)
            return false;
        if(i1 == 4 || i1 == 8)
            return false;
        for(int j1 = 0; j1 < q.neighborCount; j1++)
        {
            EngineCell q1 = q.neighbor(j1);
            if(q1.state == 3 - i && (q1.flags & 4) > 0)
                return false;
        }

        for(int k1 = 0; k1 < q.neighborCount; k1++)
        {
            // i2 holds the mask before this shift, so its low bit belongs to neighbour k1.
            int i2 = i1;
            if(i1 == 0)
                break;
            i1 >>= 1;
            EngineCell q4 = q.neighbor(k1);
            Point point1 = new Point(q4.x, q4.y);
            if(q4.state != i || (i2 & 1) == 0 || chainAt(point1).visiting)
                continue;
            boolean flag1 = isChokePoint(point1, point);
            if(flag && flag1)
            {
                flag2 = true;
                break;
            }
            if(!flag && !flag1)
            {
                flag2 = false;
                break;
            }
        }

        if(flag && flag2)
        {
            if(debugOn || debugLevel == 4)
            {
                printCell(q);
                System.out.println(" choke ");
            }
            q.flags &= -1025;
            q.flags |= 8;
            copyFlags(q);
        }
        return flag2;
    }

    /**
     * ORs the colours of neighbouring stones whose block has status 12; 3 means both colours.
     */
    public int blockColorsAround(EngineCell q)
    {
        int i = 0;
        for(int j = 0; j < q.neighborCount; j++)
        {
            EngineCell q1 = q.neighbor(j);
            if(q1.state != 0 && blockOf(q1).status == 12)
                i |= q1.state;
        }

        return i;
    }

    /**
     * Looks two steps in direction (k, l): returns the colour of the far stone when the point
     * between is empty and the far stone's block has status 12, else 0.
     */
    public int canRescueHelper(int i, int j, int k, int l)
    {
        EngineCell q2 = cellAt(i + k + k, j + l + l);
        if(q2.state > 2)
            return 0;
        if(cellAt(i + k, j + l).state > 0)
            return 0;
        if(q2.state == 0)
            return 0;
        if(blockOf(q2).status == 12)
            return q2.state;
        else
            return 0;
    }

    /**
     * Sets bit 1 when at least two directions reach Black status-12 stones and bit 2 likewise for
     * White; phase 12 stores the result as eyeColors for isAlmostDead.
     */
    public int eyeShape(Point point)
    {
        int i = 0;
        int j = 0;
        int j1 = 0;
        int ai[] = new int[4];
        ai[0] = canRescueHelper(point.x, point.y, 1, 0);
        ai[1] = canRescueHelper(point.x, point.y, -1, 0);
        ai[2] = canRescueHelper(point.x, point.y, 0, 1);
        ai[3] = canRescueHelper(point.x, point.y, 0, -1);
        for(int i1 = 0; i1 < 4; i1++)
        {
            if((ai[i1] & 1) == 1)
                i++;
            if((ai[i1] & 2) == 2)
                j++;
        }

        if(i > 1)
            j1 |= 1;
        if(j > 1)
            j1 |= 2;
        return j1;
    }

    /**
     * For a chain in atari not at a point coded 15001: if extending at its liberty leaves a chain
     * of more than two stones still in atari, the chain's cells are flagged 1092. The trial move
     * is undone.
     */
    public void reviewChain(Point point)
    {
        if(cellAt(point.x, point.y).code == 15001)
            return;
        Chain s1 = chainAt(point);
        int i = 3 - s1.color;
        if(s1.libertyCount() > 1)
            return;
        Point point1 = s1.liberty(0);
        if(tryPlay(point1, s1.color) < 0)
            return;
        Chain s2 = chainAt(point1);
        if(s2.libertyCount() == 1 && s2.size > 2)
            markChainCells(s1, 1092);
        undoTry();
    }

    /**
     * Acts only when classifyCut finds that exactly one colour's stone would be in atari there;
     * the point gets potential toward the other colour j, +700 for Black or -700 for White. When
     * the point touches at least two separate chains, the blocks of its j-coloured neighbours are
     * merged.
     */
    public void tryForcedAtari(Point point)
    {
        int i = classifyCut(point);
        if(i == 0 || i > 2)
        {
            return;
        } else
        {
            int j = 3 - i;
            EngineCell q = cellAt(point.x, point.y);
            q.potential = j != 1 ? -700 : 700;
            copyPotential(q);
            int k = eyeMask(point);
            if(k >= 3 && k != 4 && k != 8)
            {
                ChainBlock p = null;
                for(int l = 0; l < q.neighborCount; l++)
                {
                    EngineCell q1 = cellAt(q.neighborX[l], q.neighborY[l]);
                    // The mask shifts before each neighbour after the first so that its low bit
                    // belongs to neighbour l.
                    if(l > 0)
                        k >>= 1;
                    Point point1 = new Point(q.neighborX[l], q.neighborY[l]);
                    if(q1.state != j || (k & 1) == 0)
                        continue;
                    if(p == null)
                        p = blockOf(q1);
                    else
                        mergeBlocks(p, blockOf(q1));
                }

                return;
            } else
            {
                return;
            }
        }
    }

    /**
     * Colour i plays at point; true when a colour-i stone next to point1 can then be captured by
     * ladder. A null point or a refused play gives false.
     */
    public boolean canCaptureAfterPlay(Point point, Point point1, int i)
    {
        boolean flag = false;
        if(point == null || tryPlay(point, i) < 0)
            return false;
        EngineCell q = cellAt(point1.x, point1.y);
        for(int j = 0; j < q.neighborCount; j++)
        {
            EngineCell q1 = q.neighbor(j);
            if(q1.state == i)
            {
                flag = isLadderCaptured(new Point(q1.x, q1.y));
                if(flag)
                    break;
            }
        }

        undoTry();
        return flag;
    }

    /**
     * All bits of i must be set: hasFlag(p, 17408) needs both 16384 and 1024.
     */
    public boolean hasFlag(Point point, int i)
    {

        return (cellAt(point.x, point.y).flags & i) == i;
    }

    /**
     * For an empty cell without bits 0x400 or 0x40, looks at empty neighbours flagged 0x400: 257
     * when all of their potentials are positive, 258 when all are negative, 0 when there are none
     * or a mix or any zero.
     */
    private int threatFlags(Point point)
    {
        int i = cellAt(point.x, point.y).potential;
        int j = cellAt(point.x, point.y).flags;
        int k = cellAt(point.x, point.y).state;
        if((j & 0x440) > 0)
            return 0;
        if(k > 0)
            return 0;
        EngineCell q = cellAt(point.x, point.y);
        int k1 = 0;
        for(int i1 = 0; i1 < q.neighborCount; i1++)
        {
            EngineCell q1 = cellAt(q.neighborX[i1], q.neighborY[i1]);
            if(q1.state > 0)
                continue;
            if((q1.flags & 0x400) == 0)
                continue;
            int j1 = q1.potential;
            if(j1 > 0)
                k1 |= 1;
            if(j1 < 0)
                k1 |= 2;
            if(j1 == 0)
                k1 |= 4;
        }

        if(k1 != 1 && k1 != 2)
            return 0;
        else
            return 256 + k1;
    }

    /**
     * Clears bit 1024 when any neighbour's colour (a stone's own or an empty cell's influence
     * colour) differs from the colour of the cell's potential sign; always returns 0.
     */
    private int clearLibertyFlag(Point point)
    {
        EngineCell q = cellAt(point.x, point.y);
        int i = 0;
        int j = 0;
        int k = potentialSign(point);
        int l = q.flags;
        for(int i1 = 0; i1 < q.neighborCount; i1++)
        {
            EngineCell q1 = cellAt(q.neighborX[i1], q.neighborY[i1]);
            int j1 = 0;
            if(q1.state > 0)
                j1 = q1.state;
            else
                j1 = q1.influenceColor();
            if(j1 > 0 && k != j1)
                i++;
        }

        if(i > 0)
        {
            q.flags &= -1025;
            copyFlags(q);
        }
        return 0;
    }

    /**
     * l carries a colour in its low two bits plus 4 and 8 added by phase 9. An empty cell with
     * flag 8 and potential magnitude below 250 gets potential +105 for colour 1 or -105 otherwise
     * and true. When l exceeds 4 and the centre is not flagged 1024 it is also coded with
     * countCapture, given a yose reading and has its low flag bits set to the colour.
     */
    public boolean isCapturableCell(int i, int k, int l)
    {
        int i1 = l;
        int j1 = l & 3;
        EngineCell q = cellAt(i, k);
        if(q == null)
            return false;
        if(q.state > 0)
        {
            return false;
        }

        if(absValue(q.potential) >= 250)
            return false;
        if((q.flags & 8) > 0 && absValue(q.potential) < 300)
        {
            if(i1 > 4 && !hasFlag(centerPoint, 1024))
            {
                q.code = 15002;
                int j = countCapture(q, j1);
                q.yose = countWeak(j1, new Point(i, k), j);
                q.flags &= -4;
                q.flags |= j1;
                q.refresh();
            }
            q.potential = j1 != 1 ? -105 : 105;
            copyPotential(q);
            return true;
        }
        return false;
    }

    /**
     * Adds the sizes of adjacent colour-i chains with exactly two liberties, capped at 3: chains
     * of 1 and 3 stones give 15002 + 3 = 15005.
     */
    public int countCapture(EngineCell q, int i)
    {
        int k = 0;
        for(int j = 0; j < q.neighborCount; j++)
        {
            EngineCell q1 = q.neighbor(j);
            if(q1.state != i)
                continue;
            Chain s1 = chainOf(q1);
            if(s1.libertyCount() == 2)
                k += s1.size;
        }

        if(k > 2)
            k = 3;
        return 15002 + k;
    }

    /**
     * Sets centerPoint, which isCapturableCell reads, then probes all eight surrounding cells.
     */
    public void probeNeighbors(int i, int j, int l)
    {
        centerPoint = new Point(i, j);
        isCapturableCell(i + 1, j, l);
        isCapturableCell(i - 1, j, l);
        isCapturableCell(i, j + 1, l);
        isCapturableCell(i, j - 1, l);
        isCapturableCell(i + 1, j + 1, l);
        isCapturableCell(i - 1, j - 1, l);
        isCapturableCell(i + 1, j - 1, l);
        isCapturableCell(i - 1, j + 1, l);
    }

    /**
     * Sweeps every point once and applies one rule chosen by phaseId; runAnalysis calls the phases
     * in the order their marks depend on.
     */
    public void applyPhaseRule(int phaseId)
    {
        dumpSnapshot(phaseId);
        for(int r = 1; r <= 19; r++)
        {
            for(int col = 1; col <= 19; col++)
            {
                EngineCell target = cellAt(r, col);
                int cellOccupant = target.state;
                Point p = new Point(r, col);
                chainOf(target);
                switch(phaseId)
                {
                case 0:
                    // Stones' flags reset to their colour and every point's potential to 0; empty
                    // points keep the flags buildBlocks gave them.
                    if(cellOccupant > 0)
                    {
                        target.flags = cellOccupant;
                        copyFlags(target);
                    }
                    target.potential = 0;
                    copyPotential(target);
                    break;

                case 1:
                    if(cellOccupant > 0)
                        propagateInfluence(r, col, 1);
                    break;

                case 2:
                    if(hasFlag(p, 16384))
                    {
                        target.flags |= hasSafeFlag(p);
                        copyFlags(target);
                    }
                    break;

                case 3:
                    // threatFlags gives 0, 257 or 258, so this adds at most bit 256 and a colour.
                    if(this.hasFlag(p, 0x4000))
                    {
                        // 處理 threatFlags 標誌
                        int val3 = this.threatFlags(p);
                        target.flags = target.flags | val3;
                        this.copyFlags(target);
                    }
                    break;

                case 4:
                    if(!hasFlag(p, 64) && hasFlag(p, 1024))
                        clearLibertyFlag(p);
                    break;

                case 5:
                    if(hasFlag(p, 17408))
                        analyzeEyeSpace(r, col, 0);
                    break;

                case 6:
                    // 只在空點上掃描形狀模式和邊緣模式
                    if(cellOccupant > 0) break;
                    applyPatterns(r, col);
                    applyEdgePattern(r, col);
                    tryForcedAtari(p);
                    break;

                case 7:
                    // Counts neighbours that are empty with 1024 set and 32 clear, or stones
                    // flagged 4; with none the cell is flagged 8, otherwise it becomes a door
                    // candidate coloured by its potential sign.
                    if((target.flags & 0x100) > 0)
                    {
                        int neighborBits = 0;
                        for(int j1 = 0; j1 < target.neighborCount; j1++)
                        {
                            EngineCell nb = target.neighbor(j1);
                            if(nb.state == 0 && (nb.flags & 0x420) == 1024)
                                ++neighborBits;
                            if(nb.state > 0 && (nb.flags & 4) > 0)
                                ++neighborBits;
                        }
                        if(neighborBits == 0)
                        {
                            target.flags |= 8;
                            copyFlags(target);
                        } else
                        {
                            CandidateMove cm = new CandidateMove(this, r, col, potentialSign(p));
                            target.code = 15006;
                            doorMoves.addElement(cm);
                        }
                    }
                    break;

                case 8:
                    // Only cells with flag 8 and without 0x400 continue; the potential is negated
                    // when classifyCut names the same colour as its sign, and the cell is queued
                    // as dame with the sign after that change.
                    if((target.flags & 0x400) > 0 || (target.flags & 8) <= 0) break;
                    {
                        int side = potentialSign(p);
                        if(side > 0 && classifyCut(p) == side)
                        {
                            target.potential = -target.potential;
                            copyPotential(target);
                        }
                        CandidateMove cm2 = new CandidateMove(this, r, col, potentialSign(p));
                        dameMoves.addElement(cm2);
                    }
                    break;

                case 9:
                {
                    int ko = 0;
                    int eye = 0;
                    int k1 = 0;
                    if(target.state > 0) break;
                    if(target.shape == 128 && blockOf(target).eyeMark == 128)
                    {
                        target.flags |= 32;
                        copyFlags(target);
                    }
                    if((target.flags & 0x400) == 0) break;
                    // ko starts at 0 and is chosen from the cell's code; a non-zero ko gains 8
                    // when the cell is flagged 1024 and is passed to probeNeighbors.
                    switch(target.code)
                    {
                    case 0:
                    case 32:
                        ko = target.ownerColor() + 4;
                        isChokeEye(p, target.ownerColor(), true);
                        break;

                    case 4:
                        isChokeEye(p, target.ownerColor(), true);
                        break;

                    case 36:
                        markFalseEye(p);
                        ko = 3 - target.ownerColor();
                        break;

                    case 40:
                        ko = target.ownerColor() ^ 3;
                        break;

                    case 64:
                        ko = target.ownerColor();
                        break;

                    case 72:
                        markFalseEye(p);
                        break;

                    default:
                        break;
                    }
                    if(ko == 0) break;
                    if(hasFlag(p, 1024))
                        ko += 8;
                    probeNeighbors(r, col, ko);
                    if(k1 > 0 && eye > 0)
                        lastTurn ^= 3;
                    break;
                }

                case 10:
                    // For cells with negative state flagged 1024, any such neighbour owned by the
                    // other colour makes both cells lose 1024 and gain 256.
                    if(target.state < 0)
                    {
                        if((target.flags & 0x400) == 0) break;
                        int owner = target.ownerColor();
                        for(int j2 = 0; j2 < target.neighborCount; j2++)
                        {
                            EngineCell nb = cellAt(target.neighborX[j2], target.neighborY[j2]);
                            if(nb.state <= 0 && (nb.flags & 0x400) > 0 && nb.ownerColor() == 3 - owner)
                            {
                                target.flags |= 256;
                                target.flags &= -1025;
                                nb.flags |= 256;
                                nb.flags &= -1025;
                                copyFlags(target);
                                copyFlags(nb);
                            }
                        }
                    }
                    break;

                case 11:
                    // Clears bit 16 on every cell.
                    target.flags &= 0xffffffef;
                    copyFlags(target);
                    break;

                case 12:
                    if(cellOccupant == 0 && (target.flags & 0x80) == 0)
                        cells[target.index].eyeColors = eyeShape(p);
                    break;

                case 13:
                    if(cellOccupant > 0) break;
                    if((target.flags & 8) != 0)
                        resolveCells(p);
                    break;

                default: break;
                }
            }

        }

    }

    public void markFalseEye(Point point)
    {
        // Cells flagged 128 are left alone; others gain 264, bits 256 and 8.
        if(this.hasFlag(point, 128))
            return;
        EngineCell q = cellAt(point.x, point.y);
        q.flags |= 264;
        copyFlags(q);
    }

    /**
     * Takes a colour from the potential sign and returns 1024 when no empty neighbour is
     * influenced by the other colour and every stone neighbour is of that colour or flagged 4;
     * otherwise 0. For edgeType 2 the fourth neighbour is replaced by extraNeighbor.
     */
    public int hasSafeFlag(Point point)
    {
        int i = 0;
        EngineCell q = cellAt(point.x, point.y);
        int g = q.potential;
        if(g > 0)
            i = 1;
        if(g < 0)
            i = 2;
        if(i == 0)
            return 0;
        int count = q.neighborCount;
        if(q.edgeType == 2)
            count++;
        for(int j = 0; j < q.neighborCount; j++)
        {
            EngineCell q1 = cellAt(q.neighborX[j], q.neighborY[j]);
            if(q.edgeType == 2 && j == 3)
                q1 = q.extraNeighbor();
            int e = q1.state;
            if(e == 0)
            {
                if(q1.isInfluencedBy(3 - i))
                    return 0;
            } else
            if(e != i && (q1.flags & 4) == 0)
                return 0;
        }

        return 1024;
    }

    /**
     * Reads from point with a LadderReader for colour i and returns 20000 plus its serial, the
     * offset generateBoard subtracts when drawing letters.
     */
    public int countWeak(int i, Point point, int j)
    {
        LadderReader reader = new LadderReader(this, i);
        reader.read(point, j);
        return 20000 + reader.serial;
    }

    /**
     * Repeats phase 7's neighbour count on the restored board; door points that still count any
     * neighbour get code 15006 and a yose reading.
     */
    public void addDoorYose()
    {
        for(int i = 0; i < doorMoves.size(); i++)
        {
            CandidateMove door = (CandidateMove)doorMoves.elementAt(i);
            EngineCell q = cellAt(door.row, door.column);
            int count = 0;
            for(int j = 0; j < q.neighborCount; j++)
            {
                EngineCell q1 = q.neighbor(j);
                if(q1.state == 0 && (q1.flags & 0x420) == 1024)
                    count++;
                if(q1.state > 0 && (q1.flags & 4) > 0)
                    count++;
            }

            if(count != 0)
            {
                q.code = 15006;
                if(debugOn || debugLevel == 8)
                {
                    printCell(q);
                    printLabeled("addYose1 ", q.yoseValue());
                }
                Point point = new Point(door.row, door.column);
                q.yose = countWeak(door.color, point, q.yoseValue());
                q.refresh();
            }
        }

    }

    /**
     * Returns the colour plus 8 for a region of kind 1 or a chain over two points, plus 4 for yose
     * above 10000 or flag 1024, or the bare colour for strongly owned or 8-flagged points. For
     * Black, a three-point region with none of the earlier marks gives 9.
     */
    public int classifyLiberty(Point point, int i)
    {
        EngineCell q = cellAt(point.x, point.y);
        Chain s = chainOf(q);
        if(s.kind == 1)
            return 8 + i;
        if(q.yose > 10000)
            return 4 + i;
        if(q.ownerColor() == i && absValue(q.potential) >= 300)
            return i;
        if(hasFlag(point, 8))
            return i;
        if(s.size > 2)
            return 8 + i;
        if(hasFlag(point, 1024))
            return 4 + i;
        return i;
    }

    // Plays out the liberties of the chain and counts the stones captured on the way.
    public int countForcedCaptures(Chain s)
    {
        Point origin = s.origin;
        int i = 0;
        int color = s.color;
        int depth = moveDepth;
        s.libertyCount();
        s.liberty(0);
        int done = 0;
        while(done == 0)
        {
            // Reading stops with a RuntimeException once timeUp is set.
            if(timeUp)
                throw new RuntimeException();
            Chain s1 = chainAt(origin);
            int libs = s1.libertyCount();
            int j = 0;
            while(j < 2 && libs > 0)
            {
                if(timeUp)
                    throw new RuntimeException();
                Point point1 = s1.liberty(j);
                int kind = classifyLiberty(point1, color);
                // A liberty of class 9 or 10 stops the reading; a bare-colour liberty (4 or less)
                // is played to extend the chain and the scan restarts on the new chain.
                if(kind > 8)
                {
                    j = 2;
                    continue;
                }
                if(kind <= 4)
                {
                    // A liberty the chain cannot extend into ends the reading.
                    if(tryPlay(point1, kind & 3) < 0)
                    {
                        j = 2;
                        continue;
                    }
                    s1 = chainAt(origin);
                    libs = s1.libertyCount();
                    j = 0;
                    continue;
                }
                j++;
                if(libs == 1)
                    break;
            }
            // j 2 ends the reading, j 1 extends at the first liberty and adds 1 to the count, and
            // j 0 captures the weakest safe opposing chain and adds captureChain's result.
            if(j == 2)
                done = 1;
            if(j == 1 && tryPlay(s1.liberty(0), color) >= 0)
                i++;
            else if(j == 1)
                done = 1;
            if(j == 0)
            {
                // With no enemy chain to capture, the reading cannot continue and ends here.
                Chain s2 = findWeakestEnemy(s1);
                if(s2 == null)
                {
                    printLabeled(" abort ", 55);
                    break;
                }
                i += captureChain(s2);
            }
            chainAt(origin);
        }
        while(moveDepth > depth)
            undoMove();
        return i;
    }

    /**
     * The opponent of i plays at q, then countForcedCaptures runs on each adjacent colour-i chain
     * not marked visiting; returns the sum, or 0 when the play is refused.
     */
    public int countCapturesAround(EngineCell q, int i)
    {
        int j = 0;
        if(tryPlay(new Point(q.x, q.y), 3 - i) < 0)
            return j;
        for(int k = 0; k < q.neighborCount; k++)
        {
            EngineCell q1 = q.neighbor(k);
            if(q1.state == i)
            {
                Chain s = chainOf(q1);
                if(!s.visiting)
                    j += countForcedCaptures(s);
            }
        }

        undoTry();
        return j;
    }

    /**
     * Counts the distinct neighbouring blocks of each colour whose first stone seen is not flagged
     * 4; for a colour with at least two, capture reading runs around q and then for that colour's
     * own stone played at q.
     */
    public void resolveCells(Point point)
    {
        Vector vector = new Vector(4);
        EngineCell q = cellAt(point.x, point.y);
        int ai[] = new int[3];
        ai[0] = 0;
        ai[1] = 0;
        ai[2] = 0;
        for(int i = 0; i < q.neighborCount; i++)
        {
            EngineCell q1 = q.neighbor(i);
            if(q1.state != 0)
            {
                ChainBlock p = blockOf(q1);
                if(!vector.contains(p))
                {
                    vector.addElement(p);
                    if((q1.flags & 4) <= 0)
                        ai[p.color]++;
                }
            }
        }

        for(int i = 1; i <= 2; i++)
        {
            if(ai[i] > 1)
            {
                countCapturesAround(q, i);
                if(tryPlay(new Point(q.x, q.y), i) < 0)
                    continue;
                countForcedCaptures(chainOf(q));
                undoTry();
            }
        }

    }

    // Flags timeUp after the reading time has passed.
    public void run()
    {
        // Sleeps 2.5 seconds; the finally block sets timeUp even when the sleep is interrupted.
        try
        {
            Thread.sleep(2500L);
        } catch(InterruptedException e)
        {
            return;
        } finally
        {
            timeUp = true;
        }
    }
}
