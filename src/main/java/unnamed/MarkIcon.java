/*
 * An icon that draws one stone through a Piece sized from the UI font height times a scale, with a
 * margin on each side. Painting shifts past the margin and adds flag 0x80 when the component is
 * disabled. When highlighted, it redraws the opponent's stone clipped to the lower-right triangle.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

import javax.swing.Icon;
import javax.swing.UIManager;

public class MarkIcon implements Icon
{
	private final Piece piece;
	private int style;
	private int stone;
	private String text;
	private int flags;
	private boolean highlighted;

	public MarkIcon(int c, int color)
	{ this(c, color, 0, null, 1.5); }

	public MarkIcon(int c, int color, int f, String t)
	{ this(c, color, f, t, 1.5); }

	public MarkIcon(int c, int color, int f, String t, double scale)
	{
		this.stone = c;
		this.style = Piece.toStyle(color);
		this.flags = f;
		this.text = t;
		// Dividing the scaled font height by 1 + 2·marginRatio leaves room for a margin of that
		// ratio on both sides.
		piece = Piece.forSize((int)(Math.floor(UIManager.getInt("org.garbefen.fontH") * scale) /
			(1.0 + 2 * Piece.marginRatio)));
	}

	public void setHighlighted(boolean flag)
	{ this.highlighted = flag; }

	public int getIconWidth()
	{ return piece.size + 2 * piece.margin; }

	public int getIconHeight()
	{ return piece.size + 2 * piece.margin; }

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		// The translate and clip below act on this copy, not on the caller's Graphics, and the
		// copy is disposed at the end.
		Graphics2D g2 = (Graphics2D)g.create();
		g2.translate(x + piece.margin, y + piece.margin);

		int f = flags;
		if (!c.isEnabled())
			f |= 0x80;

		piece.draw(g2, stone, f, this.style, text, 0);

		if (highlighted)
		{
			// Paint the opponent's stone over the lower right half
			GeneralPath highlight = new GeneralPath();
			highlight.moveTo(piece.size, 0);
			highlight.lineTo(0, piece.size);
			highlight.lineTo(piece.size, piece.size);
			highlight.closePath();
			g2.clip(highlight);
			piece.draw(g2, Formatter.getOpponent(stone), f, this.style, text, 0);
		}

		g2.dispose();
	}

}
