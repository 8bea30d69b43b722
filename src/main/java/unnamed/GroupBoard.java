package unnamed;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Stack;

/**
 * Model of a Go board.
 */
public class GroupBoard  extends EventSource
{
  /** Stone colors: 0 and 1 for the two players, 2 for an empty cell. */
  private final int[][] colors;
  /**
   * Group owning each occupied cell; null on empty cells. Several cells share one Group object, so
   * merges must repoint every member cell.
   */
  private final Group[][] groups;
  /** Side dimension of a square board. */
  public final int          size;
  /**
   * Zobrist hash of the stones: XOR of hashKey entries for each occupied cell. Key 2 is zero, so
   * empty cells contribute nothing and an empty board hashes to 0.
   */
  private long              hash    = 0;
  /**
   * Fixed 38x38 table, so boards larger than 38 on a side would index out of range when a stone is
   * placed.
   */
  private static final long hashKey[][][] = createHashKeys();
  /** Count of captures by each color. */
  public int[]              captures = new int[2];

  /** Ko spot. */
  private BoardPoint koCell = null;
  /** Color of the stone captured at the ko spot. */
  private int               koColor;
  /**
   * All board points in row-major order (index c + r * size), built once so iteration and packing
   * need no allocation.
   */
  final private BoardPoint cells[];

  public GroupBoard(int size)
  {

    this.size = size;
    colors = new int[size][size];
    groups = new Group[size][size];
    cells = new BoardPoint[size * size];
    // mark every cell empty
    clearBoard();
    // initialize the cells array
    for (int r = 0; r < size; ++r)
      for (int c = 0; c < size; ++c)
        cells[c + r * size] = BoardPoint.get(c, r);
  }

  /**
   * Fires events by default.
   */
  public boolean play(BoardPoint pos, int color, boolean countCaptures, BoardState undoBuffer) {
    return play(pos, color, countCaptures, true, undoBuffer);
  }
  /**
   * This is the core method that implements adding a stone and capturing groups.
   * It assumes that all the game's rules have been checked and the move should legal.
   *
   * @param pos legal cell to add stone to, must be empty
   * @param color color of stone to add
   * @param countCaptures if set captured stones are added to the capture counts
   * @param undoBuffer undo buffer for undoing changes (usually suicide)
   * @param fireEvents should events be fired
   * @return true    if the move was made
   */
  public boolean play(BoardPoint pos, int color, boolean countCaptures, boolean fireEvents, BoardState undoBuffer)
  {
    // Off-board positions and colors other than 0 or 1 are rejected outright; an occupied cell
    // only returns false.
    if (!(pos.x >= 0 && pos.x < size && pos.y >= 0 && pos.y < size && (color == 0 || color == 1)))
      throw new RuntimeException();
    // Set only when capture counts change, so at most one capture event is fired per move.
    boolean fire = false;
    if (colorAt(pos) != 2)
      return false;
    // Any earlier ko point expires with the next move; a new one is set below only by a
    // single-stone capture.
    koCell = null;
    int opponentColor = Formatter.opponent(color);
    // create a group for this stone at this point, initially assuming no merging into other
    // currently-connected *group-owned* groups and no captures of opponent groups.
    Group stoneGroup = new Group(color, pos);
    // The lone new group is logged first; if it merges, it is logged as removed again, so the undo
    // buffer nets out to the merged group.
    if (undoBuffer != null)
      undoBuffer.groupAdded(stoneGroup);
    // place the stone on the board
    setCell(pos, color, stoneGroup, fireEvents);
    // test cells neighboring pos
    for (Iterator it = pos.neighbors(size); it.hasNext();)
    {
      BoardPoint neighboring = (BoardPoint) it.next();
      // check color of neighboring point
      if (colorAt(neighboring) == 2)
      {
        // empty - add to start liberty list
        stoneGroup.addLiberty(neighboring);
      }
      else if (colorAt(neighboring) == color)
      {
        // stone added to group at neighboring - merge if not same group
        Group oldGroup = groupAt(neighboring);
        // The same friendly group can touch pos on two sides; after the first merge groupAt
        // returns the merged group, which this test skips.
        if (oldGroup != stoneGroup)
        {
          // pos is no longer a liberty of the old group
          oldGroup.removeLiberty(pos);
          // oldGroup must be added to undoBuffer and removed from board cells.
          Group newGroup = new Group(stoneGroup, oldGroup);
          if (undoBuffer != null)
          {
            // Both inputs of the merge are logged so restoring can re-place each as it was.
            undoBuffer.groupRemoved(stoneGroup);
            undoBuffer.groupRemoved(oldGroup);
            undoBuffer.groupAdded(newGroup);
          }
          // newGroup replaces both existing groups
          stoneGroup = newGroup;
          // fix the cell pointers to point at the newGroup
          for (Iterator git = stoneGroup.iterator(); git.hasNext();)
            setGroupAt((BoardPoint) git.next(), stoneGroup);
        }
      }
      else if (colorAt(neighboring) == opponentColor)
      {
        // check groupAt connected at neighboring
        Group oppGroup = groupAt(neighboring);
        // pos is no longer a liberty of the opponent group
        oppGroup.removeLiberty(pos);
        // if group has no liberties, then it is captured
        if (oppGroup.libertyCount() == 0)
        {
          // a single captured stone is a possible ko point
          if (oppGroup.size() == 1)
          {
            // Ko is recorded tentatively; it is cancelled after the loop unless the capturing
            // stone is itself a lone stone in atari.
            koCell = oppGroup.firstStone();
            // color of the captured stone
            koColor = opponentColor;
          }
          // record the captured group as removed
          if (undoBuffer != null)
            undoBuffer.groupRemoved(oppGroup);
          // credit the captured stones to the playing color
          if (countCaptures)
          {
            // Events follow the caller's choice; without countCaptures no capture event is sent.
            fire = fireEvents;
            captures[color] += oppGroup.size();
          }
          // remove the captured stones from the board
          clearGroup(oppGroup, fireEvents);
        }
      }
    }
    // check to see if new group left without liberties
    if (stoneGroup.libertyCount() == 0)
    {
      // Suicide: the placed group is removed again and its stones are credited to the opponent,
      // while the move still returns true.
      clearGroup(stoneGroup, fireEvents);
      if (undoBuffer != null)
        undoBuffer.groupRemoved(stoneGroup);
      // Example: a suicide of 3 stones by color 0 adds 3 to captures[1].
      if (countCaptures) {
        fire = fireEvents;
        captures[opponentColor] += stoneGroup.size();
      }
    }
    // the ko point only stands if the new stone is a lone stone with a single liberty
    if (koCell != null && (groupAt(pos).libertyCount() != 1 || groupAt(pos).size() != 1))
      koCell = null;
    // Event 1 signals a change in capture counts.
    if (fire)
      fireChange(1);
    return true;
  }

