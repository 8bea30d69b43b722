/*
 * Keeps a split pane's divider position between sessions in a preference keyed by orientation. The
 * first setBounds call restores the stored size, and removeNotify saves it again. The
 * restorePending flag makes these two steps take turns. The stored number is the size of the fixed
 * side, not the raw divider location.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

public class BoardSplitPane extends JSplitPane {
    /**
     * True until the first setBounds restores the divider, and true again after removeNotify has
     * saved it, so the split pane can be added, removed and re-added.
     */
    private boolean restorePending = true;
    private final BoardToolPanel owner;
    private final boolean topFixed;

    public BoardSplitPane
        (BoardToolPanel owner,
         int orientation,
         JComponent topOrLeft, JComponent bottomOrRight,
         boolean topFixed)
    {
        super(orientation, true, topOrLeft, bottomOrRight);
        this.owner = owner;
        this.topFixed = topFixed;
        setOneTouchExpandable(true);
        setOpaque(false);
        setBorder(null);
        // A weight of 0 gives all extra space to the bottom or right side, so the top or left
        // keeps its size. A weight of 1 makes the bottom or right side keep its size instead.
        setResizeWeight(topFixed ? 0.0 : 1.0);
        addPropertyChangeListener
            (JSplitPane.DIVIDER_LOCATION_PROPERTY,
             new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent event)
                {
                    // Each divider move lets the owning panel update its cached divider position
                    // and relayout when needed.
                    BoardToolPanel.dividerMoved(BoardSplitPane.this.owner);
                }
            });
    }

    public void setBounds(int x, int y, int w, int h)
    {
        super.setBounds(x, y, w, h);
        // The restore has to wait until the real height h is known, because a bottom-fixed size is
        // turned into a location by measuring from h.
        if (restorePending) {
            restorePending = false;
            int pos = Prefs.getInt
                          ("S@4EY1C.T3"
                               + getOrientation(),
                           BoardToolPanel.scrollPaneOf(owner).getMinimumSize().height);

            // For a bottom-fixed pane with h = 500, a divider size of 10 and a stored pos of 120,
            // the location becomes 500 - (10 + 120) = 370.
            this.setDividerLocation (
                topFixed ? pos : h - (this.getDividerSize () + pos)
            );
        }
    }

    public void removeNotify()
    {
        if (!restorePending) {
            restorePending = true;
            int pos = getDividerLocation ();
            // This undoes the conversion in setBounds: 500 - (10 + 370) gives back 120, the size
            // of the bottom side.
            if (!topFixed) {
                pos = getHeight () - (getDividerSize () + pos);
            }
            Prefs.putInt
                ("S@4EY1C.T3"
                     + getOrientation(),
                 pos);
        }

        super.removeNotify();
    }
}
