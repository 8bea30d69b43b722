package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.garbefen.go.Rules;

/**
 * A board that implements play and related functionality.
 */
public class Board extends GroupBoard {
    // -----------------------------------------------------------------------
    // === Data members ===
    // -----------------------------------------------------------------------

    /** The next player to play */
    private int turn;

    /** The last turn played */
    private int lastTurn;

    /** The number of moves played */
    private int _moveCount = 0;

    /** The count of each board position */
    private final HashMap positionCounts = new HashMap();

    /** An Integer with value =1, for convenience */
    private final static Integer ONE = new Integer(1);

    /** The number of consecutive passes */
    private int _passCount = 0;

    /** The rules of the game */
    private Rules rules;

    /** The last move */
    private BoardPoint lastMove = null;

    /** The scores for each side */
    private double[] scores = new double[2];

    /** The undo stack */
    private final ArrayList undoStack;

    /** The current state */
    private MergeableNode currentState;

    /** Whether positions are recorded even when the rules allow repetition */
    private boolean recordPositions = false;


    // -----------------------------------------------------------------------
    // === Constructors ===
    // -----------------------------------------------------------------------

    /**
     * Creates a new board with the given rules and an undo stack.
     * 
     * @param rules the rules used
     */
    public Board(Rules rules) {
        // The one-argument form always creates an undo stack.
        this(rules, true);
    }
    
    /**
     * Constructor.
     * 
     * @param rules the rules used
     * @param useUndo <code>true</code> if an undo stack should be activated
     */
    public Board(Rules rules, boolean useUndo) {
        super(rules.getSize());

        // A null stack means undo is off; hasUndoStack and pushState test for null, but undoMoves
        // with n above 1 needs the stack.
        undoStack = useUndo ? new ArrayList() : null;
        // Keeps its own Rules instance built from the argument, so the board does not hold the
        // caller's object.
        this.rules = new Rules(rules);
        if(rules.isBlackFirst())
            turn = 0;
        else
            turn = 1;
        // 2 means no color
        lastTurn = 2;
        // The first node, so that moves and stones before any pushState are recorded.
        currentState = snapshot();
    }


    // -----------------------------------------------------------------------
    // === Basic play ===
    // -----------------------------------------------------------------------

    /**
     * Gets true if this board has an undo stack.
     * 
     * @return <code>true</code> if this board has an undo stack
     */
    public boolean hasUndoStack() {
        return undoStack != null;
    }

    /**
     * Gets whether or not we've ended the game.
     * 
     * @return <code>true</code> if we've ended, <code>false</code> if not
     */
    public boolean isEnded() {
        // Any stone resets the pass count to 0, so only two passes in a row end the game.
        return _passCount >= 2;
    }

    /**
     * Plays a move.
     * 
     * @param c the color with whom to play
     * @param p the move to play
     * @return <code>true</code> if the move was valid and was played
     */
    public boolean play(int c, BoardPoint p) {
        // Any nonzero code rejects the move before any state changes.
        if(checkMove(c, p) != 0) return false;
        // The key is taken before the turn switch and the move, so it stores the position the move
        // is played from, with the turn then on the board.
        recordPosition();
        // A move by the color not on turn clears the ko point, then hands the turn to that color.
        if(c != turn) {
            clearKo();
            turn = c;
        }
        
        if(p == BoardPoint.PASS) {
            _passCount++;
            _moveCount++;
            clearKo();
            lastTurn = turn;
            turn = Formatter.getOpponent(turn);
            lastMove = p;
            // 3 is the move event, 5 the game status event
            fireEvent(3, p);
            // Fires only when the count reaches exactly 2, so a third pass gives no second status
            // event.
            if(_passCount == 2) fireEvent(5);
        } else {
            _passCount = 0;
            lastMove = p;
            _moveCount++;
            // While free handicap stones are placed, the same color keeps playing
            if(rules.isFixedHandicap() || _moveCount >= rules.getHandicap()
                || turn == 1 || lastTurn == 1) {
                // Example with 4 free handicap stones: _moveCount is already incremented, so
                // stones 1 to 3 by color 0 keep the turn and stone 4 (4 >= 4) hands it over. If
                // color 1 is on turn or played last, turns always alternate.
                lastTurn = turn;
                turn = Formatter.getOpponent(turn);
            } else lastTurn = turn;
            // checkMove already accepted this move, so a refusal here is thrown, not returned.
            if(! super.play(p, lastTurn, true, currentState))
                throw new RuntimeException();
            fireEvent(3, p);
        }
        return true;
    }
    
