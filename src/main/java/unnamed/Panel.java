package unnamed;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Base class for a pane with close and dock buttons.
 */
public abstract class Panel extends JPanel {
    /**
     * Both buttons get 2-pixel margins. Only the dock button fires a command (65539) from
     * here.
     */
    public Panel() {
        super(new ConstraintLayout());
	Insets margins = new Insets(2, 2, 2, 2);
	closeButton.setToolTipText(Strings.getMessage(1436228514));
	closeButton.setMargin(margins);
	dockButton.setToolTipText(Strings.getMessage(-903340589));
	dockButton.setMargin(margins);
	dockButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		fireCommand(65539);
	    }
	});
    }

    public abstract boolean isActive();

    public abstract String getTitle();

    public abstract void close();
    /**
     * A hook that does nothing unless a subclass overrides it.
     */
    public void onActivate() {}

    public void addListener(BoardListener l) {
	// Each call adds to the chain. The chain starts as null.
	listener = ListenerChain.combine(listener, l);
    }
    public void fireCommand(int command) {
	// With no listener registered, the command is dropped.
	if (listener != null)
	    listener.onEvent(new Event(this, command));
    }

    public void setDockEnabled(boolean dockEnabled) {
	dockButton.setEnabled(dockEnabled);
    }

    /**
     * Records whether the panel sits in the main window's tab pane (docked) or directly in its
     * toolbar panel.
     */
    public void setTabbed(boolean tabbed) {
	this.tabbed = tabbed;
    }

    /**
     * Called when the main window closes: the panel stops sending commands to it.
     */
    public void destroy() {
	listener = null;
    }

    public final JPanel contents = new JPanel(new ConstraintLayout());

    public final JButton closeButton = new JButton(new LineIcon(0));
    public final JButton dockButton = new JButton(new LineIcon(1));

    private BoardListener listener;
    private boolean tabbed;
}
