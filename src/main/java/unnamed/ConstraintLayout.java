/*
 * Parses each component's constraint string once, when the component is added, into a Cell, using
 * a running cursor and the settings carried over from earlier adds, so the order of adds decides
 * placement. measure then takes the visible components and builds per-column and per-row preferred
 * sizes, the gaps before them and their grow flags. preferredLayoutSize adds these up with the
 * insets. layoutContainer hands the leftover room to the growing lines, turns sizes into start
 * offsets and sets each component's bounds. Nothing is cached between calls, so every size query
 * or layout measures again from the components' current preferred sizes.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;

import javax.swing.UIManager;

/**
 * A grid layout driven by constraint strings: a comma list of settings among x, y, xSpan, ySpan
 * (ints), xGrow, yGrow (t/f), xBorder, yBorder (l = large gap, 0 = none; small by default) and
 * fill (1 = both ways, h, v, 0 = neither). Every setting but x and y stays in force for the
 * components added after it. Without x a component goes to the cell after the previous one;
 * x=0 without y starts a new row. Columns and rows with a growing component share the extra
 * space.
 */
public class ConstraintLayout implements LayoutManager2 {

    /** Where and how one component is laid out. */
    static final class Cell implements Cloneable {
        /**
         * x and y are the first column and row of the cell; the spans count whole cells.
         */
        int x, y, xSpan = 1, ySpan = 1;
        boolean xGrow, yGrow;
        /** 0 none, 1 small, 2 large. */
        int xBorder = 1, yBorder = 1;
        /** 1 both, 0 neither, 'h' or 'v'. */
        int fill = 1;

        /**
         * place hands out a copy so that later changes to current leave cells already handed out
         * unchanged; clone is shallow, which is enough because every field is a primitive.
         */
        Cell copy() {
            try {
                return (Cell) clone();
            } catch (CloneNotSupportedException e) {
                throw new Error(e);
            }
        }
    }

    /** The settings in force for the next component. */
    private final Cell current = new Cell();

    /** The column after the last placed component, and its row. */
    private int nextX = 0, row = 0;
    /**
     * Becomes true at the first placement and is never reset, so only the first x=0 stays in row 0
     * and every later x=0 without y opens a new row.
     */
    private boolean rowUsed = false;

    /**
     * Each component's Cell, keyed by the component; a component with no entry is skipped by
     * measuring and layout.
     */
    private final HashMap cells = new HashMap();

    /**
     * The name argument of the older add form is taken as the constraint string.
     */
    public void addLayoutComponent(String spec, Component comp) {
        addLayoutComponent(comp, spec);
    }

    /**
     * A non-String constraint fails the cast; a null one places the component at the next cell
     * with the current settings.
     */
    public void addLayoutComponent(Component comp, Object spec) {
        cells.put(comp, place((String) spec));
    }

    /**
     * Applies the settings of the constraint and returns the cell of the next component.
     */
    Cell place(String spec) {
        // -1 marks x or y as absent from this constraint; unlike the other keys they are never
        // kept for later components.
        int x = -1, y = -1;
        // A null or blank constraint changes no setting and only moves to the next cell.
        if (spec != null && spec.trim().length() > 0) {
            String[] parts = spec.split(",");
            for (int i = 0; i < parts.length; i++) {
                String part = parts[i].trim();
                // Every part needs '='; an empty part between two commas also fails here.
                int eq = part.indexOf('=');
                if (eq < 0)
                    throw new IllegalArgumentException("Bad constraint \"" + spec + "\"");
                String key = part.substring(0, eq).trim();
                String val = part.substring(eq + 1).trim();
                // Settings go into current as they are parsed, so when a later part is bad, the
                // parts before it have already changed the settings in force.
                if (key.equals("x"))
                    x = Integer.parseInt(val);
                else if (key.equals("y"))
                    y = Integer.parseInt(val);
                else if (key.equals("xSpan"))
                    current.xSpan = Integer.parseInt(val);
                else if (key.equals("ySpan"))
                    current.ySpan = Integer.parseInt(val);
                else if (key.equals("xGrow"))
                    current.xGrow = flag(val, spec);
                else if (key.equals("yGrow"))
                    current.yGrow = flag(val, spec);
                else if (key.equals("xBorder"))
                    current.xBorder = border(val, spec);
                else if (key.equals("yBorder"))
                    current.yBorder = border(val, spec);
                else if (key.equals("fill"))
                    current.fill = fill(val, spec);
                else
                    throw new IllegalArgumentException("Bad constraint \"" + spec + "\"");
            }
        }
        // An explicit y sets the row for this and every later component. Without y, an x=0 after
        // any placed component moves down one row, and anything else stays in the current row.
        if (y >= 0)
            row = y;
        else if (x == 0 && rowUsed)
            row++;
        Cell c = current.copy();
        // Example: "x=0,xSpan=3", then "x=0,xSpan=1", then "xGrow=t", then "xGrow=f" gives (0,0),
        // then (0,1) as a new row, then (1,1) and (2,1), because xSpan=1 is still in force. A y
        // without x starts at column 0.
        c.x = x >= 0 ? x : (y >= 0 ? 0 : nextX);
        c.y = row;
        nextX = c.x + c.xSpan;
        rowUsed = true;
        return c;
    }

