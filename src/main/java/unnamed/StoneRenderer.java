/*
 * Draws a board point scaled to one grid cell: a filled or outlined stone, or the grid line piece
 * for an empty point. All shapes are built once in the constructor from the grid size. buildShapes
 * fills pieces 0 to 8 with line crossings for corner, edge and inner points and piece 9 with a
 * star point, and paintPoint chooses the piece from the point's position and the board size.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

/**
 * Draws stones and board points onto a Graphics2D.
 */
public class StoneRenderer extends Piece {

    private final Shape ring;
    private final Shape circle;
    private final Shape innerDot;
    private final Shape[] pieces = new Shape[10];

    public StoneRenderer(double gridSize) {
        super(gridSize, false);
        buildShapes(gridSize, true, true);
        setGridSize(gridSize);
        circle = new Ellipse2D.Double(0, 0, gridSize, gridSize);
        // The ring is gridSize/60 wide, 0.5 for a size of 30; innerDot is inset by half that, so
        // the black ring overlaps its edge.
        double w = gridSize / 60;
        Area a = new Area(circle);
        a.subtract(new Area(new Ellipse2D.Double(
            w, w, gridSize - 2 * w, gridSize - 2 * w)));
        ring = a;
        innerDot = new Ellipse2D.Double(
                w * 0.5, w * 0.5, gridSize - w, gridSize - w);
    }

    private void buildShapes(double g, boolean coherent, boolean borderPieces) {
        // Lines are g/30 thick, so for g = 30 they are 1 wide and the center is 15.
        double linewidth = g / 30;
        // Align to pixel centers when lines are thinner than a pixel
        double center;
        // The constructor passes coherent as true, so there the center is always g/2.
        if (coherent || linewidth >= 1)
            center = g * 0.5;
        else
            center = Math.floor(g * 0.5) + 0.5;
        double edge = center - linewidth * 0.5;
        // pRow places the horizontal bar (0 from center rightward, 1 full width, 2 from the left
        // edge to center), and pCol, stepping 0, 3, 6, places the vertical bar the same way
        // downward; pRow + pCol gives indexes 0 to 8.
        for (int pRow = 0; pRow < 3; pRow++) {
            for (int pCol = 0; pCol < 9; pCol += 3) {
                double x = 0;
                double width = g;
                double length = linewidth;
                // With borderPieces, the horizontal line of top and bottom pieces (pCol 0 or 6)
                // and the vertical line of left and right pieces (pRow 0 or 2) are drawn twice as
                // thick.
                if (borderPieces && (pCol == 0 || pCol == 6)) {
                    length *= 2;
                }
                double y = center - length * 0.5;
                if (pRow == 0) {
                    x = y;
                    width -= y;
                } else if (pRow == 2) {
                    width = y + length;
                }
                Area r = new Area(new
                        Rectangle2D.Double(x, y, width, length));
                double hy = 0;
                double height = g;
                double hlength = linewidth;
                if (borderPieces && (pRow == 0 || pRow == 2)) {
                    hlength *= 2;
                }
                double hy2 = center - hlength * 0.5;
                if (pCol == 0) {
                    hy = hy2;
                    height -= hy2;
                } else if (pCol == 6) {
                    height = hy2 + hlength;
                }
                Rectangle2D rh = new Rectangle2D.Double(hy2, hy,
                        hlength, height);
                r.add(new Area(rh));
                pieces[pRow + pCol] = r;
            }
        }

        // A disk of diameter starRadius, about 4.57 line widths, centered on the crossing and
        // joined with the inner piece 4.
        double starRadius = linewidth * 4.571428571428571;
        double starCenterX = center - starRadius * 0.5;
        double starCenterY = center - starRadius * 0.5;
        Area starPoint = new Area(
            new Ellipse2D.Double(
                starCenterX, starCenterY,
                starRadius, starRadius));
        starPoint.add((Area)pieces[4]);
        pieces[9] = starPoint;
    }

    public void paintStone(Graphics2D g, int s) {
        // States 0 and 1 fill the whole circle in the current color; other states draw a white
        // center and a black ring, leaving the color black.
        if (s == 0 || s == 1) {
            g.fill(circle);
        } else {
            g.setColor(Color.white);
            g.fill(innerDot);
            g.setColor(Color.black);
            g.fill(ring);
        }
    }

    public void paintEmpty(Graphics2D g, int w, int s) {

    }

    /** Paints the grid piece of an empty point. */
    public void paintEmpty(Graphics2D g, BoardPoint p, int size) {
        paintPoint(g, p, size);
    }

    public void paintGrid(Graphics2D g, int index) {
        g.fill(pieces[index]);
    }

    /** The drawing style for printed pieces. */
    public static int markerFor(int style) {
        return style;
    }


    public final void paintPoint(Graphics2D g, BoardPoint p, int size) {
        int piece;
        if ((size == 9 && (p.x == 2 || p.x == 6)
            && (p.y == 2 || p.y == 6))
                || (size > 9
                    && (p.x == 3 || p.x == size - 4 || (size & 1) == 1
                        && p.x == size / 2)
                    && (p.y == 3 || p.y == size - 4 || (size & 1) == 1
                        && p.y == size / 2))) {
            piece = 9;
        } else {
            // p.x chooses placement 0, 1 or 2 and p.y adds 0, 3 or 6, so a top-left corner gives
            // piece 0 and an inner point piece 4.
            int placement;
            if (p.x == 0) {
                placement = 0;
            } else if (p.x == size - 1) {
                placement = 2;
            } else {
                placement = 1;
            }
            if (p.y == 0) {
                piece = 0 + placement;
            } else if (p.y == size - 1) {
                piece = 6 + placement;
            } else {
                piece = 3 + placement;
            }
        }
        g.fill(pieces[piece]);
    }

}
