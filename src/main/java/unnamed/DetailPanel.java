package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Keeps track of at most one open frame, closing the previous one when a new
 * one is attached and forgetting it once it has been closed.
 */
public class DetailPanel extends WindowAdapter {
    private BaseFrame frame = null;

    public final BaseFrame getFrame() {
        return frame;
    }

    public void closeFrame() {
        if (frame != null) {
            BaseFrame f = frame;
            // Cleared before dispose, so the windowClosed event from this dispose no longer
            // matches, and isOpen is already false.
            frame = null;
            f.dispose();
        }
    }

    public final boolean isOpen() {
        return frame != null;
    }

    public boolean bringToFront() {
        if (frame == null)
            return false;

        frame.toFront();
        return true;
    }

    public void attach(BaseFrame frame) {
        closeFrame();
        this.frame = frame;
        this.frame.addWindowListener(this);
    }

    /** Same as attach. */
    public void show(BaseFrame frame) {
        attach(frame);
    }

    /** Same as closeFrame. */
    public void close() {
        closeFrame();
    }

    /** Same as getFrame. */
    public final BaseFrame getDialog() {
        return getFrame();
    }

    public void windowClosed(WindowEvent evt) {
        // A late close event from an earlier frame must not forget the frame attached after it.
        if (evt.getSource() == frame)
            frame = null;
    }
}
