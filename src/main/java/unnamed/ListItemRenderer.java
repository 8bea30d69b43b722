/*
 * Swing renderer that paints each Author as one row: a background, an icon drawn from a shared
 * sprite image, then the label text. In selected-only mode the row is narrower, uses the combo
 * selection colour and may end its text with '~'. Otherwise the hovered item is highlighted and
 * dimmed items are greyed. SEPARATOR draws a line, BLANK draws nothing, and setItem lets the
 * component render an item without a JList.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

public class ListItemRenderer extends JComponent implements ListCellRenderer
{
    private final AppContext context;
    private final Font labelFont = UIManager.getFont("Label.font");
    private final Font boldFont = labelFont.deriveFont(Font.BOLD);
    private Author cell = null;
    private JComponent list;
    private final int fontH = UIManager.getInt("org.garbefen.fontH");
    /**
     * The initial width uses the wide formula, which matches selectedOnly starting as false.
     */
    private int width = getFontWidth(true);
    private boolean selectedOnly;

    public ListItemRenderer(AppContext context)
    {
        this.context = context;
    }

    /**
     * These two markers are told apart only by identity, so another Author with the same text is
     * painted normally.
     */
    public static final Author SEPARATOR = new Author(" ", 0);
    public static final Author BLANK = new Author(" ", 0);

    /**
     * Worked example with fontH 12: selected-only mode gives (192+1)/2 = 96 pixels, and normal
     * mode gives (216+3)/2 = 109 pixels.
     */
    public void setSelectedOnly(boolean selectedOnly)
    {
        if ((this.selectedOnly = selectedOnly))
            width = computeWidth(false, fontH);
        else
            width = computeWidth(true, fontH);
    }

    public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean hasFocus)
    {
        cell = (Author) value;
        // With a null list, as setItem passes, the component itself is used for the enabled check
        // and as the image observer.
        this.list = list == null ? this : list;

        if (selectedOnly)
        {
            setBackground(UIManager.getColor((isSelected ? "ComboBox.selectionBackground" : "org.garbefen.stdBg")));
        }
        else
        {
            String bg;

            // Casting here means that, outside selected-only mode, a non-null list must be a
            // UserListPane.UserList; without a list nothing is hovered. SEPARATOR and BLANK are
            // compared by identity, so they never get the selection colour.
            if (cell != SEPARATOR && cell != BLANK && list != null && ((ListSource.ClickableList) list).getHoveredItem() == cell)
                bg = "org.garbefen.selTextBg";
            else
                bg = (this.list.isEnabled() ? "org.garbefen.inputBg" : "org.garbefen.outputBg");

            setBackground(UIManager.getColor(bg));
        }

        // A null list counts as enabled.
        setEnabled(list == null || list.isEnabled());

        return this;
    }

    public static int getFontWidth(boolean wide)
    {
        return (computeWidth(wide, UIManager.getInt("org.garbefen.fontH")));
    }

    public static int computeWidth(boolean wide, int fontHeight)
    {
        return ((wide ? fontHeight * 18 + 3 : 16 * fontHeight + 1) / 2);
    }

    public Dimension getMinimumSize()
    {
        // Separator rows are 5 pixels tall and every other row is fontH tall; the width depends on
        // the mode.
        return (new Dimension(width, cell == SEPARATOR ? 5 : fontH));
    }

    public Dimension getPreferredSize()
    {
        return (getMinimumSize());
    }


    public void paint(Graphics g)
    {
        // Null and BLANK cells paint nothing at all, not even a background.
        if (cell == null || cell == BLANK)
            return;

        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        int left = 2;

        if (cell == SEPARATOR)
        {
            g.setColor(Color.black);
            g.drawLine(0, 2, getWidth(), 2);
            return;
        }

        g.setFont(labelFont);
        drawStones(cell, g, fontH);
        // The text starts after a square icon area fontH pixels wide, plus the 2-pixel margin.
        left += fontH;
        if (!selectedOnly && cell.isDimmed())
            g.setColor(UIManager.getColor("org.garbefen.stdBg").darker());
        else
            g.setColor(UIManager.getColor("Label.foreground"));

        String val = cell.getLabel(LocalizedBase.currentLocale());

        // The '~' mark appears only in selected-only mode for unseen items, and only while the
        // board is unfinished or the item's depth is within the move count.
        if (selectedOnly && !cell.isSeen() && (!context.getBoard().isFinished() || cell.getDepth() <= context.getBoard().getMoveCount()))
            val += '~';

        // Placing the baseline at the ascent lines the tops of the glyphs up with the top of the
        // row.
        g.drawString(val, left, g.getFontMetrics().getAscent());
    }

    /**
     * The sprite is split into 8 columns. The status picks column 0 to 4, and columns 5, 6 and 7
     * hold the caro, group and ko marks. Status priority runs highlighted (4), then current (2),
     * then pending (3).
     */
    private void drawStones(Author author, Graphics g, int sz)
    {
        boolean isGroup = author.isMarked();
        int status = -1;
        if (author.isHighlighted())
            status = 4;
        else if (author.isCurrent())
            status = 2;
        else if (author.isPending())
            status = 3;

        // Kinds 3, 4 and 5 override any status already chosen and clear the group mark.
        switch (author.getKind())
        {
            case 3:
                status = 1;
                isGroup = false;
                break;
            case 4:
            case 5:
                status = 0;
                isGroup = false;
        }

        boolean caroSign = context.getFilter(1).contains(author);
        boolean ko = context.getFilter(2).contains(author);

        // When no icon applies, nothing is drawn and the label area stays blank.
        if (status < 0 && !caroSign && !ko && !isGroup)
            return;

        // The image is static, so it is loaded once on first use and shared by every renderer.
        if (userIcons == null)
            userIcons = Resources.loadImage("org/garbefen/garbefen/client/swing/userIcons.png");
        int rawSize = userIcons.getWidth(list);
        // A width of zero or less means the image is not loaded yet, so icons are skipped for this
        // paint.
        if (rawSize <= 0)
            return;

        rawSize /= 8;
        int startY = 0;
        // From size 12 on, rows of height sz are stacked below the top strip. With rawSize 16,
        // size 12 starts at 66+16-66 = 16 and size 13 at 78+16-66 = 28. A row that would run past
        // the image falls back to scaling the top strip.
        if (sz >= 12)
        {
            startY = sz * (sz - 1) / 2 + rawSize - 66;
            int imgH = userIcons.getHeight(list);
            if (imgH <= 0)
                return;

            if (startY + sz > imgH)
                startY = 0;
        }

        // The clipped sz-by-sz child graphics at x=1 let each offset draw below show just one
        // sprite column.
        Graphics g2 = g.create(1, 0, sz, sz);
        // The top strip is scaled with quality hints, and the icons are layered in order: group,
        // status, caro, ko.
        if (startY == 0)
        {
            Graphics2D g2d = (Graphics2D) g2;
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

            if (isGroup)
                g2d.drawImage(userIcons, 0, 0, sz, sz, 6 * rawSize, 0, 7 * rawSize, rawSize, list);
            if (status >= 0)
                g2d.drawImage(userIcons, 0, 0, sz, sz, status * rawSize, 0, (status + 1) * rawSize, rawSize, list);
            if (caroSign)
                g2d.drawImage(userIcons, 0, 0, sz, sz, 5 * rawSize, 0, 6 * rawSize, rawSize, list);
            if (ko)
            {
                System.err.println("size=" + sz + ", rawSize=" + rawSize);
                g2d.drawImage(userIcons, 0, 0, sz, sz, 7 * rawSize, 0, 8 * rawSize, rawSize, list);
            }

            return;
        }

        // A pre-sized row is drawn unscaled and shifted left by column times sz.
        if (isGroup)
            g2.drawImage(userIcons, -6 * sz, -startY, list);
        if (status >= 0)
            g2.drawImage(userIcons, -status * sz, -startY, list);
        if (caroSign)
            g2.drawImage(userIcons, -5 * sz, -startY, list);
        if (ko)
            g2.drawImage(userIcons, -7 * sz, -startY, list);
    }

    private static Image userIcons = null;

    /**
     * The index -1 and the null list mark a call made outside any JList.
     */
    public void setItem(Author cell)
    {
        getListCellRendererComponent(null, cell, -1, false, false);
    }


    public Author getItem()
    {
        return (cell);
    }
}
