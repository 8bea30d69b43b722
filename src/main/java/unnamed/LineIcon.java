/*
 * Draws a square icon, as wide and as high as the font-height value read from UIManager, with one
 * of two stroked shapes picked by the style: a thick X or two overlapping square outlines.
 * paintIcon works on a copy of the graphics context, uses the label color or a darker standard
 * background when the component is disabled, builds one path, strokes it and disposes the copy. A
 * style other than 0 or 1 strokes an empty path.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * A small line-drawn icon
 */
public class LineIcon implements Icon
{
    private final int style;


    /**
     * Constructor
     * @param style - the mark style (0 = X, 1 = two overlapping squares)
     */
    public LineIcon(int style)
    {
        this.style = style;
    }


    /**
     * Get the height of the icon
     */
    public int getIconHeight()
    {
        return UIManager.getInt("org.garbefen.fontH");
    }


    /**
     * Get the width of the icon
     */
    public int getIconWidth()
    {
        return UIManager.getInt("org.garbefen.fontH");
    }


    /**
     * Paint the icon
     */
    public void paintIcon(Component c, Graphics g2,
            int x, int y)
    {
        // Set the drawing options
        Graphics2D g = (Graphics2D)g2.create();
        g.setColor(c.isEnabled() ?
            UIManager.getColor("Label.foreground") :
            UIManager.getColor("org.garbefen.stdBg").darker());
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);

        // Get the metric
        float r = (float)UIManager.getInt("org.garbefen.fontH") * .8F;
        // The shape fills a box of 80% of the font height, inset by 12.5% of that box. For a
        // height of 20, r is 16, the inset is 2, and the drawing spans x+2 to x+18.
        float left = x + r * .125F;
        float top = y + r * .125F;

        GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO, 8);

        // Is it a X mark?
        if (this.style == 0)
        {
            // Use a big, fat brush
            float thick = r * .2F;
            g.setStroke(new java.awt.BasicStroke(thick));

            // Cross at inner margin
            float m = thick * ((float)Math.sqrt(2.0)*.5F);
            // m is thick/√2, which pulls each diagonal end in far enough that the stroke's square
            // caps stay inside the r box: with r = 16, thick is 3.2 and m is about 2.26.
            path.moveTo(left + m, top + m);
            path.lineTo(left + r - m, top + r - m);
            path.moveTo(left + m, top + r - m);
            path.lineTo(left + r - m, top + m);
        }
        else if (this.style == 1)
        {
            float thick = r * .05F;
            // The stroke is twice thick, so a line drawn thick in from an edge has its outer side
            // on that edge.
            g.setStroke(new java.awt.BasicStroke(thick * 2f));

            path.moveTo(left + thick, top + thick);
            path.lineTo(left + (r * .75F), top + thick);
            path.lineTo(left + (r * .75F), top + (r * .75F));
            path.lineTo(left + thick, top + (r * .75F));
            path.lineTo(left + thick, top + thick);

            // Only the part of the lower-right square that lies outside the first square is
            // traced, so the first square seems to sit on top.
            path.moveTo(left + (r * .25F), top + (r * .75F));
            path.lineTo(left + (r * .25F), top + r - thick);
            path.lineTo(left + r - thick, top + r - thick);
            path.lineTo(left + r - thick, top + (r * .25F));
            path.lineTo(left + (r * .75F), top + (r * .25F));
        }

        g.draw(path);

        // Disposing the copy keeps the color, stroke and hints out of the caller's Graphics.
        g.dispose();
    }
}
