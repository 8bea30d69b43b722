package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

/**
 * Shows an image at a fixed size, drawing it as it loads, and passes the events it hears to
 * handleEvent.
 */
public abstract class ImageComponent extends JComponent implements BoardListener {
    private final Dimension size;
    private Image image;

    public ImageComponent(int width, int height) {
        size = new Dimension(width, height);
    }

    /**
     * Shows the image; returns at once and repaints as the image loads.
     */
    public void displayImage(Image image) {
        this.image = image;
        repaint();
    }

    public void onEvent(Event e) {
        handleEvent(e);
    }

    public abstract void handleEvent(Event e);

    protected void paintComponent(Graphics g) {
        if (image != null)
            g.drawImage(image, 0, 0, size.width, size.height, this);
    }

    public Dimension getPreferredSize() {
        // A new Dimension, so callers cannot change the stored size.
        return new Dimension(size);
    }

    /**
     * Minimum and maximum equal the preferred size, so layouts keep the component fixed.
     */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public Dimension getMaximumSize() {
        return getPreferredSize();
    }
}