    /**
     * Checks whether a move at a given point is valid or not.
     * 
     * @param p the point to check
     * @return the same codes as {@link #checkMove(int, BoardPoint)}
     */
    public final int validityOf(BoardPoint p) {
        // Uses the side on turn, not an explicit color.
        return checkMove(turn, p);
    }

    /**
     * Checks whether a move by a given color at a given point is valid or not.
     * 
     * @param c the color to check
     * @param p the point to check
     * @return 0 if valid, 1 if off the board, filled or suicide, 2 if
     * forbidden by ko or repetition
     */
    public int checkMove(int c, BoardPoint p) {
        // Never invalid to pass
        if(p == BoardPoint.PASS) return 0;

        // Fail if off the board or if already filled (2 is empty)
        if(p.x >= size || p.y >= size) return 1;
        if(colorAt(p) != 2) return 1;

        // Check for ko
        if(isKo(p, c)) return 2;

        // Look at the neighbors to find out whether the move is suicide
        boolean isolated = true;
        // isolated stays true only when every neighbor is an opponent stone with two or more
        // liberties. Such a move returns 1 even when suicide is allowed.
        boolean suicide = true;
        for(Iterator it = p.neighbors(size); it.hasNext();) {
            BoardPoint p2 = (BoardPoint)it.next();
            int c2 = colorAt(p2);
            if(c2 == 2) {
                // An empty neighbor is a liberty
                isolated = false;
                suicide = false;
                break;
            }

            if(c2 == c) {
                // Our own group keeps us alive only if it has another liberty
                isolated = false;
                // The empty point p is a liberty of that group, so a count of 1 means p is its
                // only liberty and joining it gives none.
                if(groupAt(p2).libertyCount() <= 1) continue;
                suicide = false;
                break;
            } else if(c2 == Formatter.getOpponent(c)
                && groupAt(p2).libertyCount() == 1) {
                // Capturing an opponent's group gives us a liberty
                isolated = false;
                suicide = false;
                break;
            }
        }

        if(isolated || (suicide && !rules.isSuicideAllowed())) {
            return 1;
        }

        // We have to do the slow way...
        if(rules.getRepetitionRule() == 0) return 0;
        if(wouldRepeat(c, p)) return 2;
        else return 0;
    }

    /**
	 * Checks whether the following the given move would yield a repeated 
	 * position.
	 * 
	 * @param c the color with whom to play
	 * @param p the point on which to play
	 * @return <code>true</code> if we will yield a repeated position, 
	 * <code>false</code> if not
	 */
    private boolean wouldRepeat(int c, BoardPoint p) {
        // The snapshot lets the trial move be undone. The board must be back in this state before
        // returning.
        MergeableNode state = snapshot();
        if(!super.play(p, c, true, false, state))
            throw new RuntimeException();
        int oldTurn = turn;
        // _moveCount is not yet incremented here, hence the +1. This copies the turn hand-over in
        // play, so the key matches the one recordPosition would store.
        if(rules.isFixedHandicap() || _moveCount + 1 >= rules.getHandicap())
            oldTurn = Formatter.getOpponent(turn);
        PositionKey pk = new PositionKey(this, rules, oldTurn);
        // Any earlier occurrence counts; the stored count is not compared.
        boolean wouldRepeat = positionCounts.containsKey(pk);
        setState(state, false);
        return wouldRepeat;
    }

    /**
     * @see GroupBoard#setState(BoardState, boolean)
     */
    public void setState(BoardState s, boolean useNext) {
        // Only MergeableNode states are accepted; any other BoardState fails the cast.
        final MergeableNode ms = (MergeableNode)s;

		// Mark the old turn and set the new turn and move count
        int oldTurn = turn;
        // Restores the fields that snapshot stores: last move, turn, move count, last turn and
        // pass count.
        lastMove = ms.lastMove;
        turn = ms.turn;
        _moveCount = ms.moveCount;
		// Set the new last turn
        lastTurn = ms.lastTurn;

		// Remove counts of all the positions this node adds
        for(Iterator it = ms.iterator(); it.hasNext();)
            positionCounts.remove(it.next());
		
        super.setState(ms, useNext);
        // A pass count change fires a move event. A status event fires only when the ended state
        // flips. Otherwise only a turn change fires an event.
        if(_passCount != ms.passCount) {
            final boolean wasEnded = _passCount >= 2;
            _passCount = ms.passCount;
            fireEvent(3, BoardPoint.PASS);
            if(wasEnded != _passCount >= 2) fireEvent(5);
        } else if(turn != oldTurn) fireEvent(2);
    }
    
