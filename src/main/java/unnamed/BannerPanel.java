package unnamed;

import javax.swing.JComponent;

/**
 * An ad banner of the session: it joins the container, at the constraint, when the server sends
 * its first image.
 */
public class BannerPanel extends AdImage {
    /**
     * Passes every argument unchanged to AdImage.
     */
    public BannerPanel(AppContext context, byte adType, int width, int height,
            JComponent container, String constraint) {
        super(context, adType, width, height, container, constraint);
    }
}
