/*
 * Draws a sunken gray box with a fixed message drawn faintly in its centre. Over it go a row of
 * overlapping stones in the given color and the count formatted as a number. The stone row shrinks
 * to the available width, drawing fewer stones when needed, but the number always shows the real
 * count. The size is measured from the wider and taller of the formatted number 999 and the
 * message.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.BevelBorder;

// ===============================================================

/**
 * Shows a count as a row of stones with the number drawn over them,
 * on top of a fixed background label.
 */
public class MoveNumberLabel
	extends JComponent
{
	private final int color;
	private int count = 0;
	private Piece piece = null;
	private GlyphVector labelGlyphs;
	private Rectangle2D labelBounds;

	/** Creates a new MoveNumberLabel. */
	public MoveNumberLabel(int color) {
		this.color = color;
		// Color 0 gets white text and any other color black, presumably for contrast against that
		// color's stones.
		setForeground(color == 0 ? Color.white : Color.black);
		setBackground(new Color(128, 128, 128));
		setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createBevelBorder(BevelBorder.LOWERED),
			BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		setOpaque(true);
	}

	/** Changes the number of stones displayed. */
	public void setCount(int amount) {
		if (amount != count) {
			count = amount;
			repaint();
		}
	}

	/** Draws the component. */
	public void paint(Graphics graphics) {
		Graphics2D g = (Graphics2D) graphics;

		//========================================
		// Background
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());

		//========================================
		// Label
		g.setColor(getBackground().brighter());
		// The message glyphs are built once and reused. Centering uses the outline bounds, so
		// offsets in the glyph origin are cancelled.
		if (labelGlyphs == null) {
			labelGlyphs = getFont().createGlyphVector(g.getFontRenderContext(), Messages.getMessage(-451068506));
			labelBounds = labelGlyphs.getOutline().getBounds2D();
		}
		g.drawGlyphVector(labelGlyphs, (int) (getWidth() - (labelBounds.getMinX() + labelBounds.getMaxX())) / 2,
			(int) (getHeight() - (labelBounds.getMinY() + labelBounds.getMaxY())) / 2);

		//========================================
		// Border
		g.setColor(getForeground());
		paintBorder(g);

		//========================================
		// Draw the stones
		Insets insets = getInsets();

		// The piece is sized from the first painted height, the inner height plus 4, and is kept
		// afterwards.
		if (piece == null)
			piece = Piece.create(getHeight() - (insets.top + insets.bottom) + 4);

		int countNow = count;
		if (countNow <= 0)
			return;

		String numString = NumberFormat.getInstance().format(count);

		int shapeSize = piece.size;
		// Each stone after the first adds a third of a stone's width: with size 20 and count 4,
		// the row is 20 * 6 / 3 = 40 pixels.
		int desiredWidth = shapeSize * (countNow + 2) / 3;
		int maxSpace = (getWidth() - (insets.left + insets.right));

		// Too wide: fit into the space and draw fewer stones
		if (desiredWidth > maxSpace) {
			desiredWidth = maxSpace;
			// This inverts the width formula: 30 pixels of space with size 20 gives 90 / 20 - 2 =
			// 2 stones, and there is never fewer than one.
			countNow = desiredWidth * 3 / shapeSize - 2;
			if (countNow < 1)
				countNow = 1;
		}

		int totalWidth = maxSpace + (insets.left + insets.right);

		g.translate(0, insets.top - 2);

		int lastX = 0;

		for (int c = 0; c < countNow; c++) {
			// Stone c starts c sixths of the row in for four stones: with a row of 40, x steps 0,
			// 6, 13, 20, and the last stone ends at the row's edge.
			int x = (totalWidth - desiredWidth) / 2 + (c * desiredWidth / (countNow + 2));

			// The translation moves by the difference from the previous stone, so the graphics
			// origin stays at the current stone's position.
			g.translate(x - lastX, 0);
			lastX = x;

			//========================================
			// Paint shape
			piece.draw(g, color, 0, Piece.styleFor(c), null, 0);
		}

		//========================================
		// Count
		g.translate(-lastX, 2 - insets.top);
		// The translate above undoes both the horizontal stone offset and the vertical shift, so
		// the number is centred on the whole component.
		GlyphVector glyphs = getFont().createGlyphVector(g.getFontRenderContext(), numString);
		Rectangle2D bounds = glyphs.getOutline().getBounds2D();
		g.drawGlyphVector(glyphs, (int) (totalWidth - (bounds.getMinX() + bounds.getMaxX())) / 2,
			(int) (getHeight() - (bounds.getMinY() + bounds.getMaxY())) / 2);
	}

	/** Returns the minimum size. */
	public Dimension getMinimumSize() {
		Graphics2D g = (Graphics2D) getGraphics();
		// Before the component has graphics, an identity render context without antialiasing is
		// used to measure text.
		FontRenderContext context = (g == null)
			? new FontRenderContext(new AffineTransform(), false, false)
			: g.getFontRenderContext();
		if (g != null)
			g.dispose();
		GlyphVector glyphs = getFont().createGlyphVector(context,
			NumberFormat.getInstance().format(999));
		Rectangle2D numberBounds = glyphs.getOutline().getBounds2D();

		if (labelGlyphs == null) {
			labelGlyphs = getFont().createGlyphVector(context, Messages.getMessage(-451068506));
			labelBounds = labelGlyphs.getOutline().getBounds2D();
		}

		double width = numberBounds.getWidth();
		if (labelBounds.getWidth() > width)
			width = labelBounds.getWidth();

		double height = numberBounds.getHeight();
		if (labelBounds.getHeight() > height)
			height = labelBounds.getHeight();

		Insets insets = getInsets();
		return new Dimension((int) Math.ceil(width) + insets.left + insets.right,
			(int) Math.ceil(height) + insets.top + insets.bottom);
	}

	/**
	 * The preferred size is the same as the minimum size.
	 */
	public Dimension getPreferredSize() {
		return getMinimumSize();
	}
}