    /**
     * Gets the last move made.
     * 
     * @return the last move made, or <code>null</code> if no move is yet made
     */
    public final BoardPoint getLastMove() {
        return lastMove;
    }

    /**
     * Gets the color whose turn it is to move.
     * 
     * @return the color whose turn it is
     */
    public int getTurn() {
        return turn;
    }

    /**
     * Sets whose turn it is to play.
     * 
     * @param c the color whose turn it is
     */
    public void setTurn(int c) {
        // Fires only on an actual change.
        if(turn != c) {
            turn = c;
            // 2 is the turn change event
            fireEvent(2);
        }
    }

    /**
     * Gets the number of moves on the board.
     * 
     * @return the number of moves on the board
     */
    public final int getMoveCount() {
        return _moveCount;
    }


    // -----------------------------------------------------------------------
    // === Getting/setting state ===
    // -----------------------------------------------------------------------

    /**
     * Sets the rules to be used.
     * 
     * @param r the rules to be used
     */
    public void setRules(Rules r) {
        rules = new Rules(r);
        reset();
    }

    /**
     * Resets the board.
     */
    public void reset() {
        int oldTurn = turn;
        if(rules.isBlackFirst()) turn = 0;
        else turn = 1;
        _moveCount = 0;
        _passCount = 0;
        lastTurn = 2;
        lastMove = null;
        positionCounts.clear();
        if(undoStack != null) undoStack.clear();
        super.reset();
        // Must follow super.reset so the new node starts from the cleared board.
        currentState = snapshot();
        if(turn != oldTurn) fireEvent(2);
    }

    /**
     * Removes the group at the given point.
     * 
     * @param p the group to remove
     */
    public void remove(BoardPoint p) {
        // Recorded in currentState so undo can put the group back.
        super.removeGroup(p, currentState);
    }

    /**
     * Places a stone on the board at the given point.
     * 
     * @param p the point on which to place
     * @param c the color to place
     * @param fireEvent <code>true</code> if events should be fired, 
	 *                  <code>false</code> if not
     * @return <code>true</code> if the stone was placed successfully,
	 *         <code>false</code> if not
     */
    public boolean placeStone(BoardPoint p, int c, boolean fireEvent) {
        // Recorded in currentState so undo can take the stone away.
        return super.play(p, c, fireEvent, currentState);
    }

    /**
     * Records the current position so we can prevent repetitions.  This
     * is called from deep within <code>play()</code> and so no fancy
     * prerequisites for turn structure can be safely made.
     */
    private void recordPosition() {
        // Skipped unless a repetition rule is set or recording is forced.
        if(!recordPositions && rules.getRepetitionRule() == 0)
            return;
        PositionKey pk = new PositionKey(this, rules, turn);
        // Stores 1 first, then bumps the count if an old value came back. Example: absent becomes
        // 1, 1 becomes 2.
        Integer oldCount = (Integer)positionCounts.put(pk, ONE);
        if(oldCount != null)
            positionCounts.put(pk, new Integer(oldCount.intValue() + 1));
        // Added to the node so that undoing it removes the key in setState.
        currentState.add(pk);
    }

    /**
     * Gets the rules associated with this board.
     * 
     * @return the rules for this board
     */
    public final Rules getRules() {
        // Hands out a new instance, not the board's own Rules object.
        return new Rules(rules);
    }

    /**
     * Sets the score for the given side.
     * 
     * @param c the color whose score to set
     * @param s the score to set
     */
    public final void setScore(int c, double s) {
        // c indexes a two-element array, so only 0 and 1 are valid.
        scores[c] = s;
        // 4 is the score event
        fireEvent(4);
    }

    /**
     * Gets the score for the given side.
     * 
     * @param c the color whose score to get
     * @return the score for that side
     */
    public final double getScore(int c) {
        return scores[c];
    }