    /**
     * Only exactly "t" or "f" is accepted; "true" throws.
     */
    private static boolean flag(String val, String spec) {
        if (val.equals("t"))
            return true;
        if (val.equals("f"))
            return false;
        throw new IllegalArgumentException("Bad constraint \"" + spec + "\"");
    }

    private static int border(String val, String spec) {
        if (val.equals("l"))
            return 2;
        if (val.equals("0"))
            return 0;
        throw new IllegalArgumentException("Bad constraint \"" + spec + "\"");
    }

    /**
     * 'h' and 'v' are stored as their char codes, which never equal 0 or 1.
     */
    private static int fill(String val, String spec) {
        if (val.equals("1"))
            return 1;
        if (val.equals("0"))
            return 0;
        if (val.equals("h") || val.equals("v"))
            return val.charAt(0);
        throw new IllegalArgumentException("Bad constraint \"" + spec + "\"");
    }

    public void removeLayoutComponent(Component comp) {
        cells.remove(comp);
    }

    /**
     * The small gap is half the font height and the large one is the full height; with the key
     * unset, getInt yields 0 and 12 is used, giving 6 and 12.
     */
    private static int gap(int border) {
        int fh = UIManager.getInt("org.garbefen.fontH");
        if (fh <= 0)
            fh = 12;
        return border == 0 ? 0 : border == 1 ? fh / 2 : fh;
    }

