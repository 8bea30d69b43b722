/*
 * Shows the login panel under a 468x60 banner strip and fills the banner in later. The constructor
 * builds both panels, starts a loader thread, then positions and shows the dialog without waiting
 * for the banner. The loader reads an id and an image URL from the web host, asks the toolkit for
 * that image, and hands both to the banner on the Swing event thread. Any failure while loading
 * leaves the banner blank.
 */
package unnamed;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

/**
 * Dialog with a login panel below a 468x60 banner. The banner is fetched
 * from the web host on a background thread. The constructor shows the dialog.
 */
public class AdDialog extends MainFrame {

    public AdDialog(MainFrame parent) {
        super(Strings.getMessage(-382651054), parent);

        // The login panel fires this listener to close the dialog; setCloseListener swaps in a
        // different one.
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) { dispose(); }
        };

        Container pane = getContentPane();

        loginPanel = new LoginPanel(al);
        pane.add(loginPanel);

        // The banner starts with no image but keeps its 468x60 size, so the layout already leaves
        // room for it before the load finishes.
        bannerPanel = new AdImage(null, (byte) 0, 468, 60, null, null);
        bannerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
        pane.add("North", bannerPanel);

        final Toolkit toolkit = getToolkit();
        // bannerPanel is assigned before this thread starts, so loadAd always finds it set.
        new Thread(new Runnable() {
            public void run() {
                loadAd(toolkit);
            }
        }).start();

        placeNear(parent);
        setVisible(true);
    }

    public final LoginPanel loginPanel;
    public void setCloseListener(ActionListener al) {
        loginPanel.setListener(al);
    }

    /**
     * Enlarges one side of the area inside the insets so that width is about √2 times height, and
     * never shrinks it. With zero insets, 300x300 becomes 424x300 and 500x300 becomes 500x353.
     */
    public Dimension aspectSize() {
        Dimension ret = super.aspectSize();
        Insets insets = getInsets();
        int remainingWidth = ret.width - (insets.left + insets.right);
        int remainingHeight = ret.height - (insets.top + insets.bottom);
        double desiredAspect = Math.sqrt(2);
        // First, make sure width is aspect times as wide as height
        if (remainingWidth < remainingHeight * desiredAspect) {
            remainingWidth = (int) (remainingHeight * desiredAspect);
        } else {
            remainingHeight = (int) (remainingWidth / desiredAspect);
        }
        ret.width = remainingWidth + insets.left + insets.right;
        ret.height = remainingHeight + insets.top + insets.bottom;
        return ret;
    }

    /**
     * Runs on the loader thread. Every exception, including a bad URL or a wrong stream format, is
     * swallowed and the banner stays empty. The stream is closed in all cases.
     */
    private void loadAd(final Toolkit toolkit) {
        ObjectInputStream in = null;
        try {
            URL bannerURL = new URL("http://"
                    + Config.get("webHost")
                    + "/servlet/adId/"
                    + Strings.getMessage(2031923656) + "-468x60");
            URLConnection bannerCon = bannerURL.openConnection();
            in = new ObjectInputStream(new BufferedInputStream(
                    bannerCon.getInputStream()));
            // The reply must carry an int and then a UTF string, in that order.
            final int adId = in.readInt();
            final String adURL = in.readUTF();
            final Image ad = toolkit.getImage(new URL(adURL));
            // The image is set on the event thread because Swing components are updated there.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    bannerPanel.setImage(ad, adId);
                }
            });

        } catch (Exception e) {
            // Eat it
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                // Eat it
            }
        }
    }

    /** Ad image. */
    private AdImage bannerPanel;
}
