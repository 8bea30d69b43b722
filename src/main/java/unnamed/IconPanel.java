package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

/**
 * A board panel that can draw an arrow pointer over the board.
 */
public class IconPanel extends BoardPanel {
    // -----------------------------------------------------------------------
    // === Data members ===
    // -----------------------------------------------------------------------

    /** The icon to display */
    private BufferedImage icon;

    /** The board art size the icon was created for */
    private int cachedSize = -1;

    /** <code>true</code> if the icon is shown */
    private boolean iconShown = false;

    /** Horizontal position of the icon, in cells */
    private float offsetX;

    /** Vertical position of the icon, in cells */
    private float offsetY;

    
    // -----------------------------------------------------------------------
    // === Constructors ===
    // -----------------------------------------------------------------------

    /** 
	 * Creates a new icon panel.
     * 
     * @param b the board this panel belongs to
     */
    public IconPanel(Board b) {
        super(b);
    }


    // -----------------------------------------------------------------------
    // === Basic operations ===
    // -----------------------------------------------------------------------

    /**
     * @see java.awt.Component#paint(java.awt.Graphics)
     */
    public void paint(Graphics g) {
        super.paint(g);
        // The board is painted even when the icon is hidden.
        if(!iconShown) return;
        
        BoardArt art = getBoardArt();
        // Cells of 1 pixel or less are too small to draw the icon.
        if(art.size <= 1) return;

        // The icon is rebuilt only when the cell size changes. cachedSize of -1 forces a rebuild.
        if(cachedSize != art.size) createBoardArt(art.size);
        g.drawImage(icon, 
            scaledPosition(getOffsetX(), offsetX),
            scaledPosition(getOffsetY(), offsetY), this);
    }

    private int scaledPosition(int dim, float corr) {
    	final BoardArt art = getBoardArt();
    	// Example: dim 10, margin 5, cell size 20, corr 1.5 gives 10 + 5 + 30 = 45.
    	return art == null ? 0 : dim + art.margin + (int)(art.size * corr);
    }
    
    /**
     * Frees the image when the panel leaves its parent. Resetting cachedSize makes the next paint
     * rebuild it.
     */
    public void removeNotify() {
        if(icon != null) {
            icon.flush();
            icon = null;
            cachedSize = -1;
        }
        super.removeNotify();
    }
    
    private void createBoardArt(int cellSize) {
        this.cachedSize = cellSize;
        final int size = cellSize;

        if(icon != null) icon.flush();
        icon = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = icon.createGraphics();

        // Create triangle
        GeneralPath p = new GeneralPath();
        // Coordinates are fractions of one cell; the transform below scales them to pixels.
        p.moveTo(0.028571429f, 0.028571429f);
        p.lineTo(0.028571429f, 0.75f);
        p.lineTo(0.22384185f, 0.5f);
        p.lineTo(0.53870076f, 0.53870076f);
        p.closePath();

        // Create the stem
        GeneralPath p2 = new GeneralPath();
        p2.moveTo(0.13567f, 0.27097f);
        p2.lineTo(0.4072777f, 0.9142857f);
        
        BasicStroke outline = new BasicStroke(0.17142858f,
            BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
        Area area = new Area(p);
        area.add(new Area(outline.createStrokedShape(p2)));

        BasicStroke innerBorder = new BasicStroke(0.057142857f,
            BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
        
        g.setColor(Color.black);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
            RenderingHints.VALUE_STROKE_PURE);
        // Scales both the paths and the stroke widths by the cell size.
        g.setTransform(AffineTransform.getScaleInstance(size, size));
        g.fill(area);
        g.setColor(Color.white);
        // The white stroke is drawn after the black fill so it lies on top along the outline.
        g.fill(innerBorder.createStrokedShape(area));
    }


}
