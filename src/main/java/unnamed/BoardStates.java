package unnamed;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

// ===============================================================

/**
 * A connection between a Game and Board, allowing the Board to
 * display the game based on the current game position.
 */
public class BoardStates {
	// ========================================

	/** The game whose values we are reading. */
	public final EditorHost game;

	/** The board which is displaying the game. */
	private final WeakReference boardRef;

	/** The listener for game events. */
	private final BoardListener listener = new BoardListener() {
		public void onEvent(Event event) {
			BoardStates.this.onEvent(event);
		}
	};

	// ========================================

	/** Timers displaying the time left. Color is index. */
	private TimedClock[] views;

	/** Last time attribute, based on color. */
	private final Attribute[] pendingProps = new Attribute[2];

	/** Owner of last time attribute, based on color. */
	private final GameNode[] pendingNodes = new GameNode[2];

	// ========================================

	/** Connects a game and board, mirroring in one the changes in the other. */
	public BoardStates(EditorHost game, Board board, TimedClock v1, TimedClock v0) {
		this.game = game;
		// Weak, so this connection does not keep the board alive. Once the board is collected, the
		// next event detaches the listener.
		this.boardRef = new WeakReference(board);

		game.addListener(listener);
		views = new TimedClock[2];
		views[1] = v1;
		views[0] = v0;

		// Replays the whole line from the root to the current node. The returned bits say which
		// clocks need refreshing.
		syncStones(board, applyRange(board, game.root, game.getCurrent()));
	}

	// ========================================

	/** Occurs in response to game events. */
	public void onEvent(Event event) {
		Board board = (Board) boardRef.get();
		if (board == null) {
			detach();
			return;
		}

		// Type 7 carries the target node id as an Integer.
		if (event.type == 7) {
			// Move to the node with the given id
			navigate(game.getNodeById(((Integer) event.data).intValue()));
			return;
		} else if (event.type != 0 && event.type != 1)
			return;

		Attribute prop = (Attribute) event.data;
		if (!prop.isEffective())
			return;

		GameNode editNode = (GameNode) event.source;
		GameNode editChild = game.getCurrent();

		// A type 0 attribute sets the rules, and the line from the root is then replayed.
		if (event.type == 0 && prop.type == 0) {
			board.setRules(prop.getRules());
			applyRange(board, game.root, editChild);
			return;
		} else if (editNode == editChild) {
			if (event.type == 0)
				syncStones(board, applyProperty(board, prop, editNode));
			else if (prop.type == 18) {
				// Look for the time attribute in the ancestors
				while ((editNode = editNode.parent) != null) {
					Attribute timeProp = editNode.findAttribute(18, prop.getArgument());
					if (timeProp != null && views[timeProp.getArgument()] != null) {
						sendValue(views[timeProp.getArgument()], timeProp);
						return;
					}
				}

				if (views[prop.getArgument()] != null)
					views[prop.getArgument()].reset();
			} else {  // other property changed: clear cache, undo and reapply this node
				// applyRange pushes one state per node, so undoing once drops exactly this node
				// before it is replayed.
				clearCache(editNode);
				board.undo();
				applyRange(board, editNode, editNode);
				syncStones(board, 0);
			}
		} else if (editNode.isLive()) {
			GameNode traverse = editNode;
			while (traverse.parent != null) {
				traverse = traverse.parent;
				if (traverse == editChild)
					return;
			}
			board.reset();
			applyRange(board, game.root, editChild);
			syncStones(board, 0x03);
		}
	}

	//======================================
	// MOVE SYNC
	//======================================

	private void navigate(GameNode target) {
		Board board = (Board) boardRef.get();
		if (board == null) {
			detach();
			return;
		}

		int pushed = 0;
		GameNode oldLine = game.getCurrent();

		// If not live and a resume is impossible, rebuild the board.
		if (!target.isLive() && !board.canUndo()) {
			board.reset();
			applyRange(board, game.root, oldLine);
			syncStones(board, 0x03);
			return;
		}

		// Walk up to the nearest live ancestor
		for (; !target.isLive(); target = target.parent) {
			pushed++;
			clearCache(target);
		}

		// If target is on the current line, attempt a resume.
		boolean redoing = false;
		// Resuming applies only when the target is a strict ancestor of the old current node.
		if (target != oldLine) {
			GameNode redo = oldLine;
			while (redo != null) {
				if (redo == target) {
					redoing = true;
					break;
				}
				redo = redo.parent;
			}
		}

		if (redoing) {
			board.undoMoves(pushed);
			syncStones(board, applyRange(board, target.child(), oldLine));
		} else {
			// Pop nodes up to the target
			if (!board.canUndo()) {
				board.reset();
				applyRange(board, game.root, oldLine);
				syncStones(board, 0x03);
			} else {
				// This walk stops only when it reaches oldLine, so oldLine must be an ancestor of
				// target.
				while (target != oldLine) {
					pushed++;
					clearCache(target);
					target = target.parent;
				}
				board.undoMoves(pushed);
				syncStones(board, 0x00);
			}

		}
	}

	/** Plays a range of nodes into a state. */
	private int applyRange(Board board, GameNode node, GameNode finalNode) {
		int affect = 0x00;

		// Pushes one board state per node. finalNode must lie on the child() chain starting at
		// node.
		for (; ; ) {
			board.pushState();
			for (Iterator p = node.attributes(); p.hasNext(); )
				affect |= applyProperty(board, (Attribute) p.next(), node);

			if (node == finalNode)
				return affect;
			node = node.child();
		}
	}

