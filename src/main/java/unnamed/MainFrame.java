package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The application's frame: its content pane is a BorderLayout panel painted with the look and
 * feel's background (AFrame.backgroundPaint), its icon is AFrame.defaultIcon, and it offers
 * placement helpers and hooks run when it opens (onShow) and is activated (activate, then
 * focusInput).
 */
public class MainFrame extends BaseFrame {
    public MainFrame(String title) {
        this(title, null);
    }

    /**
     * @param owner the component the frame is opened from; the callers place the frame near it
     */
    public MainFrame(String title, Component owner) {
        super(title);
        // Closing disposes the frame instead of hiding it.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        Object icon = UIManager.get("AFrame.defaultIcon");
        // The icon is set only when the look and feel provides an Image under that key.
        if (icon instanceof Image)
            setIconImage((Image) icon);
        JPanel pane = new JPanel(new BorderLayout()) {
            protected void paintComponent(Graphics g) {
                Object paint = UIManager.get("AFrame.backgroundPaint");
                // Without a Paint under the key, the panel paints its normal background.
                if (paint instanceof Paint) {
                    ((Graphics2D) g).setPaint((Paint) paint);
                    // Fills the whole panel, border area included, so the margin shows the same
                    // background.
                    g.fillRect(0, 0, getWidth(), getHeight());
                } else
                    super.paintComponent(g);
            }
        };
        // The margin is half the font height on every side: 10 pixels for a font height of 20.
        int gap = UIManager.getInt("org.garbefen.fontH") / 2;
        pane.setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));
        setContentPane(pane);
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                onShow();
            }

            public void windowActivated(WindowEvent e) {
                // Runs on every activation, so focusInput is called each time the frame comes to
                // the front.
                activate();
            }
        });
    }

    /**
     * Makes an opaque page panel to lay on the frame's background.
     */
    public static JPanel createPanel(LayoutManager layout) {
        JPanel p = new JPanel(layout);
        // Opaque, so the panel covers the frame's painted background.
        p.setOpaque(true);
        int gap = UIManager.getInt("org.garbefen.fontH") / 2;
        p.setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));
        return p;
    }

    /**
     * Packs and centres the frame on the component, or on the screen when it is null.
     */
    public void centerOn(Component c) {
        // Packing first gives the size that setLocationRelativeTo centres. A null component
        // centres on the screen.
        pack();
        setLocationRelativeTo(c);
    }

    /** Same as centerOn. */
    public void centerOver(Component c) {
        centerOn(c);
    }

    /**
     * Packs and places the frame a little below and right of the component's corner, kept on
     * the screen; centred on the screen when the component is null or not showing.
     */
    public void positionNear(Component c) {
        // getLocationOnScreen throws unless the component is showing, hence this check.
        if (c == null || !c.isShowing()) {
            centerOn(null);
            return;
        }
        pack();
        int step = UIManager.getInt("org.garbefen.fontH") * 2;
        Point p = c.getLocationOnScreen();
        Rectangle screen = getGraphicsConfiguration().getBounds();
        // The offset is two font heights, 40 for a font height of 20. The clamp keeps the right
        // and bottom edges on screen. When the frame is larger than the screen, max applies last,
        // so the left and top edges win.
        int x = Math.max(screen.x, Math.min(p.x + step, screen.x + screen.width - getWidth()));
        int y = Math.max(screen.y, Math.min(p.y + step, screen.y + screen.height - getHeight()));
        setLocation(x, y);
    }

    /** Same as positionNear. */
    public void placeNear(Component c) {
        positionNear(c);
    }

    /**
     * Packs and centres the frame over another frame.
     */
    public void attachTo(MainFrame frame) {
        centerOn(frame);
    }

    /** Run when the frame first opens. */
    public void onShow() {
    }

    /** Run each time the frame is activated; gives the input focus. */
    public void activate() {
        focusInput();
    }

    /** Puts the input focus where the frame wants it. */
    public void focusInput() {
    }
}
