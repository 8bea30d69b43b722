package unnamed;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The window menu of the main window: one item per open client window, which brings that window
 * to the front. A window stays listed until it closes; the main window set with setFrame comes
 * first and stays. The menu is enabled while it lists anything.
 */
public class ActionMenuItem extends JMenu {

    public ActionMenuItem(String name) {
        super(name);
    }

    /** Lists the main window first. */
    public void setFrame(JFrame frame) {
        // Index 0 puts this entry above every entry that is already listed.
        addEntry(frame, 0);
    }

    /** Lists the frame until it is closed. */
    public void attachTo(JFrame frame) {
        // Index -1 appends the entry after the others.
        addEntry(frame, -1);
    }

    private void addEntry(final JFrame frame, int index) {
        // A null frame is ignored and the menu stays as it was.
        if (frame == null)
            return;
        final JMenuItem item = new JMenuItem(frame.getTitle());
        // Nothing checks for a frame that is already listed, so adding it again lists it twice.
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // An iconified window is restored before it is raised.
                if ((frame.getExtendedState() & Frame.ICONIFIED) != 0)
                    frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
                frame.toFront();
                frame.requestFocus();
            }
        });
        // Keeps the item's text the same as the frame's title after a rename.
        frame.addPropertyChangeListener("title", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                item.setText(frame.getTitle());
            }
        });
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                frame.removeWindowListener(this);
                remove(item);
                // The menu is disabled once its last entry is gone.
                setEnabled(getMenuComponentCount() > 0);
            }
        });
        add(item, index);
        setEnabled(true);
    }
}
