package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

/**
 * Raises the frame given at construction to the front, restoring it first if it is iconified: the
 * game window's button that brings the client's main window to the front.
 */
public final class FrontAction extends AbstractAction {
    private final GameWindow window;
    private final JFrame frame;

    public FrontAction(GameWindow window, String name, JFrame frame) {
        super(name);
        this.window = window;
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent evt) {
        if (frame != null) {
            frame.setState(JFrame.NORMAL);
            frame.toFront();
        }
    }
}
