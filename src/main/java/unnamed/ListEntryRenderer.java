/*
 * Renders list rows of two kinds. An Integer selects one of seven bold heading labels with a
 * triangle icon. Any other value is taken as a Session, which this component paints itself as an
 * optional mark, a truncated title, a user count and a right-aligned game count. One component
 * serves every session row, so paint draws whichever session the last getListCellRendererComponent
 * call stored. Sizes come from org.garbefen.fontH, which CgobanLookAndFeel must have put into
 * UIManager before construction.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.text.NumberFormat;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class ListEntryRenderer extends JComponent implements ListCellRenderer {
    private final Font labelFont = UIManager.getFont("Label.font");
    private final Font italicFont = this.labelFont.deriveFont(Font.ITALIC);
    private int fontHeight = UIManager.getInt("org.garbefen.fontH");
    private Icon normalIcon = new TriangleIcon(this.fontHeight, 1);
    private Icon selectedIcon = new TriangleIcon(this.fontHeight, 2);
    /**
     * Indexed by the Integer row value, which must lie in 0 to 6.
     */
    private JLabel[] labels = new JLabel[7];
    private NumberFormat numberFormat = NumberFormat.getInstance();
    private Session entry = null;

    public ListEntryRenderer() {
        Font headingFont = this.labelFont.deriveFont(Font.BOLD);
        for (int i = 0; i < 7; i++) {
            // Heading texts use seven consecutive message ids.
            JLabel l = new JLabel(Strings.getMessage(-897758079 + i), this.normalIcon, SwingConstants.LEFT);
            l.setHorizontalTextPosition(SwingConstants.LEFT);
            l.setFont(headingFont);
            l.setOpaque(true);
            this.labels[i] = l;
        }
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component c;
        if (value instanceof Integer) {
            c = this.labels[((Integer) value).intValue()];
        } else {
            this.entry = (Session) value;
            c = this;
        }
        // The background follows the list's hovered item, compared by identity, and ignores
        // isSelected. The list must be a ListSource.ClickableList or the cast fails.
        c.setBackground(UIManager.getColor(((ListSource.ClickableList) list).getHoveredItem() == value ? "org.garbefen.selTextBg" : "org.garbefen.inputBg"));
        return c;
    }

    /**
     * Swaps the icon of one heading label between the two triangle variants.
     */
    public void setItemSelected(int index, boolean isSelected) {
        this.labels[index].setIcon(isSelected ? this.selectedIcon : this.normalIcon);
    }

    public void paint(Graphics g) {
        // Nothing has been rendered yet, so there is no session to draw.
        if (this.entry == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(getBackground());
        int width = getWidth();
        g2.fillRect(0, 0, width, getHeight());
        g2.setFont(this.labelFont);
        g2.setColor(UIManager.getColor("Label.foreground"));
        int h = g2.getFontMetrics().getAscent();
        String primaryText = this.numberFormat.format(this.entry.getUserCount());
        int primaryWidth = (int) Math.ceil(g2.getFont().getStringBounds(primaryText, g2.getFontRenderContext()).getWidth());
        if (this.entry.isMarked()) {
            g2.drawString(Strings.getMessage(-903340635), 0, h);
        }
        // The title starts one font height in and is cut to leave room for both counts. For
        // example, width 200, fontHeight 15 and primaryWidth 20 leave 131 px.
        g2.drawString(Resources.truncate(this.entry.getTitle(), g2, (width - (4 + (this.fontHeight * 3))) - primaryWidth), this.fontHeight, h);
        // The user count ends 2 + 2 × fontHeight px from the right edge, leaving a column for the
        // game count. With width 200, fontHeight 15 and primaryWidth 20, it is drawn at x = 148.
        int primaryX = getSize().width - (2 + primaryWidth);
        g2.drawString(primaryText, primaryX - (this.fontHeight * 2), h);
        String secondaryText = this.numberFormat.format(this.entry.getGameCount());
        g2.drawString(secondaryText, (width - 2) - (int) Math.ceil(g2.getFont().getStringBounds(secondaryText, g2.getFontRenderContext()).getWidth()), h);
    }

    public Dimension getMinimumSize() {
        return new Dimension(this.fontHeight * 10, this.fontHeight);
    }

    public Dimension getPreferredSize() {
        return getMinimumSize();
    }
}
