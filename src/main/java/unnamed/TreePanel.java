/*
 * Draws a game tree as a grid of PointView components, one per node, as its own layout manager. A
 * connector component is added wherever a node sits more than one row below its link row. nodeMap
 * ties each node id to a NodeSlot holding its cell and connector. Tree events add or remove views
 * and call relayout, which recomputes every slot through layoutNode but leaves pixel bounds to a
 * queued layoutContainer. After a change, that pass queues a scroll to the current node, so the
 * scroll uses the new bounds.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class TreePanel extends JPanel
    implements LayoutManager, StateListener, Scrollable, PropertyChangeListener
{

    private EditorHost nodeModel;
    /**
     * Largest column index and largest 1-based row reached by the last relayout;
     * preferredLayoutSize sizes the panel from them.
     */
    private int gridWidth;
    private int gridHeight;
    /**
     * Maps node id to NodeSlot. layoutNode, layoutContainer and scrollToSelection look slots up
     * without a null check, so each node needs an entry before they run.
     */
    private final IntHashMap nodeMap;
    private ActionListener listener;
    /**
     * These three flags collapse repeated requests into one queued layout and one queued scroll.
     * needsLayout holds scrolling back until a layout pass has placed the views.
     */
    private boolean scrollPending;
    private boolean needsLayout;
    private boolean layoutQueued;
    /**
     * The edge of a grid cell is the font size times this, so a 12-point font gives 36-pixel
     * cells.
     */
    private final int cellFactor = 3;
    private JPopupMenu popup;

    public TreePanel(EditorHost tree, JPopupMenu popupMenu)
    {
        gridWidth = 0;
        gridHeight = 0;
        nodeMap = new IntHashMap();
        listener = null;
        scrollPending = false;
        needsLayout = true;
        layoutQueued = false;
        setOpaque(false);
        nodeModel = tree;
        tree.addListener(this);
        setLayout(this);
        popup = popupMenu;
        GameNode.NodeIterator nodeiterator = tree.nodeIterator();
        while(nodeiterator.hasNext()) 
        {
            PointView pointview = new PointView(nodeiterator.nextNode(), null);
            pointview.setPopupMenu(popupMenu);
            nodeMap.putInternal(pointview.node.id, new NodeSlot(pointview));
            add(pointview);
        }
        relayout();
    }

    public void setActionListener(ActionListener actionlistener)
    {
        if(listener != actionlistener)
        {
            listener = actionlistener;
            for(int i = 0; i < getComponentCount(); i++)
            {
                Component component = getComponent(i);
                if(component instanceof PointView)
                    ((PointView)component).setActionListener(listener);
            }

        }
    }

    public Dimension getMinimumSize()
    {
        Dimension dimension = super.getMinimumSize();
        Insets insets = getInsets();
        // super's size comes from minimumLayoutSize, the grid extent; this only raises it to at
        // least one cell plus insets.
        int cell = getFont().getSize() * cellFactor;
        if(dimension.width < cell + insets.left + insets.right)
            dimension.width = cell + insets.left + insets.right;
        if(dimension.height < cell + insets.top + insets.bottom)
            dimension.height = cell + insets.top + insets.bottom;
        return dimension;
    }

    public Dimension getPreferredSize()
    {
        return getMinimumSize();
    }

    public void onEvent(StateEvent event)
    {
        // One type recomputes the layout. One adds a view for the node whose id is first in the
        // int array. One removes the views of the source node and of every node its iterator
        // yields. One queues a scroll. All but the last set needsLayout, so the scroll waits for
        // new bounds.
        switch(event.type)
        {
        case 4:
            needsLayout = true;
            relayout();
            break;

        case 5:
            needsLayout = true;
            int ids[] = (int[])event.data;
            PointView pointview = new PointView(nodeModel.getNodeById(ids[0]), listener);
            pointview.setPopupMenu(popup);
            nodeMap.putInternal(pointview.node.id, new NodeSlot(pointview));
            add(pointview);
            relayout();
            break;

        case 6:
            needsLayout = true;
            GameNode.NodeIterator nodeiterator = new GameNode.NodeIterator((GameNode)event.source);
            do
            {
                if(!nodeiterator.hasNext())
                    break;
                removeNode(nodeiterator.nextNode());
            } while(true);
            relayout();
            repaint();
            break;

        case 7:
            scheduleScroll();
            break;
        }
    }

    private void removeNode(GameNode gamenode)
    {
        // Ids with no slot are ignored; the node's connector is removed along with its view.
        NodeSlot nodeslot = (NodeSlot)nodeMap.removeKey(gamenode.id);
        if(nodeslot != null)
        {
            remove(nodeslot.point);
            if(nodeslot.connector != null)
                remove(nodeslot.connector);
        }
    }

    private void scrollToSelection()
    {
        scrollPending = false;
        // The area is the view's bounds grown by one view size on every side, then clipped to the
        // panel. Bounds 100,50 sized 40x40 give 60,10 sized 120x120, and on a panel 150 wide the
        // width drops to 90.
        Rectangle rectangle = ((NodeSlot)nodeMap.getByKey(nodeModel.getCurrent().id)).point.getBounds();
        rectangle.x -= rectangle.width;
        rectangle.y -= rectangle.height;
        rectangle.width *= 3;
        rectangle.height *= 3;
        if(rectangle.x < 0)
        {
            rectangle.width += rectangle.x;
            rectangle.x = 0;
        }
        if(rectangle.y < 0)
        {
            rectangle.height += rectangle.y;
            rectangle.y = 0;
        }
        Dimension dimension = getSize();
        if(rectangle.x + rectangle.width > dimension.width)
            rectangle.width = dimension.width - rectangle.x;
        if(rectangle.y + rectangle.height > dimension.height)
            rectangle.height = dimension.height - rectangle.y;
        scrollRectToVisible(rectangle);
    }

    private void scheduleLayout()
    {
        // The flag is cleared at the start of layoutContainer, so requests made before then share
        // one queued pass.
        if(!layoutQueued)
        {
            layoutQueued = true;
            SwingUtilities.invokeLater(new Runnable() {

                public void run()
                {
                    layoutContainer(TreePanel.this);
                }
            }
);
        }
    }

    private void scheduleScroll()
    {
        // No scroll is queued while needsLayout is set. layoutContainer clears the flag and calls
        // back here, so the scroll runs after the views are placed.
        if(!needsLayout && !scrollPending)
        {
            scrollPending = true;
            SwingUtilities.invokeLater(new Runnable() {

                public void run()
                {
                    scrollSelection(TreePanel.this);
                }
            }
);
        }
    }

    public void layoutContainer(Container container)
    {
        layoutQueued = false;
        // Each view covers its cell plus 2 pixels on every side, inside a margin of a sixth of a
        // cell. With 36-pixel cells and no insets, column 2, row 1 gets bounds 76,40 sized 40x40.
        int cell = getFont().getSize() * cellFactor;
        Insets insets = getInsets();
        int left = insets.left + cell / 6;
        int top = insets.top + cell / 6;
        for(int n = 0; n < getComponentCount(); n++)
        {
            Component component = getComponent(n);
            if(component instanceof PointView)
            {
                NodeSlot nodeslot = (NodeSlot)nodeMap.getByKey(((PointView)component).node.id);
                component.setBounds(nodeslot.column * cell + left - 2, nodeslot.row * cell + top - 2, cell + 4, cell + 4);
                // The connector fills the parent's column over the span rows just above the node's
                // row.
                if(nodeslot.connector != null)
                    nodeslot.connector.setBounds((nodeslot.column - 1) * cell + left, (nodeslot.row - nodeslot.span) * cell + top, cell, nodeslot.span * cell);
            }
        }

        if(needsLayout)
        {
            needsLayout = false;
            scheduleScroll();
        }
    }

    private void relayout()
    {
        scheduleLayout();
        int oldWidth = gridWidth;
        int oldHeight = gridHeight;
        gridWidth = 0;
        gridHeight = 0;
        // columnHeights has one entry per component, which covers every column because a column
        // index is a node's depth. Entries start at 0, so the first node in an empty column lands
        // on row 1.
        layoutNode(nodeModel.root, -1, 0, new int[getComponentCount()]);
        // A changed grid extent changes the preferred size, so the enclosing component is
        // revalidated.
        if((oldWidth != gridWidth || oldHeight != gridHeight) && getParent() != null)
            ((JComponent)getParent()).revalidate();
    }

    /**
     * Places the child(0) chain starting at first in columns parentColumn+1 and on, no higher than
     * row parentRow. columnHeights holds the rows already used in each column. With a start at
     * column 2, parentRow 1 and column 2 used through row 2, the chain sits on row 3 and the
     * connector spans 2 rows.
     */
    private void layoutNode(GameNode first, int parentColumn, int parentRow, int columnHeights[])
    {
        int column = parentColumn + 1;
        int lowestRow = parentRow;
        int delay = 0;
        GameNode node = first;
        do
        {
            // lowestRow becomes the first row that is free in every column of the chain.
            if(columnHeights[column] + 1 > lowestRow)
                lowestRow = columnHeights[column] + 1;
            // delay is the largest delay over a one-row-per-column descent. It lets early nodes sit
            // higher than lowestRow.
            int nodeDelay = lowestRow - parentRow - (column - parentColumn);
            if(nodeDelay > delay)
                delay = nodeDelay;
            // This first loop only measures: it follows child(0) to the end of the chain, leaving
            // node and column on the last node.
            if(node.childCount() <= 0)
                break;
            node = node.child(0);
            column++;
        } while(true);
        if(lowestRow > gridHeight)
            gridHeight = lowestRow;
        if(column > gridWidth)
            gridWidth = column;
        // The second loop climbs parent links from the chain's end back to first, so deeper nodes
        // and their side branches are placed before shallower ones.
        do
        {
            // The row is capped at lowestRow, so deeper nodes stay on one row.
            int row = parentRow + delay + (column - parentColumn);
            if(row > lowestRow)
                row = lowestRow;
            int linkRow;
            if(node == first)
                linkRow = parentRow;
            else
            {
                // linkRow is the row the parent got from the same formula, so span counts the rows
                // the connector must drop. For first, linkRow is parentRow itself.
                linkRow = parentRow + delay + (column - 1 - parentColumn);
                if(linkRow > lowestRow)
                    linkRow = lowestRow;
            }
            NodeSlot slot = (NodeSlot)nodeMap.getByKey(node.id);
            PointView view = slot.point;
            // Side branches start one column further on, where the chain's next node was placed
            // first and has already recorded its row, so they land below it.
            columnHeights[column] = row;
            for(int c = 1; c < node.childCount(); c++)
                layoutNode(node.child(c), column, row, columnHeights);

            slot.column = column;
            // Rows here start at 1, because column heights start at 0, while layoutContainer
            // counts rows from 0.
            slot.row = row - 1;
            if(column > 0)
            {
                slot.span = row - linkRow - 1;
                view.setLinkState(row - linkRow, ((NodeSlot)nodeMap.getByKey(node.parent.id)).point);
            } else
            {
                view.setLinkState(-1, null);
            }
            // Connectors are made on demand when the drop exceeds one row, and removed once it no
            // longer does. They have no nodeMap entry, so layoutContainer places each one through
            // its node's slot.
            if(slot.span > 0)
            {
                if(slot.connector == null)
                    add(slot.connector = new Component() {

                        public void update(Graphics g)
                        {
                            paint(g);
                        }

                        public void paint(Graphics g)
                        {
                            // Inside a 2-pixel border, draws a line down the centre that turns
                            // diagonally into the bottom-right corner. A 36x72 connector shrinks
                            // to 32x68, giving points 16,0, then 16,52, then 32,68.
                            float f = 2.0F;
                            Graphics2D g2d = (Graphics2D)g;
                            g2d.setColor(Color.black);
                            g2d.setStroke(new BasicStroke(f));
                            GeneralPath generalpath = new GeneralPath();
                            Dimension dimension = getSize();
                            g2d.translate(2, 2);
                            dimension.width -= 4;
                            dimension.height -= 4;
                            f = (float)dimension.width * 0.5F;
                            generalpath.moveTo(f, 0.0F);
                            generalpath.lineTo(f, (float)dimension.height - f);
                            generalpath.lineTo(dimension.width, dimension.height);
                            g2d.draw(generalpath);
                        }
                    }
);
            } else
            if(slot.connector != null)
            {
                remove(slot.connector);
                slot.connector = null;
            }
            column--;
            if(node == first)
            {
                // Here delay equals first's connector span, and that connector fills the parent's
                // column down to row - 1. Marking the column as used keeps branches laid out later
                // from crossing it.
                if(delay > 0 && column >= 0)
                    columnHeights[column] = row - 1;
                return;
            }
            node = node.parent;
        } while(true);
    }

    public void removeLayoutComponent(Component component)
    {
    }

    public Dimension preferredLayoutSize(Container container)
    {
        Insets insets = getInsets();
        int fontSize = getFont().getSize();
        // Width covers gridWidth + 1 columns and height covers gridHeight rows, each plus a third
        // of a cell for the cell/6 margins. A 12-point font with gridWidth 2 and gridHeight 1
        // gives 120 by 48 pixels plus insets.
        return new Dimension(fontSize * (gridWidth * 3 + 4) * 3 / 3 + insets.left + insets.right, fontSize * (gridHeight * 3 + 1) * 3 / 3 + insets.top + insets.bottom);
    }

    public Dimension minimumLayoutSize(Container container)
    {
        return preferredLayoutSize(container);
    }

    public void addLayoutComponent(String s, Component component)
    {
    }

    public Dimension getPreferredScrollableViewportSize()
    {
        // Scrolling moves one cell per unit and one visible width or height per block. Because the
        // panel does not track the viewport, the grid can grow past it and scroll.
        int cell = getFont().getSize() * cellFactor;
        return new Dimension(cell, cell);
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        return getFont().getSize() * cellFactor;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        if(orientation == SwingConstants.VERTICAL)
            return visibleRect.height;
        else
            return visibleRect.width;
    }

    public boolean getScrollableTracksViewportWidth()
    {
        return false;
    }

    public boolean getScrollableTracksViewportHeight()
    {
        return false;
    }

    public boolean isFocusTraversable()
    {
        return false;
    }

    public boolean isManagingFocus()
    {
        return true;
    }

    public void removeNotify()
    {
        Settings.removePropertyListener("d][N'B&\"", this);
        super.removeNotify();
    }

    public void addNotify()
    {
        Settings.addPropertyListener("d][N'B&\"", this);
        super.addNotify();
    }

    public void propertyChange(PropertyChangeEvent propertychangeevent)
    {
        // Clears each view's glyph cache and repaints, so the views redraw after the watched
        // setting changes.
        for(int i = 0; i < getComponentCount(); i++)
        {
            Component component = getComponent(i);
            if(component instanceof PointView)
                ((PointView)component).clearGlyphCache();
        }

        repaint();
    }

    public static void scrollSelection(TreePanel treepanel)
    {
        treepanel.scrollToSelection();
    }

    /**
     * Holds one node's grid cell, the rows its connector spans, and the connector if any. row is
     * 0-based, as layoutContainer uses it.
     */
    private static final class NodeSlot
    {

        int column;
        int row;
        int span;
        Component connector;
        final PointView point;

        NodeSlot(PointView pointview)
        {
            point = pointview;
        }
    }

}
