package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
* This is a dialog to display the results of a scoring calculation.
* It only displays; doesn't do the scoring.
*/
public class ScoreDialog extends MainFrame {
    public final BoardPanel board;
    private final WindowAdapter closeListener;

    /**
     * Create a ScoreDialog and make it visible.
     * @param game The board to display.
     * @param owner A component which is in the window that owns the board
     * we're displaying
     * @param msg A message to display with the scored board.
     * @param margin A score indicating the margin.  The sign tells which
     * side is ahead; zero is a tie.
     */
    public ScoreDialog(Board game, Component owner, String msg,
			float margin) {
	super(Strings.getMessage(1096335318));
	final Window w;
	// The owner must be a Window or a JComponent already inside one; any other component type
	// fails the cast.
	if (owner instanceof Window) {
	    w = (Window) owner;
	} else
	    w = (Window) ((JComponent) owner).getTopLevelAncestor();

	Container pane = getContentPane();
	pane.setLayout(new ConstraintLayout());

	String marginString;
	// The sign picks the first format argument and the magnitude is passed positive, so a margin
	// of -6.5 formats as (0, 6.5).
	if (margin == 0) {
	    marginString = Strings.getMessage(1096335317);
	} else
	    marginString = Strings.formatMessage(1096335325, new Object[] {
		new Integer(margin > 0 ? 1 : 0),
		new Float(margin > 0 ? margin : -margin) });

	JPanel p = createPanel(new BorderLayout());
	pane.add("xGrow=t,yGrow=f", p);
	p.add(new JLabel(Strings.formatMessage(1096335333,
	    new Object[] { msg, marginString }), JLabel.CENTER));

	pane.add("x=0,yGrow=t", board = new BoardPanel(game));
	board.setBoard(null);

	// Closing the owning window also disposes this dialog; the listener is kept so it can be
	// detached later.
	w.addWindowListener(closeListener = new WindowAdapter() {
	    public void windowClosed(WindowEvent e) {
		ScoreDialog.this.dispose();
	    }
	});

	addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		ScoreDialog.this.dispose();
	    }
	    // Detach from the owner once closed, or the owner keeps holding this disposed dialog.
	    public void windowClosed(WindowEvent e) {
		w.removeWindowListener(closeListener);
	    }
	});

	pane.add("x=0,yGrow=f", new JButton(new AbstractAction(
		Strings.getMessage(1436228518)) {
	    public void actionPerformed(ActionEvent e) {
		dispose();
	    }
	}));

	pack();

	setVisible(true);
    }

    public Dimension getWindowSize() {
        Dimension d = super.getWindowSize();
        // Each side is at least 30 font heights, so a fontH of 12 gives at least 360 by 360
        // pixels.
        int minSize = UIManager.getInt("org.garbefen.fontH") * 30;
        if (minSize > d.width)
            d.width = minSize;
        if (minSize > d.height)
            d.height = minSize;
        return d;
    }

    public String getKey() { return "1jh2?x0Z/GfP/Lbe"; }
}
