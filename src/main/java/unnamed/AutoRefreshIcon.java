package unnamed;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * The icon of the replay menu: a ring, with a turning marker while auto-refresh is on. The main
 * window repaints the menu five times a second while it is on, so the marker moves.
 */
public class AutoRefreshIcon implements Icon {
    private final boolean running;

    public AutoRefreshIcon(boolean running) {
        this.running = running;
    }

    public int getIconWidth() {
        // Width and height both read this key, so the icon is square. UIManager.getInt gives 0
        // when the key is unset.
        return UIManager.getInt("org.garbefen.fontH");
    }

    public int getIconHeight() {
        return UIManager.getInt("org.garbefen.fontH");
    }

    public void paintIcon(Component c, Graphics g0, int x, int y) {
        int size = getIconWidth();
        // A copy, so the hints and stroke do not reach the caller's Graphics. It is disposed
        // below.
        Graphics2D g = (Graphics2D)g0.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(UIManager.getColor("Label.foreground"));
        // At least 1 pixel. A 16-pixel icon gets a 2-pixel ring.
        g.setStroke(new BasicStroke(Math.max(1f, size / 8f)));
        int d = size - 4;
        g.drawOval(x + 2, y + 2, d, d);
        if (running) {
            // One turn every 1.6 seconds, in 8 steps of 200 ms.
            int step = (int)((System.currentTimeMillis() / 200) % 8);
            // Starts at 12 o'clock (90 degrees), and the negative extent sweeps clockwise. Each
            // step moves 45 degrees, so step 2 starts at 3 o'clock.
            g.fillArc(x + 2, y + 2, d, d, 90 - step * 45, -45);
        }
        g.dispose();
    }
}
