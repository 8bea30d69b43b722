/*
 * Paints a filled triangle inside a square whose side is size, with its top left corner at x, y,
 * and reports size as both width and height. The triangle sits in the middle of the square, and
 * its colour depends on whether the component is enabled.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * A small filled triangle for drop-down buttons and collapsible headings: style 1 points down,
 * style 2 points up.
 */
public class TriangleIcon implements Icon {
    private final int size;
    private final int style;

    public TriangleIcon(int size, int style) {
        this.size = size;
        this.style = style;
    }

    public int getIconWidth() {
        return size;
    }

    public int getIconHeight() {
        return size;
    }

    public void paintIcon(Component c, Graphics g0, int x, int y) {
        // Drawing happens on a copy that is disposed at the end, so the caller's Graphics keeps
        // its own hints and colour.
        Graphics2D g = (Graphics2D)g0.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // A disabled component gets the darkened background colour, as the other drawn icons do.
        g.setColor(c == null || c.isEnabled() ? UIManager.getColor("Label.foreground") :
            UIManager.getColor("org.garbefen.stdBg").darker());
        // With size 10 at 0, 0 this gives left 2, right 8, top 3 and bottom 7: a triangle 6 wide
        // and 4 high with its tip at x 5.
        float left = x + size * 0.2f, right = x + size * 0.8f;
        float top = y + size * 0.3f, bottom = y + size * 0.7f;
        GeneralPath path = new GeneralPath();
        // Any style other than 2 draws the downward triangle.
        if (style == 2) {
            path.moveTo(left, bottom);
            path.lineTo(right, bottom);
            path.lineTo((left + right) / 2, top);
        } else {
            path.moveTo(left, top);
            path.lineTo(right, top);
            path.lineTo((left + right) / 2, bottom);
        }
        path.closePath();
        g.fill(path);
        g.dispose();
    }
}
