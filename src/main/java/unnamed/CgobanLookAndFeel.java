/*
 * Sets Swing up as a Metal look and feel with a KGS theme, whose font size is read through
 * Prefs.getInt with 12 as the fallback, and adds a fixed table of UI defaults: colors, margins, a
 * random striped background texture, option-pane icons, a measured text height and custom delegate
 * classes. The table is built once when the class loads. Each construction installs the theme and
 * copies every entry into UIManager's defaults, where classes such as the list renderer read them.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.garbefen.kgs.client.swing.plaf.ButtonUI;
import org.garbefen.kgs.client.swing.plaf.ScrollBarUI;
import org.garbefen.kgs.client.swing.plaf.TabbedPaneUI;

public class CgobanLookAndFeel extends MetalLookAndFeel {
    private static final KgsTheme theme = new KgsTheme(Prefs.getInt("v.93.DUX", 12));
    /**
     * This field must stay below the theme field. Static fields initialize in textual order and
     * createDefaults reads theme, so swapping them would call methods on a null theme.
     */
    private static final HashMap defaults = createDefaults();

    public CgobanLookAndFeel() {
        setCurrentTheme(theme);
        Hashtable def = UIManager.getDefaults();
        for (Map.Entry entry : (Set<Map.Entry>) defaults.entrySet()) {
            def.put(entry.getKey(), entry.getValue());
        }
    }

    private static HashMap createDefaults() {
        HashMap map = new HashMap();
        ColorUIResource black = new ColorUIResource(Color.black);
        map.put("Label.foreground", black);
        map.put("Button.margin", new InsetsUIResource(2, 10, 2, 10));
        map.put("AFrame.backgroundPaint", createBackgroundPaint());
        map.put("AFrame.defaultIcon", Resources.loadImage("org/garbefen/garbefen/client/images/icon.png"));
        map.put("TitledBorder.titleColor", black);
        // Other classes read the keys under org.garbefen. ListEntryRenderer, for instance, uses
        // selTextBg for the hovered row and inputBg for the other rows.
        map.put("org.garbefen.inputBg", theme.getWhite());
        map.put("org.garbefen.outputBg", new ColorUIResource(230, 230, 230));
        map.put("org.garbefen.stdBg", theme.getSecondary3());
        map.put("org.garbefen.selTextBg", theme.getPrimary3());
        map.put("org.garbefen.activeBg", theme.getSecondary2());
        map.put("org.garbefen.highlightBg", new Color(128, 255, 255));
        // The icon paths resolve against the Metal class's resources.
        map.put("OptionPane.errorIcon", makeIcon(MetalLookAndFeel.class, "icons/Error.gif"));
        map.put("OptionPane.informationIcon", makeIcon(MetalLookAndFeel.class, "icons/Inform.gif"));
        map.put("OptionPane.warningIcon", makeIcon(MetalLookAndFeel.class, "icons/Warn.gif"));
        map.put("OptionPane.questionIcon", makeIcon(MetalLookAndFeel.class, "icons/Question.gif"));
        // The height of a sample string's bounds in the control font, measured with an identity
        // transform and no antialiasing or fractional metrics, then rounded up, so 14.2 is stored
        // as 15. Components use it as a row height and icon size.
        map.put("org.garbefen.fontH", new Integer((int) Math.ceil(theme.getControlTextFont().getStringBounds("Xy0", new FontRenderContext(new AffineTransform(), false, false)).getHeight())));
        // Swing looks these keys up by UI class ID and builds the named classes as the delegates
        // for buttons, scroll bars and tabbed panes.
        map.put("ButtonUI", ButtonUI.class.getName());
        map.put("ScrollBarUI", ScrollBarUI.class.getName());
        map.put("TabbedPaneUI", TabbedPaneUI.class.getName());
        return map;
    }

    // Builds a tileable green texture with randomly offset diagonal stripes.
    private static Paint createBackgroundPaint() {
        int SPACING = 40;
        Random rand = new Random();
        BufferedImage image = new BufferedImage(SPACING, SPACING, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = (Graphics2D) image.getGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g2.setColor(new Color(46, 139, 87));
        g2.fillRect(0, 0, SPACING, SPACING);
        g2.setColor(new Color(55, 167, 104));
        g2.setStroke(new BasicStroke(2.8400002f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
        float lineWidth = 37.333332f;
        // SPACING is only the initial capacity.
        GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO, SPACING);
        // Each pass draws one 45-degree stripe together with copies offset by whole tile widths,
        // so a stripe crossing an edge continues on the opposite side. lineWidth is 40 − 40/15,
        // which leaves a gap of about 2.67 px between segments on one diagonal. For example, i = 2
        // and y0 = 10 give x0 = 6 and y1 ≈ 12.67.
        for (int i = 0; i < 5; i++) {
            float y0 = rand.nextFloat() * SPACING;
            float x0 = ((i * SPACING) / 5.0f) - y0;
            float y1 = y0 + (SPACING / 15.0f);
            path.moveTo(x0, y1);
            path.lineTo(x0 - lineWidth, y1 + lineWidth);
            path.moveTo(x0 + SPACING, y1 - SPACING);
            path.lineTo((x0 + SPACING) - lineWidth, (y1 - SPACING) + lineWidth);
            float x1 = x0 + SPACING;
            path.moveTo(x1, y1);
            path.lineTo(x1 - lineWidth, y1 + lineWidth);
            path.moveTo(x1 + SPACING, y1 - SPACING);
            path.lineTo((x1 + SPACING) - lineWidth, (y1 - SPACING) + lineWidth);
        }
        g2.draw(path);
        return new TexturePaint(image, new Rectangle2D.Float(0.0f, 0.0f, SPACING, SPACING));
    }
}
