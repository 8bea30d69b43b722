package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Shows an image centred. A width of -1 rescales it to fill the component; otherwise it is drawn
 * at its own size.
 */
public class ImagePanel extends JComponent implements BoardListener {
	private Image image;
	private Image scaledImage = null;
	public int width, height;

	/** Creates a component to display an image
	 * @param image The image to display
	 */
	public ImagePanel(Image image) {
		this(image, -1, -1);
	}

	/**
	 * No image is set, so paint draws nothing until setImage is called.
	 */
	public ImagePanel(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Creates a component to display an image
	 * @param image The image to display
	 * @param width Desired width, or -1 to scale to the component
	 * @param height Desired height
	 */
	public ImagePanel(Image image, int width, int height) {
		if (image != null) setImage(image);
		this.width = width;
		this.height = height;
	}

	public void setImageSize(Image image, int width, int height) {
		this.width = width;
		this.height = height;
		setImage(image);
	}

	/** Same as setImageSize. */
	public void setImage(Image image, int width, int height) {
		setImageSize(image, width, height);
	}

	/**
	 * Blocks until the image has loaded. Interruption is ignored, so the image may be incomplete.
	 * Resetting scaledImage makes the next paint rescale it.
	 */
	public void setImage(Image image) {
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(image, 0);
		try {
			tracker.waitForAll();
		} catch (InterruptedException e) {
		}
		this.image = image;
		scaledImage = image;
		repaint();
	}

	public void paint(Graphics g) {
		if (image == null) return;

		Dimension bounds = getSize();
		Insets insets = getInsets();
		bounds.width -= insets.left + insets.right;
		bounds.height -= insets.top + insets.bottom;

		// Only the scale-to-fit mode rebuilds scaledImage, and only when the inner size has
		// changed.
		if (width == -1)
		if (scaledImage == null || bounds.width != scaledImage.getWidth(null)
				|| bounds.height != scaledImage.getHeight(null)) {
			// Frees the old scaled copy, but never the source image itself.
			if (scaledImage != null && scaledImage != image)
				scaledImage.flush();
			if (bounds.width == image.getWidth(null)
					&& bounds.height == image.getHeight(null))
				scaledImage = image;
			else {
				scaledImage = createImage(bounds.width, bounds.height);
				Graphics2D imageG2d = (Graphics2D)scaledImage.getGraphics();
				imageG2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
						RenderingHints.VALUE_INTERPOLATION_BICUBIC);
				imageG2d.drawImage(image, 0, 0, bounds.width, bounds.height, this);
				imageG2d.dispose();
			}
		}
		// Centring example: inner width 200 and image width 150 give an offset of 25 plus the left
		// inset.
		if (scaledImage != null)
			g.drawImage(scaledImage,
					insets.left + (bounds.width - scaledImage.getWidth(
							this)) / 2,
					insets.top + (bounds.height - scaledImage.getHeight(
							this)) / 2,
					this);
	}

	/**
	 * In scale-to-fit mode the minimum size is just the insets.
	 */
	public Dimension getMinimumSize() {
		Insets insets = getInsets();
		if (width == -1)
			return new Dimension(insets.left + insets.right,
					insets.top + insets.bottom);
		else
			return new Dimension(insets.left + width + insets.right,
					insets.top + height + insets.bottom);
	}

	public Dimension getPreferredSize() {
		return getMinimumSize();
	}

	public boolean imageUpdate(Image img, int infoflags, int x, int y,
			int w, int h) {
		if (img == scaledImage) {
			// The copy is cleared on the Swing thread so the next paint rebuilds it.
			if ((infoflags & (ERROR | ABORT)) != 0) {	// Aborted or error
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						scaledImage = null; // Force recalculate
					}});
				return false;
			}
			else
				repaint();
			// Asks for further updates until ALLBITS is reported.
			return (infoflags & ALLBITS) == 0;
		}
		return false;
	}

	/**
	 * Sets the displayed image from the event's data
	 * @param e The event
	 */
	public void onEvent(Event e) {
		// The event data must be an Image.
		setImage((Image)e.data);
	}

	/** The image to be displayed */
	public Image getImage() {
		return image;
	}
}
