/*
 * A vertically scrolling list that tracks the row under the mouse and turns a press and release on
 * the same row into a type 0 StateEvent carrying that item, sent to the combined listeners. Popup
 * triggers instead show the optional ComponentMenu at the mouse, with the hovered item or null.
 * The inner list calls back into the enclosing pane, which owns the listener chain.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;

public class ListSource extends JScrollPane {
    private final ClickableList list;
    private BoardListener listener;

    public ListSource(ListCellRenderer renderer, int rows, ListModel model) {
        // Without a listener; one can be added later through addListener.
        this(renderer, rows, null, model);
    }

    public ListSource(ListCellRenderer renderer, int rows, StateListener listener,
                ListModel model) {
        // Cells get the renderer's fixed size unless the five-argument form is used with fixed
        // false.
        this(renderer, rows, listener, model, true);
    }

    public ListSource(ListCellRenderer renderer, int rows, StateListener listener,
            ListModel model, boolean fixed) {
        super(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // create a ClickableList; it reports clicks back to this pane
        list = new ClickableList(rows, model);
        this.listener = listener;
        setViewportView(list);
        list.setCellRenderer(renderer);
        if (fixed) {
            // set fixed height and width from the renderer's template size
            Dimension d = ((Component)renderer).getMinimumSize();
            list.setFixedCellHeight(d.height);
            list.setFixedCellWidth(d.width);
        }
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The inner list is switched too, since its own setEnabled swaps the background and clears
        // the selection.
        list.setEnabled(enabled);
    }

    public void addListener(BoardListener l) {
        listener = ListenerChain.combine(listener, l);
    }

    public void setModel(ListModel model) {
        list.setModel(model);
    }

    public ListModel getModel() {
        return list.getModel();
    }

    /**
     * Sets a menu to be displayed on demand to represent some action on the
     * objects in the list.
     * @param menu the new menu to use on this list
     */
    public final void setClickHandler(ComponentMenu menu) {
        // While no menu is set, popup triggers are ignored.
        list.handler = menu;
    }

    public JList getList() {
        return list;
    }

    public void notifyItemSelected(Object item) {
        if (listener != null)
            listener.onEvent(new StateEvent(
                    this, 0, item));
    }

    public class ClickableList extends JList implements MouseListener,
            MouseMotionListener {
        public ComponentMenu handler = null;
        /** Index of the list item that's currently under the mouse, or -1 */
        private int hoverIndex = -1;

        /**
         * Set by mousedown, so that mouseup can verify.
         */
        private Object pressedItem = null;
        private final ListSource owner;

        public ClickableList(int rows, ListModel model) {
            // A null model is replaced by an empty DefaultListModel.
            super(model == null ? new DefaultListModel() : model);
            owner = ListSource.this;
            setBackground(UIManager.getColor(
                    "org.garbefen.inputBg"));
            addMouseListener(this);
            addMouseMotionListener(this);
            setVisibleRowCount(rows);
        }

        public void mouseClicked(MouseEvent evt) {
        }

        public void mouseEntered(MouseEvent evt) {
        }

        public void mouseExited(MouseEvent evt) {
            setHoverIndex(-1);
        }

        public void mousePressed(MouseEvent evt) {
            if (isEnabled()) {
                // Platforms report the popup trigger on press or on release, so both handlers
                // check it; a popup press clears pressedItem so it never turns into a selection.
                if (evt.isPopupTrigger()) {
                    pressedItem = null;
                    notifyPopup(evt);
                } else {
                    // Remembers the item under the mouse at press time; release compares against
                    // it.
                    pressedItem = getHoveredItem();
                }
            }
        }

        public void mouseReleased(MouseEvent evt) {
            if (isEnabled()) {
                if (evt.isPopupTrigger()) {
                    notifyPopup(evt);
                } else if (pressedItem != null &&
                        getHoveredItem() == pressedItem) {
                    // Selection needs the same object under the mouse at release as at press,
                    // compared by identity.
                    owner.notifyItemSelected(pressedItem);
                }
                pressedItem = null;
            }
        }

        public void mouseMoved(MouseEvent evt) {
            if (isEnabled()) {
                int x = evt.getX();
                int y = evt.getY();
                int p = locationToIndex(new Point(x, y));
                int size = getModel().getSize();
                // locationToIndex returns the nearest row even for points below the last one, so
                // for the last row the point must lie inside its bounds; with three rows, a point
                // under the third gives index 2 but no hover.
                if (p >= 0 && p < size &&
                        (p != size-1 || getCellBounds(p, p).contains(x, y))) {
                    setHoverIndex(p);
                } else {
                    setHoverIndex(-1);
                }
            }
        }

        private void setHoverIndex(int p) {
            if (p != hoverIndex) {
                int p0 = hoverIndex;
                hoverIndex = p;
                // Both the row losing and the row gaining the hover are repainted; repaintCell
                // ignores -1.
                repaintCell(p0);
                repaintCell(hoverIndex);
            }
        }

        private void repaintCell(int p) {
            if (p != -1) {
                int last = getLastVisibleIndex();
                // Only rows in the visible range are repainted, and a last index of -1 sets no
                // upper limit; the area starts at the row's top and spans the list's full width
                // and height.
                if (p >= getFirstVisibleIndex() &&
                        (last == -1 || p <= getLastVisibleIndex())) {
                    Point pt = indexToLocation(p);
                    if (pt != null)
                        repaint(pt.x, pt.y, getWidth(), getHeight());
                }
            }
        }

        public void mouseDragged(MouseEvent evt) {
            // Dragging updates the hover like a move.
            mouseMoved(evt);
        }

        private void notifyPopup(MouseEvent evt) {
            if (handler == null)
                return;

            // The hover is moved to the popup point first, so the menu gets the item under the
            // mouse.
            mouseMoved(evt);
            handler.show(this, evt.getX(), evt.getY(), hoverIndex == -1 ?
                    null : getModel().getElementAt(hoverIndex));
        }

        /**
         * @return the item currently under the mouse
         */
        public Object getHoveredItem() {
            Object selectedItem = null;
            if (hoverIndex != -1) {
                try {
                    // hoverIndex can outlive a model that shrank; the out-of-range lookup is then
                    // treated as no item.
                    selectedItem = getModel().getElementAt(hoverIndex);
                } catch (IndexOutOfBoundsException ex) {
                }
            }

            // During a press, any item other than the pressed one reads as null.
            if (pressedItem != null && pressedItem != selectedItem)
                selectedItem = null;
            return selectedItem;
        }

        public void setEnabled(boolean val) {
            super.setEnabled(val);
            setBackground(UIManager.getColor(val ?
                    "org.garbefen.inputBg" : "org.garbefen.outputBg"));
            if (!val)
                clearSelection();
        }
    }
}
