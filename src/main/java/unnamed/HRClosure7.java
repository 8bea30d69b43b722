package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

/**
 * The game window's button that brings the client's main window to the front.
 */
public class HRClosure7 extends AbstractAction {
    private final GameWindow window;
    private final JFrame frame;

    public HRClosure7(GameWindow window, String label, JFrame frame) {
        super(label);
        this.window = window;
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        if (frame != null) {
            frame.setState(JFrame.NORMAL);
            frame.toFront();
        }
    }
}