  /**
   * Puts a group back on the board from its stored stones, used when restoring removed groups from
   * an undo buffer.
   */
  private void updateGroup(Group tbg, boolean fireEvents)
  {
    // Liberties are recomputed from scratch because the board around the group may differ from
    // when it was stored.
    tbg.clearLiberties();
    // set all cells to point at this group - might be a new cell after restoring undo stack
    for (Iterator it = tbg.iterator(); it.hasNext();)
    {
      BoardPoint pos = (BoardPoint) it.next();
      setCell(pos, tbg.color, tbg, fireEvents);
    }
    // rebuild the liberties and take the stones off the liberties of neighboring groups
    for (Iterator it = tbg.iterator(); it.hasNext();)
    {
      BoardPoint pos = (BoardPoint) it.next();
      for (Iterator ngbi = pos.neighbors(size); ngbi.hasNext();)
      {
        BoardPoint neighboring = (BoardPoint) ngbi.next();
        if (colorAt(neighboring) == 2)
        {
          // no neighboring group since empty
          tbg.addLiberty(neighboring);
        }
        else
        {
          // the stone is no longer a liberty of the neighboring group
          Group neighboringGroup = groupAt(neighboring);
          // Null check because the cell may be empty-colored yet groups was never set; own stones
          // are skipped.
          if ((neighboringGroup != null) && (neighboringGroup != tbg))
            neighboringGroup.removeLiberty(pos);
        }
      }
    }
  }

  /**
   * Removes the stones of a group from the board and gives the freed points
   * back as liberties to the neighboring groups.
   */
  private void clearGroup(Group group, boolean fireEvents)
  {
    // Cleared first so the group object holds no stale liberties if it is later restored by
    // updateGroup.
    group.clearLiberties();
    for (Iterator it = group.iterator(); it.hasNext();)
    {
      BoardPoint pos = (BoardPoint) it.next();
      setCell(pos, 2, null, fireEvents);
      // the freed point becomes a liberty of every other neighboring group
      for (Iterator ngci = pos.neighbors(size); ngci.hasNext();)
      {
        BoardPoint neighboringPoint = (BoardPoint) ngci.next();
        Group neighborGroup = groupAt(neighboringPoint);
        // The cleared group itself is excluded; its own cells were already set to null in this
        // loop.
        if ((neighborGroup != null) && !neighborGroup.equals(group))
          neighborGroup.addLiberty(pos);
      }
    }
  }

