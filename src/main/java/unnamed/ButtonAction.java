package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * A small drawn button icon, a font height square: 0 back, 1 forward, 2 menu arrow, 3 fast
 * forward, 5 layout switch, 6 to the start, 7 reset, 8 to the end, 9 previous variation, 10 next
 * variation.
 */
public class ButtonAction implements Icon
{
    private final int glyph;

    public ButtonAction(int glyph)
    {
        this.glyph = glyph;
    }

    public int getIconWidth()
    {
        // The icon's side is the UI default "org.garbefen.fontH", or 12 pixels when that is unset
        // or not positive.
        int h = UIManager.getInt("org.garbefen.fontH");
        return h > 0 ? h : 12;
    }

    public int getIconHeight()
    {
        return getIconWidth();
    }

    public void paintIcon(Component c, Graphics g0, int x, int y)
    {
        // Draws on a copy, so the hint, color and translation never reach the caller's Graphics.
        // The copy is disposed at the end.
        Graphics2D g = (Graphics2D) g0.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Gray when the component is disabled. A null component is drawn in black.
        g.setColor(c == null || c.isEnabled() ? Color.black : Color.gray);
        g.translate(x, y);
        float s = getIconWidth();
        switch (glyph) {
        case 0:
            // The base is at 0.75 s and the tip at 0.25 s, so it points left. Glyph 1 mirrors it
            // to point right.
            g.fill(triangle(s * 0.75f, s * 0.2f, s * 0.25f, s));
            break;
        case 1:
            g.fill(triangle(s * 0.25f, s * 0.2f, s * 0.75f, s));
            break;
        case 2:
            // The base is at 0.35 s and the tip at 0.7 s, pointing down.
            g.fill(upright(s * 0.35f, s * 0.7f, s));
            break;
        case 3:
            // Two triangles: the tip of the first touches the base of the second at 0.5 s.
            g.fill(triangle(s * 0.1f, s * 0.2f, s * 0.5f, s));
            g.fill(triangle(s * 0.5f, s * 0.2f, s * 0.9f, s));
            break;
        case 5:
            // An outlined box on the left and a filled box on the right.
            g.drawRect((int) (s * 0.1f), (int) (s * 0.2f), (int) (s * 0.35f), (int) (s * 0.6f));
            g.fillRect((int) (s * 0.55f), (int) (s * 0.2f), (int) (s * 0.35f), (int) (s * 0.6f));
            break;
        case 6:
            // The bar is at least 1 pixel wide. At s = 12, 0.12 * 12 = 1.44, which truncates to 1.
            g.fillRect((int) (s * 0.2f), (int) (s * 0.2f), Math.max(1, (int) (s * 0.12f)),
                (int) (s * 0.6f));
            g.fill(triangle(s * 0.8f, s * 0.2f, s * 0.35f, s));
            break;
        case 7:
            g.drawOval((int) (s * 0.2f), (int) (s * 0.2f), (int) (s * 0.6f), (int) (s * 0.6f));
            break;
        case 8:
            g.fill(triangle(s * 0.2f, s * 0.2f, s * 0.65f, s));
            g.fillRect((int) (s * 0.68f), (int) (s * 0.2f), Math.max(1, (int) (s * 0.12f)),
                (int) (s * 0.6f));
            break;
        case 9:
            // Glyph 9 has its tip above its base and points up; glyph 10 points down.
            g.fill(upright(s * 0.7f, s * 0.25f, s));
            break;
        case 10:
            g.fill(upright(s * 0.3f, s * 0.75f, s));
            break;
        // Glyph 4 and any unknown value draw nothing.
        default:
            break;
        }
        g.dispose();
    }

    /** A triangle from a base at y0 (from 0.2 s to 0.8 s) to a tip at y1 in the middle. */
    private static GeneralPath upright(float y0, float y1, float s)
    {
        GeneralPath p = new GeneralPath();
        p.moveTo(s * 0.2f, y0);
        p.lineTo(s * 0.8f, y0);
        p.lineTo(s * 0.5f, y1);
        p.closePath();
        return p;
    }

    /** A triangle from a base at x0 (from y0 to s - y0) to a tip at x1 in the middle. */
    private static GeneralPath triangle(float x0, float y0, float x1, float s)
    {
        // For s = 12 and y0 = 0.2 s, the base runs from y = 2.4 to 9.6.
        GeneralPath p = new GeneralPath();
        p.moveTo(x0, y0);
        p.lineTo(x0, s - y0);
        p.lineTo(x1, s * 0.5f);
        p.closePath();
        return p;
    }
}
