/*
 * Paints one list row for a record, left to right. The row shows a type label, then values that
 * depend on the record's field set, column and row, offset, version name and a timestamp. Most x
 * offsets are multiples of the font height h read from UIManager. WIDE records take two row
 * heights, and their second set of values is drawn one row lower.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.UIManager;

public class TabCellRenderer extends CellRenderer
{
    public Dimension getMinimumSize()
    {
        // WIDE rows are 18 row heights plus 2 wide and two rows tall: with rowHeight 16 that is
        // 290 by 32.
        return value != null
            && value.getFieldSet() == Constants.WIDE ?
                new Dimension(2 + rowHeight * 18, rowHeight * 2)
            : super.getMinimumSize();
    }
    
    public void paintValue(Graphics g, DatedRecord v)
    {
        RecordReader r = (RecordReader)v;
        boolean wide = r != null && r.getFieldSet() == Constants.WIDE;
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        int x = 2;
        FontMetrics fm = g.getFontMetrics();
        int ascent = fm.getAscent();
        int y = ascent;
        // WIDE records put the main text half a row down, between the two value lines drawn at
        // ascent and ascent plus rowHeight.
        if(wide)
            y += rowHeight / 2;
        int h = UIManager.getInt("org.garbefen.fontH");
        // Half the font height, rounded up (h 13 gives 7), used as the marker dot size and as
        // spacing.
        int trim = (h + 1) / 2;
        // Hidden records are bold; invalid ones are italic unless their type has flag 2.
        if(r.isHidden())
            g.setFont(boldFont);
        else if(!r.isValid() && !r.getFieldSet().hasFlagTwo())
            g.setFont(italicFont);
        else
            g.setFont(labelFont);
        g.setColor(UIManager.getColor("Label.foreground"));
        // Temporary records share one label, and otherwise each type id selects its own message by
        // adding it to a base id.
        g.drawString(Strings.getMessage(r.isTemporary() ? -903340635 :
            -266865813 + r.getFieldSet().typeId), x, y);
        x += h;
        int charW = ListItemRenderer.getFontWidth(false);
        LocalizedBase nf = LocalizedBase.current();
        if(r.getFieldSet() == Constants.SINGLE)
        {
            x += trim;
            g.drawString(r.getValue(Mode.NEUTRAL).format(nf), x, ascent);
            x += 2 * charW + trim;
        }
        else if(r.getFieldSet() == Constants.TRIPLE)
        {
            x += trim;
            // The formatted values are truncated to the width the value column takes, 2 charW plus
            // trim.
            g.drawString(Resources.truncate(Strings.formatMessage(
                -669080763, new Object []
                {
                    r.getValue(Mode.NEUTRAL).format(nf),
                    r.getValue(Mode.PRIMARY).format(nf),
                    r.getValue(Mode.TERTIARY).format(nf)
                }), g, 2 * charW + trim), x, ascent);
            x += 2 * charW + trim;
        }
        else if(r.getFieldSet() == Constants.FIVE)
        {
            x += trim;
            g.drawString(Resources.truncate(
                Strings.formatMessage(
                    696435397, new Object []
                    {
                        r.getValue(Mode.NEUTRAL).format(nf),
                        r.getValue(Mode.PRIMARY).format(nf),
                        r.getValue(Mode.SECONDARY).format(nf),
                        r.getValue(Mode.TERTIARY).format(nf),
                        r.getValue(Mode.QUATERNARY).format(nf)
                    }), g, 2 * charW + trim), x, ascent);
            x += 2 * charW + trim;
        }
        else
        {
            // A filled dot marks the record's own color before its value. The dot is trim pixels
            // wide and centered in the font height: with h 13 and trim 7 it sits 3 pixels down.
            if(r.getColor() == Mode.PRIMARY)
                g.fillOval(x, y - ascent + (h - trim) / 2, trim, trim);
            x += trim;
            g.drawString(r.getValue(Mode.PRIMARY).format(nf), x, ascent);
            if(wide)
                g.drawString(r.getValue(Mode.SECONDARY).format(nf), x,
                    ascent + rowHeight);
            x += charW;
            if(r.getColor() == Mode.TERTIARY)
                g.fillOval(x, y - ascent + (h - trim) / 2, trim, trim);
            x += trim;
            g.drawString(r.getValue(Mode.TERTIARY).format(nf), x, ascent);
            if(wide)
                g.drawString(r.getValue(Mode.QUATERNARY).format(nf), x,
                    ascent + rowHeight);
            x += charW;
        }
        // Column and row are formatted by one message; the third argument is passed as null.
        g.drawString(Strings.formatMessage(-669080762, new Object []
        {
            new Integer(r.getColumn()),
            new Integer(r.getRow()),
            null
        }), x, y);
        // Fixed column widths follow: 5.5 h here, then 4 h and 5 h, so with h 12 this step is 66
        // pixels.
        x += (h * 11) / 2;
        g.drawString(Strings.formatMessageWith(-903340706,
            r.getOffset()), x, y);
        x += 4 * h;
        // The version name is shown only for valid records of types other than SINGLE, TRIPLE and
        // FIVE.
        if(r.isValid() && r.getFieldSet() != Constants.SINGLE
        && r.getFieldSet() != Constants.TRIPLE
        && r.getFieldSet() != Constants.FIVE)
            g.drawString(nf.getName(r.getVersion()), x, y);
        x += 5 * h;
        // The timestamp is milliseconds since the epoch, shown with a short date and medium time
        // in the default locale.
        g.drawString(DateFormat.getDateTimeInstance(DateFormat.SHORT,
            DateFormat.MEDIUM).format(new Date(r.timestamp)), x, y);
    }
}
