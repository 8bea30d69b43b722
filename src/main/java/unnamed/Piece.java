package unnamed;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Draws what stands on one intersection into a square of {@link #size} pixels at the origin: the
 * grid piece, a stone, the marks and a short text. The cell flag bits are: 1 pressed, 2 text,
 * 4 triangle, 8 square, 16 circle, 32/64 black/white territory, 128 faded (dead, not live or
 * disabled), 0x100 illegal point, 0x200/0x400 black/white ghost, 2048 X mark, 4096 last move.
 */
public abstract class Piece
{
    /** Pixels left around an icon; pieces fill their cells. */
    public static int margin = 0;
    /** Margin of an icon as a part of the piece size. */
    public static double marginRatio = 0.0;
    /** How far a cell reaches past its grid pitch. */
    public static double overlap = 0.0;

    /** Side of the square drawn into, in pixels. */
    public int size;
    /**
     * Drawing uses this unrounded pitch, while size is the rounded-down pixel square.
     */
    private double gridSize;
    private final boolean iconStyle;

    public Piece(double gridSize, boolean iconStyle)
    {
        this.iconStyle = iconStyle;
        setGridSize(gridSize);
    }

    public void setGridSize(double gridSize)
    {
        this.gridSize = gridSize;
        // A 19.7 pitch gives a size of 19, so shapes drawn from gridSize can reach just past size.
        size = (int) Math.floor(gridSize);
    }

    /** Fills a stone: 0 and 1 in the current colour, anything else a white stone with a ring. */
    public abstract void paintStone(Graphics2D g, int s);

    /** Fills grid piece 0..8 (by edge: 3 * row + column) or 9 (star point). */
    public abstract void paintGrid(Graphics2D g, int index);

    /** The style pieces use when none is asked for. */
    public static int defaultIconSize()
    {
        return 0;
    }

    public static int create()
    {
        return 0;
    }

    public static Piece create(int size)
    {
        return forSize(size);
    }

    public static Piece forSize(int size)
    {
        // Sizes below 1 are raised to 1 so the renderer never gets an empty square.
        return new StoneRenderer(size < 1 ? 1 : size);
    }

    public static int toStyle(int style)
    {
        return style;
    }

    public static int styleFor(int index)
    {
        return 0;
    }

    /**
     * Forwards to draw; style changes nothing there.
     */
    public void paintCell(Graphics2D g, int color, int flags, int style, String text, int bg)
    {
        draw(g, color, flags, style, text, bg);
    }

    /**
     * Draws one intersection.
     *
     * @param color 0 black, 1 white, anything else no stone
     * @param flags the cell flag bits
     * @param style the drawing style; every style draws alike
     * @param text the text drawn when flag 2 is set
     * @param bg 8..16 the grid piece bg - 8, 17 a star point, 0 nothing
     */
    public void draw(Graphics2D g, int color, int flags, int style, String text, int bg)
    {
        double s = gridSize;
        boolean stone = color == 0 || color == 1;
        // Text needs both flag 2 and a non-null string.
        boolean showText = (flags & 2) != 0 && text != null;
        // Saved so the half-opacity composites below do not carry over into later drawing.
        Composite old = g.getComposite();

        // No grid is drawn under a label on an empty point, and none for bg outside 8..17, such as
        // 0.
        if (bg >= 8 && bg <= 17 && !(showText && !stone)) {
            g.setColor(Color.black);
            paintGrid(g, bg - 8);
        }
        if (showText && !stone && bg != 0) {
            // A label on an empty point hides the lines under it.
            g.setColor(new Color(0xDC, 0xB3, 0x5C));
            g.fill(new Ellipse2D.Double(s * 0.1, s * 0.1, s * 0.8, s * 0.8));
        }
        if ((flags & 1) != 0) {
            // A translucent dark veil over the whole cell marks a pressed point.
            g.setColor(new Color(0, 0, 0, 64));
            g.fill(new Rectangle2D.Double(0, 0, s, s));
        }

        if ((flags & 0x80) != 0)
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        if (stone) {
            g.setColor(Color.black);
            // Black maps to paintStone's 0, drawn in the black set above. White maps to 2, the
            // ringed white stone.
            paintStone(g, color == 0 ? 0 : 2);
        } else if ((flags & 0x600) != 0) {
            // Ghosts are always half-transparent. With both ghost bits set, the black ghost wins.
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
            g.setColor(Color.black);
            paintStone(g, (flags & 0x200) != 0 ? 0 : 2);
        }
        g.setComposite(old);

        // Marks contrast with what is under them: white on black stones, black on white stones and
        // empty points.
        Color mark = color == 0 ? Color.white : Color.black;
        g.setColor(mark);
        // Line width scales with the cell but never drops below 1 pixel; a 30-pixel cell gives 2.
        g.setStroke(new BasicStroke((float) Math.max(1.0, s / 15)));
        if ((flags & 4) != 0) {
            GeneralPath t = new GeneralPath();
            t.moveTo((float) (s * 0.5), (float) (s * 0.2));
            t.lineTo((float) (s * 0.78), (float) (s * 0.7));
            t.lineTo((float) (s * 0.22), (float) (s * 0.7));
            t.closePath();
            g.draw(t);
        }
        if ((flags & 8) != 0)
            g.draw(new Rectangle2D.Double(s * 0.28, s * 0.28, s * 0.44, s * 0.44));
        if ((flags & 16) != 0)
            g.draw(new Ellipse2D.Double(s * 0.25, s * 0.25, s * 0.5, s * 0.5));
        if ((flags & 2048) != 0) {
            GeneralPath x = new GeneralPath();
            x.moveTo((float) (s * 0.28), (float) (s * 0.28));
            x.lineTo((float) (s * 0.72), (float) (s * 0.72));
            x.moveTo((float) (s * 0.72), (float) (s * 0.28));
            x.lineTo((float) (s * 0.28), (float) (s * 0.72));
            g.draw(x);
        }
        if ((flags & 4096) != 0)
            g.fill(new Ellipse2D.Double(s * 0.38, s * 0.38, s * 0.24, s * 0.24));
        if ((flags & 0x100) != 0) {
            g.setColor(Color.red);
            g.draw(new Rectangle2D.Double(s * 0.35, s * 0.35, s * 0.3, s * 0.3));
        }
        // Territory square for flags 32 and 64; with both set it is black. It gets a thin black
        // outline so white shows on a white stone.
        if ((flags & 0x60) != 0) {
            g.setColor((flags & 32) != 0 ? Color.black : Color.white);
            g.fill(new Rectangle2D.Double(s * 0.35, s * 0.35, s * 0.3, s * 0.3));
            g.setColor(Color.black);
            g.setStroke(new BasicStroke(1f));
            g.draw(new Rectangle2D.Double(s * 0.35, s * 0.35, s * 0.3, s * 0.3));
        }

        if (showText) {
            Font oldFont = g.getFont();
            // Labels over two characters get a smaller font: in a 20-pixel cell that is 7.6 points
            // instead of 11. The font is never below 1 point.
            float points = (float) (s * (text.length() > 2 ? 0.38 : 0.55));
            g.setFont(oldFont.deriveFont(Font.BOLD, points < 1 ? 1 : points));
            FontMetrics fm = g.getFontMetrics();
            g.setColor(mark);
            // The x offset centres the advance width. The y places the baseline one ascent below a
            // line box centred in the cell.
            g.drawString(text, (float) ((s - fm.stringWidth(text)) / 2),
                (float) ((s - fm.getHeight()) / 2 + fm.getAscent()));
            g.setFont(oldFont);
        }
    }
}
