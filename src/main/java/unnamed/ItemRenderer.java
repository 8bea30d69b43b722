/*
 * Renders each row of an item list. getListCellRendererComponent stores the item, its highlight
 * state, a background and a tooltip, then returns this same component, and paint draws the stored
 * item. SimpleRecord rows show a status, the poster value and counts in bold. ComplexRecord rows
 * show a status, values that depend on kind, a count over a limit, a rank or quantity, and a
 * description. Items of kind SPECIAL are highlighted and drawn two lines tall. All offsets and
 * sizes scale with a font height read from UIManager.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

public class ItemRenderer extends JComponent implements ListCellRenderer {

    /**
     * plainFont is used for ComplexRecord rows and boldFont for SimpleRecord rows.
     */
    private final Font plainFont = UIManager.getFont("Label.font"), boldFont = plainFont
            .deriveFont(Font.BOLD);
    /**
     * One component serves every cell, so paint and getMinimumSize use whatever the latest
     * getListCellRendererComponent call stored in these fields.
     */
    private Item item = null;
    private boolean highlighted;
    private final AppContext context;
    /**
     * When set, each row is shifted right by eight font heights to hold a session title, and game
     * tooltips gain that title.
     */
    private final boolean showIcons;

    /**
     * UIManager.getInt returns 0 when the key holds no Integer, which would collapse every offset
     * and the row size.
     */
    private final int fontHeight = UIManager.getInt("org.garbefen.fontH");


    public ItemRenderer(final AppContext context, final boolean showIcons) {
        this.context = context;
        this.showIcons = showIcons;
    }


    public Component getListCellRendererComponent(final JList list, final Object value,
            final int index, final boolean isSelected, final boolean cellHasFocus) {
        item = (Item)value;
        // Only SPECIAL items are highlighted, which doubles the row height and adds a second line
        // in paintGameRow.
        highlighted = item != null && item.kind == Kind.SPECIAL;
        // The background follows the row under the pointer, not isSelected, and the cast requires
        // the list to be a ListSource.ClickableList.
        setBackground(UIManager.getColor(((ListSource.ClickableList)list).getHoveredItem() == item ? "org.garbefen.selTextBg"
                : "org.garbefen.inputBg"));
        // A null item clears the tooltip, and paint then draws nothing.
        if (item == null)
            setToolTipText(null);
        else
            setToolTipText(ToolTips
                    .format(
                            item.kind == Kind.SIMPLE ? buildChallengeToolTip((SimpleRecord)item)
                                    : buildGameToolTip((ComplexRecord)item), false, true));
        return this;
    }

    private String buildChallengeToolTip(final SimpleRecord item) {
        // Lines are the note when it is non-empty, a lock notice when the node is locked, and then
        // the definition text.
        final StringBuffer toolTip = new StringBuffer();
        final String note = item.getNote();
        if (note != null && note.length() > 0)
            toolTip.append(note).append('\n');
        if (item.getNode().isLocked())
            toolTip.append(Strings.getMessage(-903340529)).append('\n');
        return toolTip.append(((GameBuilder)item.getNode()).getDefinition().getText()).toString();
    }

    private String buildGameToolTip(final ComplexRecord item) {
        final StringBuffer toolTip = new StringBuffer();
        if (item.getNote() != null && item.getNote().length() != 0)
            toolTip.append(item.getNote()).append('\n');
        // The kind line is the message at a base id plus kind.index; the temporary, locked, pinned
        // and session lines follow only when they apply.
        toolTip.append(Strings.getMessage(-1388380729 + item.kind.index));
        if (item.isTemporary())
            toolTip.append('\n')
                    .append(Strings.getMessage(-903340481));
        if (item.isLocked())
            toolTip.append('\n').append(Strings.getMessage(-903340529));
        if (item.isPinned())
            toolTip.append('\n').append(Strings.getMessage(-903340480));
        if (showIcons) {
            final Session session = context.sessionFor(item);
            if (session != null)
                toolTip.append('\n').append(session.getTitle());
        }
        return toolTip.toString();
    }

    public void paint(final Graphics g) {
        if (item == null)
            return;
        // The component paints its own background because paint is overridden and no default
        // painting fills it.
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        if (item instanceof SimpleRecord)
            paintChallengeRow(g, (SimpleRecord)item);
        else
            paintGameRow(g, (ComplexRecord)item);
    }

    private void paintChallengeRow(final Graphics g, final SimpleRecord item) {
        g.setColor(UIManager.getColor("Label.foreground"));
        int x = 2;
        // The text baseline is the font ascent, so text sits at the top of the row.
        final int baseline = g.getFontMetrics().getAscent();
        int charWidth = ListItemRenderer.getFontWidth(false);
        final GameBuilder builder = ((GameBuilder)item.getNode());
        final String status = Strings
                .getMessage(builder.isLocked() ? -903340635
                        : -266865813 + builder.getType().index);

        g.setFont(boldFont);

        if (showIcons) {
            // With icons on, the column step shrinks to two thirds, so a width of 30 becomes 20.
            charWidth = charWidth * 2 / 3;
            final Session session = context.sessionFor(item);
            if (session != null)
                g.drawString(Resources.truncate(session.getTitle(), g, fontHeight * 8), x, baseline);
            x += fontHeight * 8;
        }

        String valStr = item.getValue(FieldKey.POSTER).format(LocalizedBase.current());
        // A flagged poster value is wrapped in a further message.
        if (item.getValue(FieldKey.POSTER).isFlagged())
            valStr = Strings.formatMessageWith(-903340512, valStr);

        g.drawString(status, x, baseline);
        x += fontHeight;
        g.drawString(valStr, x, baseline);
        // The counts text starts two column steps after the poster value.
        x += (charWidth + charWidth);
        // The second parameter stays 0 unless the note is non-empty; then it holds the note and a
        // different message is used.
        final Object[] parameters = { new Integer(builder.getDefinition().getCount()),
                new Integer(0) };
        if (item.getNote() != null && item.getNote().length() != 0) {
            parameters[1] = item.getNote();
            g.drawString(Strings.formatMessage(-903340666, parameters), x, baseline);
        } else
            g.drawString(Strings.formatMessage(-669080762, parameters), x, baseline);
    }

    private void paintGameRow(final Graphics g, final ComplexRecord item) {
        // Inactive items are drawn in a darkened standard background colour rather than the label
        // colour.
        g.setColor(item.isInactive() ? UIManager.getColor("org.garbefen.stdBg").darker() : UIManager
                .getColor("Label.foreground"));
        int x = 2;
        final int baseline0 = g.getFontMetrics().getAscent();
        int baseline = baseline0;
        // When highlighted, the status, count, rank and description move down half a font height,
        // so they sit between the two value lines drawn at baseline0 and baseline0 + fontHeight.
        if (highlighted)
            baseline += fontHeight / 2;
        final int charWidth = ListItemRenderer.getFontWidth(false);

        final String status = Strings
                .getMessage(item.isTemporary() ? -903340482
                        : item.isLocked() ? -903340635
                                : -266865813 + item.kind.index);
        g.setFont(plainFont);

        if (showIcons) {
            final Session session = context.sessionFor(item);
            if (session != null)
                g.drawString(Resources.truncate(session.getTitle(), g, fontHeight * 8), x, baseline0);
            x += fontHeight * 8;
        }

        String valStr1, valStr2;

        final LocalizedBase messages = LocalizedBase.current();
        // SINGLE shows only the root value. TRIPLE and QUINTUPLE show one combined string cut to
        // two column widths. Every other kind shows primary and tertiary in two columns.
        if (item.kind == Kind.SINGLE) {
            valStr2 = null;
            valStr1 = item.getValue(FieldKey.ROOT).format(messages);
        } else if (item.kind == Kind.TRIPLE) {
            valStr2 = null;
            valStr1 = Resources.truncate(Strings.formatMessage(-669080763,
                    new Object[] { item.getValue(FieldKey.ROOT).format(messages),
                            item.getValue(Mode.PRIMARY).rawValue,
                            item.getValue(Mode.TERTIARY).rawValue }), g, charWidth * 2);
        } else if (item.kind == Kind.QUINTUPLE) {
            valStr2 = null;
            valStr1 = Resources.truncate(Strings.formatMessage(
                    696435397,
                    new Object[] { item.getValue(FieldKey.ROOT).format(messages),
                            item.getValue(Mode.PRIMARY).format(messages),
                            item.getValue(Mode.SECONDARY).format(messages),
                            item.getValue(Mode.TERTIARY).format(messages),
                            item.getValue(Mode.QUATERNARY).format(messages) }), g, charWidth * 2);
        } else {
            valStr1 = item.getValue(Mode.PRIMARY).format(messages);
            valStr2 = item.getValue(Mode.TERTIARY).format(messages);
        }

        g.drawString(status, x, baseline);
        x += fontHeight;
        g.drawString(valStr1, x, baseline0);
        if (highlighted)
            g.drawString(item.getValue(Mode.SECONDARY).format(messages), x, baseline0 + fontHeight);
        x += charWidth;

        if (valStr2 != null)
            g.drawString(valStr2, x, baseline0);
        if (highlighted)
            g.drawString(item.getValue(Mode.QUATERNARY).format(messages), x, baseline0
                    + fontHeight);
        x += charWidth;

        g.drawString(Strings.formatMessage(-669080762,
                new Object[] { new Integer(item.getNode().getCount()),
                        new Integer(item.getNode().getLimit()) }), x, baseline);

        // After the counts the cursor moves 5.5 font heights: with fontHeight 12 that is 66
        // pixels.
        x += 5 * fontHeight + fontHeight / 2;

        // A ranked item shows its rank name, or "-" when its kind does not support PRIMARY. An
        // unranked item with a positive quantity shows the quantity, and otherwise nothing is
        // drawn here.
        if (item.hasRank())
            g
                    .drawString(
                            item.kind.supports(Mode.PRIMARY) ? messages.getName(item.getGameRank())
                                    : "-", x, baseline);
        else if (item.getQuantity() > 0)
            g.drawString(Strings.formatNumber(-903340683, item.getQuantity()), x, baseline);
        x += 5 * fontHeight;

        g.drawString(Strings.formatMessageWith(-903340665, item.getDescription()), x,
                baseline);
    }

    public Dimension getMinimumSize() {
        // With fontHeight 12 the size is 218 × 12, or 218 × 24 when the last rendered item was
        // highlighted.
        return new Dimension(2 + 18 * fontHeight, highlighted ? 2 * fontHeight : fontHeight);
    }

    public Dimension getPreferredSize() {
        return getMinimumSize();
    }
}
