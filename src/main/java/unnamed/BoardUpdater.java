package unnamed;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import javax.swing.SwingUtilities;

/**
* Listens to game events and keeps a board panel up to date.
*/
public class BoardUpdater extends BoardStates {
    /**
     * The panel is held weakly so this updater does not keep a discarded panel alive. Later events
     * for it are then ignored.
     */
    public BoardUpdater(BoardPanel gui, EditorHost s, boolean markDead,
            TimedClock pclock, TimedClock aclock) {
	super(s, gui.getBoard(), pclock, aclock);
	this.markDead = markDead;
	guiRef = new WeakReference(gui);

	// Let's initialize the board with any stones already present.
	populate(gui);
    }

    public void onEvent(Event e) {
	// Swing components may only be touched on the event dispatch thread, so fail at once instead
	// of updating from elsewhere.
	if (!SwingUtilities.isEventDispatchThread())
	    throw new RuntimeException(
		    "Calling GUI updater from a non-dispatch thread");
	super.onEvent(e);
	// Event type 7 rebuilds the whole board and forgets any dead marks.
	if (e.type == 7) {
	    BoardPanel gui = (BoardPanel) guiRef.get();
	    if (gui == null)
		return;
	    gui.clearCells();
	    marked = false;
	    populate(gui);
	} else if (e.source == game.getCurrent() && (e.type == 0 ||
		e.type == 1)) {
            BoardPanel gui = (BoardPanel) guiRef.get();
            // A property has changed; we need to update the board
	    if (gui != null) {
		// A type 14 attribute forces a full repopulate. Cells are cleared first only when dead
		// marks were drawn, so stale marks do not remain.
		if (((Attribute) e.arg).type == 14) {
		    if (marked)
			gui.clearCells();
		    populate(gui);
		    gui.updatePassButton();
		} else if (e.type == 0)
		    applyProperty(gui, (Attribute) e.arg);
		else
		    removeProperty(gui, (Attribute) e.arg);
	    }
        }
    }

    private void populate(BoardPanel gui) {
	Iterator it = game.getCurrent().attributes();
	while (it.hasNext())
	    applyProperty(gui, (Attribute) it.next());
	// Points with validity 2 get flag 256. The marked field records this so the next rebuild
	// clears them.
	if (markDead) {
	    Board b = getBoard();
	    if (b == null)
		return;
	    it = b.points();
	    while (it.hasNext()) {
		BoardPoint p = (BoardPoint) it.next();
		if (b.validityOf(p) == 2) {
		    marked = true;
		    gui.setCellValue(p, 256);
		}
	    }
	}
    }

    /**
    * Apply this property at the given location on the GUI.
    * @param gui The board panel to update.
    * @param a The property to apply.
    */
    public void applyProperty(BoardPanel gui, Attribute a) {
	// Type 19 carries text and is drawn as a label rather than a flag.
	if (a.type == 19)
	    gui.setCellLabel(a.getPoint(), a.getText());
	else if (flagFor(a) != 0)
	    gui.setCellValue(a.getPoint(), flagFor(a));
    }

    /**
     * Returns 0 for attribute types that have no board flag, and callers skip those. Type 22
     * depends on color.
     */
    public int flagFor(Attribute a) {
	switch (a.type) {
	case 14:
	    return 4096;
	case 15:
	    return 16;
	case 19:
	    return 2;
	case 20:
	    return 4;
	case 21:
	    return 8;
	case 22:
	    return a.getArgument() == 0 ? 32 : 64;
	case 23:
	    return 128;
	case 30:
            return 2048;
	default:
	    return 0;
	}
    }

    /**
    * Clear the given property at the given location on the GUI.
    * @param gui The board panel to update.
    * @param a The property to clear.
    */
    public void removeProperty(BoardPanel gui, Attribute a) {
	int flag = flagFor(a);
	if (flag != 0)
	    gui.setCellFlag(a.getPoint(), flag);
    }

    private final WeakReference guiRef;
    private final boolean markDead;
    private boolean marked = false;
}