  public void setState(BoardState undoBuffer)
  {
    setState(undoBuffer, true);
  }

  /**
   * Restores the board to a recorded state: added groups must be cleared before removed groups are
   * put back, since they may share cells.
   */
  public void setState(BoardState undoBuffer, boolean fireEvents)
  {
    koCell = undoBuffer.koPoint;
    koColor = undoBuffer.koColor;
    // match captures
    if (captures[0] != undoBuffer.captureCount(0)
        || captures[1] != undoBuffer.captureCount(1))
    {
      captures[0] = undoBuffer.captureCount(0);
      captures[1] = undoBuffer.captureCount(1);
      if (fireEvents)
        fireChange(1);
    }
    // take off the groups added since the recorded state
    for (Iterator it = undoBuffer.addedGroups(); it.hasNext();)
      clearGroup((Group) it.next(), fireEvents);
    // put back the groups removed since then
    for (Iterator it = undoBuffer.removedGroups(); it.hasNext();)
      updateGroup((Group) it.next(), fireEvents);
  }

  /**
   * Get color at BoardPoint pos.
   */
  public final int colorAt(BoardPoint pos)
  {
    return colors[pos.x][pos.y];
  }

  public final Group groupAt(BoardPoint pos)
  {
    return groups[pos.x][pos.y];
  }

  public final void setGroup(BoardPoint pos, Group tbg)
  {
    setGroupAt(pos, tbg);
  }

  final private void setGroupAt(BoardPoint pos, Group tbg)
  {
    groups[pos.x][pos.y] = tbg;
  }

  /**
   * Sets the color and group at BoardPoint pos, updating the hash.
   * Fires event 0 (cell changed) when the color changes.
   */
  final private void setCell(BoardPoint pos, int color, Group tbg, boolean fireEvents)
  {
    groups[pos.x][pos.y] = tbg;
    // Hash and events change only when the color really changes; group pointer updates alone stay
    // silent.
    if (color != colors[pos.x][pos.y])
    {
      // XOR out the old color key and XOR in the new one; either may be the zero key for empty.
      hash ^= hashKey[pos.x][pos.y][color]
          ^ hashKey[pos.x][pos.y][colors[pos.x][pos.y]];
      colors[pos.x][pos.y] = color;
      if (fireEvents)
        fireChange(0, pos);
    }
  }


  public final void fireChange(int code)
  {
    fireEvent(code);
  }

  public final void fireChange(int code, Object data)
  {
    fireEvent(code, data);
  }

  /**
   * Get count of captured stones for a color.
   */
  final public int captureCount(int c)
  {
    return captures[c];
  }

  /**
   * Iterates over all cells of the board, row by row.
   */
  public Iterator cellIterator()
  {
    return Arrays.asList(cells).iterator();
  }
  /**
   * Clear the board of all stones.
   */
  public void reset()
  {
    clearBoard();
    koCell = null;
  }
  /**
   * Clear the board, firing change events for the captures and for any non-empty cell.
   */
  private void clearBoard()
  {
    // Called from the constructor too, where colors start at 0, not 2, so every cell is marked
    // empty and fires an event even then.
    if (captures[0] != 0 || captures[1] != 0) {
      captures[0] = 0;
      captures[1] = 0;
      fireChange(1);
    }
    for (int x = 0; x < size; x++) {
      for (int y = 0; y < size; y++) {
        if (colors[x][y] != 2) {
          colors[x][y] = 2;
          groups[x][y] = null;
          fireChange(0, BoardPoint.get(x,y));
        }
      }
    }
    // Valid because empty cells contribute zero to the hash.
    hash = 0;
  }

  /**
   * Returns the low 32 bits of the Zobrist hash of the stones on the board.
   */
  public int hashCode()
  {
    return (int) hash;
  }

  /**
   * Tells whether pos is the current ko point for the given color.
   *
   * @see #play
   */
  public boolean isKo(BoardPoint pos, int color)
  {
    // Identity comparison: matches only the same BoardPoint instance as the captured stone.
    return koCell == pos && koColor == color;
  }

  /**
   * if ko cell is set, return pos -- kept out of the board state to allow us to return
   * to states tested earlier
   * may return null!
   *
   * @see #play
   */
  public BoardPoint koPoint()
  {
    return koCell;
  }

