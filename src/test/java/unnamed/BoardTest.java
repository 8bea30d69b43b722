/*
 * Positions are built either with placeStone, which sets stones without a turn, or with play,
 * which checks the move; the tests then compare colours, captures, turn and scores. Colour 0 is
 * black and 1 is white, as the handicap checks show.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Iterator;

import org.garbefen.go.Rules;
import org.junit.Test;

/** Play on a Board, replaying a game tree into it (BoardStates), and territory scoring. */
public class BoardTest {
    private static BoardPoint p(int x, int y) {
        return BoardPoint.get(x, y);
    }

    @Test
    public void capturesSuicideAndKo() {
        Board b = new Board(new Rules(9));
        b.placeStone(p(1, 0), 0, false);
        b.placeStone(p(0, 1), 0, false);
        b.placeStone(p(1, 2), 0, false);
        b.placeStone(p(1, 1), 1, false);
        b.placeStone(p(2, 0), 1, false);
        b.placeStone(p(3, 1), 1, false);
        b.placeStone(p(2, 2), 1, false);
        // Black at (2,1) takes the last liberty of white's stone at (1,1), which black surrounds
        // on its other three sides, so one stone is captured and colorAt then gives 2 for that
        // point.
        assertTrue(b.play(0, p(2, 1)));
        assertEquals(2, b.colorAt(p(1, 1)));
        assertEquals(1, b.captureCount(0));
        // Retaking at (1,1) would capture the lone black stone at (2,1) at once; checkMove reports
        // 2 and play refuses it.
        assertEquals(2, b.checkMove(1, p(1, 1)));
        assertFalse(b.play(1, p(1, 1)));
        b.placeStone(p(0, 7), 1, false);
        b.placeStone(p(1, 8), 1, false);
        // A black stone in the corner between two white stones would have no liberties, which
        // checkMove reports as 1.
        assertEquals(1, b.checkMove(0, p(0, 8)));
        assertTrue(b.play(1, p(5, 5)));
        assertTrue(b.play(0, p(6, 6)));
        // After one move by each side elsewhere, the same retake is legal again.
        assertEquals(0, b.checkMove(1, p(1, 1)));
    }

    @Test
    public void turnFromTheRulesAfterResetAndSetRules() {
        Rules chinese = new Rules(9);
        chinese.setRuleSet(Rules.CHINESE);
        chinese.setHandicap(2);
        Board b = new Board(chinese);
        assertTrue(b.play(0, p(2, 2))); // positions are recorded from the first move on
        assertEquals(0, b.getTurn());    // free handicap: black keeps the turn
        assertTrue(b.play(0, p(6, 6)));
        assertTrue(b.play(1, p(4, 4)));
        b.reset();
        assertTrue(b.play(0, p(2, 2)));
        assertEquals(0, b.getTurn());
        Rules fixed = new Rules(9);
        fixed.setHandicap(2);
        // setRules changes the turn of a board that already has play on it.
        b.setRules(fixed);
        assertEquals(1, b.getTurn());    // white starts after fixed handicap stones
    }

    @Test
    public void navigationReplaysThePosition() {
        EditorHost game = new EditorHost();
        game.root.addAttribute(new Attribute(0, new Rules(9)));
        GameNode n1 = move(game, game.root, 0, p(0, 1));
        GameNode n2 = move(game, n1, 1, p(0, 0));
        GameNode n3 = move(game, n2, 0, p(1, 0));
        GameNode pass = move(game, n2, 0, BoardPoint.PASS);
        GameNode other = move(game, n1, 1, p(4, 4));
        Board board = new Board(new Rules(9));
        new BoardStates(game, board, null, null);
        // The order jumps between variations and back to the root, so the board has to change
        // branch and step backward as well as forward. Each step is checked point by point against
        // a position built from the root.
        GameNode[] order = { n3, pass, other, n2, n3, game.root, other, n1, pass };
        for (int i = 0; i < order.length; i++) {
            game.setCurrent(order[i]);
            GroupBoard expected = BoardStates.buildPosition(game, order[i]);
            for (Iterator it = board.points(); it.hasNext();) {
                BoardPoint q = (BoardPoint) it.next();
                assertEquals(order[i].id + " " + q, expected.colorAt(q), board.colorAt(q));
            }
            assertFalse(board.isScoring());
        }
        game.setCurrent(n3);
        // Black's stone at (1,0) in n3 closes the last liberty of white's corner stone at (0,0).
        assertEquals(1, board.getCaptures(0));
    }

    private static GameNode move(EditorHost game, GameNode parent, int color, BoardPoint p) {
        GameNode n = game.addChild(parent);
        n.addAttribute(new Attribute(14, color, p));
        return n;
    }

    @Test
    public void territoryWithADeadStone() {
        Board b = new Board(new Rules(5));
        for (int y = 0; y < 5; y++) {
            b.placeStone(p(2, y), 0, false);
            b.placeStone(p(3, y), 1, false);
        }
        b.placeStone(p(0, 0), 1, false);
        new TerritoryScorer(b, Arrays.asList(new BoardPoint[] { p(0, 0) }));
        assertEquals(11.0, b.getScore(0), 0);
        // Every count on the board is a whole number, so white's half point has to come from the
        // Rules defaults.
        assertEquals(11.5, b.getScore(1), 0);
    }
}
