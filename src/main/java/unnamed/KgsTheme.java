/*
 * Defines a Metal theme named KGS with a fixed blue and grey palette and one plain SansSerif font
 * at a size the caller chooses. Every font getter returns that font, so menus, titles, user text
 * and small text all share it.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

public class KgsTheme extends DefaultMetalTheme {
    private FontUIResource controlFont;
    /**
     * The public static colors can be reached without a theme instance. getPrimary2 is the only
     * color getter backed by an instance field.
     */
    public static final ColorUIResource primary1Color = new ColorUIResource(102, 102, 153);
    private final ColorUIResource primary2Color = new ColorUIResource(153, 153, 204);
    private static final ColorUIResource primary3Color = new ColorUIResource(204, 204, 255);
    private static final ColorUIResource secondary1Color = new ColorUIResource(102, 102, 102);
    public static final ColorUIResource secondary2Color = new ColorUIResource(153, 153, 153);
    public static final ColorUIResource secondary3Color = new ColorUIResource(204, 204, 204);
    public static final ColorUIResource whiteColor = new ColorUIResource(Color.white);

    public KgsTheme(int fontSize) {
        // The single size passed in applies to all text.
        this.controlFont = new FontUIResource("SansSerif", Font.PLAIN, fontSize);
    }

    /**
     * CgobanLookAndFeel measures this font to compute org.garbefen.fontH, so changing its size
     * also changes list row heights and icon sizes.
     */
    public FontUIResource getControlTextFont() {
        return this.controlFont;
    }

    public String getName() {
        return "KGS";
    }

    /**
     * These getters feed the look and feel's custom keys: white for inputBg, primary 3 for
     * selTextBg, secondary 2 for activeBg and secondary 3 for stdBg.
     */
    public ColorUIResource getWhite() {
        return whiteColor;
    }

    public ColorUIResource getPrimary1() {
        return primary1Color;
    }

    public ColorUIResource getPrimary2() {
        return this.primary2Color;
    }

    public ColorUIResource getPrimary3() {
        return primary3Color;
    }

    public ColorUIResource getSecondary1() {
        return secondary1Color;
    }

    public ColorUIResource getSecondary2() {
        return secondary2Color;
    }

    public ColorUIResource getSecondary3() {
        return secondary3Color;
    }

    public FontUIResource getSystemTextFont() {
        return this.controlFont;
    }

    public FontUIResource getUserTextFont() {
        return this.controlFont;
    }

    public FontUIResource getMenuTextFont() {
        return this.controlFont;
    }

    public FontUIResource getWindowTitleFont() {
        return this.controlFont;
    }

    public FontUIResource getSubTextFont() {
        return this.controlFont;
    }
}