  /**
   * Color of the stone captured at the ko point.
   *
   * @see #play
   */
  public int koColor()
  {
    return koColor;
  }



  private static long[][][] createHashKeys() {
    // Fixed seed gives the same keys on every run, so hashes can be compared across sessions.
    Random rng = new Random(5L);
    long[][][] result = new long[38][38][3];
    for(int i=0;i<38;++i) {
      for(int j=0;j<38;++j) {
        // Loop covers only color 0; color 1 is filled next and color 2 stays 0.
        for(int k=0;k<1;++k) {
          result[i][j][k]=rng.nextLong();
        }
        result[i][j][1]=rng.nextLong();
        result[i][j][2]=0;
      }
    }
    return result;
  }

  /** Packs colors of stones into a bit array.  Two bits are used for each position so the
   * value can range from 0 to 2.
   * @return bit array of stone colors */
  public int[] packColors() {
    // 16 cells per int at 2 bits each, rounded up: a 19x19 board gives (361+15)/16 = 23 ints.
    int[] board = new int[(size*size+15)/16];
    int n = 0, shift = 0, accum = 0;
    for (int i=0; i<cells.length; i++) {
      accum |= this.colorAt(cells[i]) << shift;
      if ((shift += 2) == 32) {
        board[n++] = accum; shift = 0; accum = 0;
      }
    }
    // Flushes the last partly filled word.
    if (shift != 0) board[n] = accum;
    return board;
  }

  /** Removes the stone at pos without removing connected stones of the
   * same color. */
  public void remove(BoardPoint pos) {
    removeGroup(pos, null);
  }

  /**
   * Removes the whole group, then replays every other stone, so the remaining stones regroup into
   * new groups and recompute liberties.
   */
  public void removeGroup(BoardPoint pos, BoardState undoBuffer) {

    if (!(pos.x >= 0 && pos.x < size && pos.y >= 0 && pos.y < size))
      throw new RuntimeException();

    if (colorAt(pos) == 2)
      return;
    Group tbg = groupAt(pos);
    if (undoBuffer != null)
      undoBuffer.groupRemoved(tbg);
    clearGroup(tbg, false);
    // now re-play all the stones in the group
    for (Iterator it = tbg.iterator(); it.hasNext();)
    {
      BoardPoint tbp = (BoardPoint) it.next();
      if (tbp.equals(pos))
        continue; // except target one!
      // Replayed stones add captures if they have no liberties; events are suppressed and one cell
      // event is fired at the end.
      play(tbp, tbg.color, true, false, undoBuffer);
    }
    fireChange(0, pos);
  }

  public void clearKo() {
    koCell = null;
  }

  /** Determines the set of points which can be reached from this point
   * without crossing points of the given colors.
   *
   * @param pos a point on the board
   * @param colorMask bitmask indicating colors which stop search
   * @param coloredPointMap points which should be treated as empty (color 2)
   *
   * @return Collection of BoardPoints which could be reached
   */
  public HashSet reachable(BoardPoint pos, int colorMask, HashSet coloredPointMap) {
    HashSet result = new HashSet();
    Stack toexamine = new Stack();
    int neighcolor;
    // Bit n of colorMask blocks color n; a start point of a blocked color returns an empty set,
    // unless it is listed in coloredPointMap.
    if ((1 << (coloredPointMap != null && coloredPointMap.contains(pos) ? 2 : colorAt(pos))
        & colorMask) == 0) {
      result.add(pos);
      toexamine.push(pos);
    }
    while (!toexamine.empty()) {
      pos = (BoardPoint) toexamine.pop();
      for (Iterator it = pos.neighbors(size); it.hasNext();) {
        BoardPoint neigh = (BoardPoint) it.next();
        neighcolor = (
            coloredPointMap != null && coloredPointMap.contains(neigh)?
                2:
                  colorAt(neigh)
        );
        if (((1 << neighcolor) & colorMask) == 0) {
          // add returns false for points already reached, preventing revisits.
          if (result.add(neigh))
            toexamine.push(neigh);
        }
      }
    }
    return result;
  }


  /**
   * Returns the line coordinates used for handicap points: 2 and 6 on 9x9, 3, 15 and 9 on 19x19;
   * odd widths add the center line, and widths under 9 get none.
   */
  public static int[] handicapPoints(int width) {
    if (width < 9) return new int[0];
    int[] points = new int[2 + (width & 1)];
    points[0] = width == 9 ? 2 : 3;
    points[1] = width - 1 - points[0];
    if (points.length == 3) points[2] = width/2;
    return points;
  }

}