    /**
     * Figures out whether or not the game can be scored at this point.
     * 
	 * @param role 1 or 0; any other value never allows scoring
     * @return <code>true</code> if the game can be scored, 
     * <code>false</code> if not
     */
    public boolean canEndGame(int role) {
        if(role == 1) {
            // Without handicap two moves are needed
            if(rules.getHandicap() == 0) return _moveCount >= 2;

            // Otherwise, at least one move beyond the handicap stones
            if(rules.isFixedHandicap()) return _moveCount > 0;
            // Example with a free handicap of 3: color 1 may end only once _moveCount is 4 or
            // more.
            return _moveCount > rules.getHandicap();
        } else if(role == 0) {
            // With a fixed handicap, color 0 needs more than one move.
            if(rules.getHandicap() > 0 && rules.isFixedHandicap()) return _moveCount > 1;
            return _moveCount > 0;
        } else {
            return false;
        }
    }


    // -----------------------------------------------------------------------
    // === Undo stack ===
    // -----------------------------------------------------------------------

    /**
     * Gets a description of the last move made.
     * 
     * @return the last move made, or <code>null</code> if no move has been made
     */
    public String describeLastMove() {
        // lastTurn is passed as a number for the message to format.
        if(lastMove == null) return null;
        else return Strings.formatMessage(-1337055800,
            new Object[] {new Integer(lastTurn), lastMove.format(size)});
    }
    
    /**
     * Pushes the current state onto the undo stack.
     */
    public void pushState() {
        // Without an undo stack the finished node is dropped, and a fresh one starts.
        if(undoStack != null) undoStack.add(currentState);
        currentState = snapshot();
    }

    /**
	 * Undoes the last action by replacing the current state with a
     * new merged one excluding our last values.
     */
    public final void undo() {
        undoMoves(1);
    }

    /**
     * Undoes a set number of moves.  If <code>n</code> is less than 1,
     * this method will return having done nothing.
     * 
     * @param n the number of moves to undo
     */
    public void undoMoves(int n) {
        if(n < 1) return;
        if(n == 1) {
            // Reverts this node's changes, then reopens the previous node. With no stack,
            // currentState becomes null.
            setState(currentState);
            currentState = undoStack == null
                ? null : (MergeableNode)undoStack.remove(undoStack.size() - 1);
        } else {
            // Needs an undo stack holding at least n nodes. Example: stack [A,B,C], current D,
            // n=2. Push gives [A,B,C,D] and firstIndex=2. C merges D, the board reverts, B becomes
            // current and the stack becomes [A].
            undoStack.add(currentState);
            int firstIndex = undoStack.size() - n;
            MergeableNode state
                = (MergeableNode)undoStack.get(firstIndex);
            for(int i = 1; i < n; i++)
                state.mergeFrom((MergeableNode)undoStack.get(firstIndex + i));
            setState(state);
            currentState = (MergeableNode)undoStack.get(firstIndex - 1);
            undoStack.subList(firstIndex - 1, undoStack.size()).clear();
        }
    }


    // -----------------------------------------------------------------------
    // === Miscellaneous ===
    // -----------------------------------------------------------------------

    /**
     * Copies the board state into a merged node.
     * 
     * @return the merged node representing the current state
     */
    private MergeableNode snapshot() {
        // Holds everything setState restores, plus captures and ko.
        return new MergeableNode(
            captures, koPoint(), koColor(),
            turn, _moveCount, _passCount, lastMove, lastTurn);
    }



    // -----------------------------------------------------------------------
    // === Other names ===
    // -----------------------------------------------------------------------

    /** Whether undo has a node to return to. */
    public boolean canUndo() {
        return undoStack != null && !undoStack.isEmpty();
    }

    /** Whether two passes have ended play, so that the game is being scored. */
    public boolean isScoring() {
        return isEnded();
    }

    public boolean isFinished() {
        return isEnded();
    }

    public Iterator points() {
        return cellIterator();
    }

    public int getValue(BoardPoint p) {
        return colorAt((BoardPoint)p);
    }

    public int getColor(BoardPoint p) {
        return colorAt(p);
    }

    public int getStone(BoardPoint p) {
        return colorAt(p);
    }

    public int getCaptures(int c) {
        return captureCount(c);
    }

    public static int[] starPoints(int width) {
        return handicapPoints(width);
    }

    public int checkMove(BoardPoint p) {
        return validityOf(p);
    }

    public int getMoveNumber() {
        return getMoveCount();
    }

    public boolean isTurnOf(int c) {
        return turn == c;
    }

    public boolean playPass(int c) {
        return play(c, BoardPoint.PASS);
    }
}
