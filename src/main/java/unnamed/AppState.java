package unnamed;

import java.awt.Component;
import java.util.Iterator;

import org.garbefen.go.Rules;

/**
* Scores a board with the GoEngine and shows the result in a ScoreDialog.
*/
public class AppState implements ContextHandler, StoneListener
{
    private static final int[] COLOR_ORDER = {2, 0, 1};

    public boolean canHandle(Board game) {
	// Only a 19 by 19 board is scored here.
	return game.size == 19;
    }

    public void stoneChanged(int x, int y, int color, int unused) { }

    public void handle(final Board game, Component owner, String title) {
	ScoreDialog scoreSubGUI = null;
	try {
	    GoEngine engine = buildBoard(game);
	    int us;
	    Rules ruleSet = game.getRules();
	    // A positive margin favours color 1. Komi and color 1's captures add to it, and color 0's
	    // captures subtract.
	    float margin = ruleSet.getKomi() + game.getCaptures(1) -
		game.getCaptures(0);
	    Iterator it = game.points();
	    // First sweep: calculate the score.
	    while (it.hasNext()) {
		BoardPoint p = (BoardPoint) it.next();
		us = classify(engine, p);
		if (game.getStone(p) == 2) {
		    if (us == 0)
			margin -= 1;
		    else if (us == 1)
			margin += 1;
		} else if (ruleSet.isTerritoryScoring()) {
		    if (us != game.getStone(p)) {
			if (game.getStone(p) == 0)
			    margin += 2;
			else
			    margin -= 2;
		    }
		} else if (us == game.getStone(p)) {
		    if (game.getStone(p) == 0)
			margin -= 1;
		    else
			margin += 1;
		}
	    }
	    scoreSubGUI = new ScoreDialog(game, owner, title, margin);
	    it = game.points();
	    // Second sweep: mark the territory.
	    while (it.hasNext()) {
		BoardPoint p = (BoardPoint) it.next();
		us = classify(engine, p);
		// Flag points whose engine owner differs from their stone: 128 for neither, 32 for color
		// 0, 64 for color 1.
		if (game.getStone(p) != us) {
		    int type;
		    if (us == 2)
			type = 128;
		    else if (us == 0)
			type = 32;
		    else
			type = 64;
		    scoreSubGUI.board.getCell(p).addFlags(type);
		}
	    }
	} catch (Exception e) {
	    // Any failure disposes a half-built dialog before the error is shown.
	    if (scoreSubGUI != null)
		scoreSubGUI.dispose();
	    new ErrorDialog(Strings.getMessage(1096335305), owner);
	}
    }

    /**
    * Build up a GoEngine board out of the current board.
    * @param g The board to scan
    * @return A GoEngine board that matches the current board.
    */
    private GoEngine buildBoard(Board g) {
	GoEngine engine = new GoEngine(this);
	Iterator it = g.points();
	BoardPoint p;

	// Copy the board cell-by-cell.
	while (it.hasNext()) {
	    p = (BoardPoint) it.next();
	    // Engine coordinates and colors are 1-based, so color 0 becomes 1 and point (0,0) becomes
	    // (1,1). Empty points are skipped.
	    switch (g.getStone(p)) {
	    case 0:
		engine.setStone(p.x + 1, p.y + 1, 1);
		break;
	    case 1:
		engine.setStone(p.x + 1, p.y + 1, 2);
		break;
	    }
	}
	// Tell the engine whose turn it is.
	engine.startGame(g.getTurn() == 0 ? 1 : 2);
	// Turn off tracing.
	engine.setTracing(false);
	// Evaluate the position.
	engine.generateBoard();
	return engine;
    }

    /**
    * Map the engine's territory code at a point to a color, or 2 for
    * neither.
    * @param engine The engine that scored the board
    * @param p The point to look up
    */
    public int classify(GoEngine engine, BoardPoint p) {
	switch (engine.charAt(p.x + 1, p.y + 1)) {
	case 'A':
	case 'D':
	case 'J':
	case 'P':
	case 'T':
	    return 0;
	case 'B':
	case 'C':
	case 'K':
	case 'Q':
	case 'U':
	    return 1;
	case 'E':
	case 'F':
	case 'G':
	case 'H':
	case 'I':
	case 'L':
	case 'M':
	case 'N':
	case 'O':
	case 'R':
	case 'S':
	case 'V':
	case 'W':
	case 'X':
	case 'Y':
	    return 2;
	}
	// Any letter not listed also counts as neither color.
	return 2;
    }

}
