package unnamed;

/**
 * One intersection of a BoardPanel. Its board value is the colour of the stone (2 for none), its
 * flags the marks drawn over it; the background is the grid piece for its edge, or a star point.
 */
public class GridCell extends Cell
{
    /** Preference key: whether labels are shown. */
    public static String SHOW_LABELS_KEY = "GridCell.showLabels";

    /**
     * value is the stone colour, 2 meaning no stone.
     */
    public GridCell(BoardPoint p, int boardSize, int value, int edgeFlags)
    {
        super(p, boardSize, value, edgeFlags);
    }

    /** Sets the colour of the stone shown. */
    public void setBoardValue(int value)
    {
        setColor(value);
    }

    /** The flag bits of the cell. */
    public int getValue()
    {
        return getFlags();
    }

    /** Adds flag bits. */
    public void setValue(int flags)
    {
        setFlag(flags);
    }

    public void addFlags(int flags)
    {
        setFlag(flags);
    }

    public String getLabel()
    {
        return getText();
    }

    public void setLabel(String label)
    {
        setText(label);
    }

    public void setController(AbstractFilter controller)
    {
        setAction(controller);
    }

    /** Drops the cached drawing and paints again. */
    public void refresh()
    {
        // The cached glyphs go first so the repaint draws the current state.
        clearGlyphs();
        repaint();
    }

    /** Clears the marks, keeping the mouse state. */
    public void clear()
    {
        clearHighlight();
    }

    /** Sets the background: 17 is a star point. */
    public void addDecoration(int background)
    {
        setFontStyle(background);
    }
}