	/**
	 * Handles a property, transforming the Game's properties to board calls.
	 *
	 * @return bit mask of the clock colors whose display must be refreshed.
	 */
	public int applyProperty(Board board, Attribute prop, GameNode node) {
		switch (prop.type) {
			case 14: // play
				board.play(prop.getArgument(), prop.getPoint());
				break;

			case 16: { // remove
				board.remove(prop.getPoint());
				break;
			}

			case 17: // place or clear a stone
				BoardPoint p = prop.getPoint();
				if (prop.getArgument() == 2)
					board.remove(p);
				else if (board.colorAt(p) == 2)
					board.placeStone(p, prop.getArgument(), false);
				else
					throw new RuntimeException("Adding stone when already there?");
				break;

			case 26: // turn
				board.setTurn(prop.getArgument());
				break;

			case 18: { // clock value
				int color = prop.getArgument();
				pendingProps[color] = prop;
				pendingNodes[color] = node;
				// Clock values are not played on the board. They are remembered per colour, and
				// the returned bit (0x01 for colour 0, 0x02 for colour 1) asks for that clock to
				// be refreshed.
				return 1 << color;
			}

			// Type 0 drops any pending clock values and flags the clocks that held one, so they
			// get reset.
			case 0:
				int affect = 0x00;
				if (pendingProps[0] != null) affect |= 0x01;
				if (pendingProps[1] != null) affect |= 0x02;
				pendingProps[0] = pendingProps[1] = null; // wipes clocks
				pendingNodes[0] = pendingNodes[1] = null;
				return affect;
		}

		return 0;
	}

	// ========================================
	// BUILD
	// ========================================

	/** Creates a grouping board filled with the stones of the current variation. */
	public static GroupBoard buildPosition(EditorHost game, GameNode child) {
		// The root must hold a type 0 attribute, which supplies the board size.
		GroupBoard gb = new GroupBoard(game.root.getAttribute(0).getRules().boardSize());
		Stack stack = new Stack();

		// Create current list of states in the parent-linked list
		for (; ; ) {
			stack.push(child);
			child = child.parent;
			if (child == null) break;
		}

		// Play them out from the top
		while (!stack.isEmpty()) {
			child = (GameNode) stack.pop();
			for (Iterator p = child.attributes(); p.hasNext(); ) {
				Attribute prop = (Attribute) p.next();

				switch (prop.type) {
					case 14:
						// A move at BoardPoint.PASS places no stone.
						if (prop.getPoint() != BoardPoint.PASS)
							gb.play(prop.getPoint(), prop.getArgument(), false, null);
						break;

					case 16: {
						gb.remove(prop.getPoint());
						break;
					}

					case 17:
						BoardPoint pt = prop.getPoint();
						if (prop.getArgument() == 2)
							gb.remove(pt);
						else {
							// Unlike applyProperty, an occupied point is cleared and replaced
							// rather than rejected.
							if (gb.colorAt(pt) != 2)
								gb.remove(pt);
							gb.play(pt, prop.getArgument(), false, null);
						}
						break;
				}
			}
		}

		return gb;
	}

	public static GroupBoard boardFor(EditorHost game, GameNode child) {
		return buildPosition(game, child);
	}

	// ========================================

	/** Detaches from our game object. */
	private void detach() {
		game.removeListener(listener);
	}

	/** Returns the attached board. */
	public final Board getBoard() {
		return (Board) boardRef.get();
	}

	//========================================
	// TIMERS
	//========================================

	/** Removes cached properties if a node was removed. */
	private void clearCache(GameNode target) {
		if (target == pendingNodes[0]) pendingNodes[0] = null;
		if (target == pendingNodes[1]) pendingNodes[1] = null;
	}

	/** Synchronizes each of the timer displays. */
	private void syncStones(Board board, int flags) {
		GameNode current;

		for (int c = 0; c <= 1; c++) {
			if (views[c] != null) {
				// clearCache dropped the owner node but kept the attribute, so it is searched for
				// again along the current line; with none found there the clock is reset.
				if (pendingNodes[c] == null && pendingProps[c] != null) {
					// The owner node was dropped: look for the attribute
					// again along the current line
					flags |= 1 << c;
					pendingProps[c] = null;
					for (current = game.getCurrent(); current != null; current = current.parent) {
						Attribute timeProp = current.findAttribute(18, c);
						if (timeProp != null) {
							pendingProps[c] = timeProp;
							pendingNodes[c] = current;
							sendValue(views[c], timeProp);
							break;
						}
					}
				}

				// Update time display if requested. Reset if value is null
				if ((flags & (1 << c)) != 0) {
					Attribute timeProp = pendingProps[c];
					if (timeProp == null)
						views[c].reset();
					else
						sendValue(views[c], timeProp);
				}
			}
		}
	}

	/** Sends an attribute value to the clock. */
	private void sendValue(TimedClock clock, Attribute prop) {
		// A SegmentTimer also receives the attribute kind.
		if (clock instanceof SegmentTimer)
			((SegmentTimer) clock).advanceSeconds(prop.getDouble(), prop.getInt());
		else
			clock.setSeconds(prop.getDouble());
	}

	/** Sets a player's timer. */
	public void setView(int pcol, TimedClock view) {
		views[pcol] = view;
	}
}