    /**
     * Column widths and row heights (index 0 and 1) with the gap before each column and row
     * (index 2 and 3), and which columns and rows grow (4 and 5, 1 = grows).
     */
    private int[][] measure(Container parent) {
        // The grid is only as large as the furthest cell of a visible component, so hidden
        // components add no lines; skipped indexes stay at size 0.
        Component[] comps = parent.getComponents();
        int nx = 0, ny = 0;
        for (int i = 0; i < comps.length; i++) {
            Cell c = (Cell) cells.get(comps[i]);
            if (c != null && comps[i].isVisible()) {
                nx = Math.max(nx, c.x + c.xSpan);
                ny = Math.max(ny, c.y + c.ySpan);
            }
        }
        // Every entry starts at 0; fit never sets a gap at index 0, so the outer edges get only
        // the insets.
        int[][] m = { new int[nx], new int[ny], new int[nx], new int[ny], new int[nx], new int[ny] };
        // Single cells first, then spans take what they still lack.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < comps.length; i++) {
                Cell c = (Cell) cells.get(comps[i]);
                if (c == null || !comps[i].isVisible())
                    continue;
                Dimension d = comps[i].getPreferredSize();
                fit(m, 0, c.x, c.xSpan, d.width, c.xBorder, c.xGrow, pass);
                fit(m, 1, c.y, c.ySpan, d.height, c.yBorder, c.yGrow, pass);
            }
        }
        return m;
    }

    private static void fit(int[][] m, int axis, int at, int span, int size, int border,
            boolean grow, int pass) {
        // axis 0 picks the column arrays and axis 1 the row arrays, through the offsets 2 and 4.
        int[] sizes = m[axis], gaps = m[axis + 2], grows = m[axis + 4];
        if (pass == 0) {
            // The gap before a line is the largest that any component starting there asks for; a
            // border never adds gaps inside a span.
            if (at > 0)
                gaps[at] = Math.max(gaps[at], gap(border));
            if (span == 1) {
                sizes[at] = Math.max(sizes[at], size);
                if (grow)
                    grows[at] = 1;
            }
            return;
        }
        if (span == 1)
            return;
        // have is the current size of the spanned lines plus the gaps between them; spans measured
        // earlier in this pass have already enlarged lines.
        int have = 0;
        boolean anyGrow = false;
        for (int i = at; i < at + span; i++) {
            have += sizes[i] + (i > at ? gaps[i] : 0);
            anyGrow |= grows[i] == 1;
        }
        for (int i = at; i < at + span; i++) {
            // The shortfall is split evenly, rounding up, so a span may get up to span-1 pixels
            // more than it lacks: 101 wanted over 3 lines holding 70 adds 11 to each, giving 103.
            if (size > have)
                sizes[i] += (size - have + span - 1) / span;
            // A growing span makes its lines grow only when none of them grows already.
            if (grow && !anyGrow)
                grows[i] = 1;
        }
    }

    private static int total(int[] sizes, int[] gaps) {
        int t = 0;
        for (int i = 0; i < sizes.length; i++)
            t += sizes[i] + gaps[i];
        return t;
    }

    /**
     * There is no gap after the last line, so the sum is the lines, the gaps before them and the
     * insets.
     */
    public Dimension preferredLayoutSize(Container parent) {
        int[][] m = measure(parent);
        Insets in = parent.getInsets();
        return new Dimension(total(m[0], m[2]) + in.left + in.right,
            total(m[1], m[3]) + in.top + in.bottom);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public Dimension maximumLayoutSize(Container parent) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /** Shares the difference between the room and the wanted size among the growing lines. */
    private static void spread(int[] sizes, int[] gaps, int[] grows, int room) {
        // extra is negative when the room is below the preferred size. Growing lines then shrink,
        // never below 0, while the other lines keep their size. With no growing line nothing
        // changes.
        int extra = room - total(sizes, gaps), n = 0;
        for (int i = 0; i < grows.length; i++)
            n += grows[i];
        for (int i = 0; i < grows.length && n > 0; i++) {
            if (grows[i] == 1) {
                // Dividing by the count still left gives the remainder to the last lines: 10 over
                // 3 gives 3, 3 and 4.
                int share = extra / n--;
                extra -= share;
                sizes[i] = Math.max(0, sizes[i] + share);
            }
        }
    }

    public void layoutContainer(Container parent) {
        int[][] m = measure(parent);
        Insets in = parent.getInsets();
        spread(m[0], m[2], m[4], parent.getWidth() - in.left - in.right);
        spread(m[1], m[3], m[5], parent.getHeight() - in.top - in.bottom);
        int[] xs = starts(m[0], m[2], in.left), ys = starts(m[1], m[3], in.top);
        Component[] comps = parent.getComponents();
        for (int i = 0; i < comps.length; i++) {
            Cell c = (Cell) cells.get(comps[i]);
            if (c == null || !comps[i].isVisible())
                continue;
            // The cell runs from its first line's start to its last line's end, so the gaps inside
            // a span are included.
            int x = xs[c.x], y = ys[c.y];
            int w = xs[c.x + c.xSpan - 1] + m[0][c.x + c.xSpan - 1] - x;
            int h = ys[c.y + c.ySpan - 1] + m[1][c.y + c.ySpan - 1] - y;
            Dimension d = comps[i].getPreferredSize();
            // On an axis the component does not fill, it keeps its preferred size and is centred;
            // when its preferred size is larger than the cell, it gets the cell's size instead.
            if (c.fill != 1 && c.fill != 'h' && d.width < w) {
                x += (w - d.width) / 2;
                w = d.width;
            }
            if (c.fill != 1 && c.fill != 'v' && d.height < h) {
                y += (h - d.height) / 2;
                h = d.height;
            }
            comps[i].setBounds(x, y, w, h);
        }
    }

    /**
     * Each start is from plus every earlier line and gap plus this line's own gap before it.
     */
    private static int[] starts(int[] sizes, int[] gaps, int from) {
        int[] s = new int[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            from += gaps[i];
            s[i] = from;
            from += sizes[i];
        }
        return s;
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    /**
     * Sizes are never cached, so there is nothing to drop.
     */
    public void invalidateLayout(Container target) {
    }
}
