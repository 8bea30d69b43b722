package unnamed;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JTextPane;
import javax.swing.UIManager;

/**
 * Read-only wrapped text on a transparent background, about the given number of columns wide.
 * Text starting with "&lt;html&gt;" is shown as HTML.
 */
public class TextBox extends JTextPane {
    private final int columns;

    public TextBox(String text, int columns) {
        this.columns = columns;
        setEditable(false);
        setOpaque(false);
        setBorder(null);
        Font font = UIManager.getFont("Label.font");
        if (font != null)
            setFont(font);
        setForeground(UIManager.getColor("Label.foreground"));
        // The label font and colour apply to HTML text too.
        putClientProperty(HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        setText(text);
    }

    public void setText(String text) {
        // The test ignores case and allows nothing before the tag; null text counts as plain.
        String type = text != null && text.regionMatches(true, 0, "<html>", 0, 6)
            ? "text/html" : "text/plain";
        // The type is changed only when it differs, because setContentType replaces the editor kit
        // and its document.
        if (!type.equals(getContentType()))
            setContentType(type);
        super.setText(text);
    }

    /**
     * As wide as the columns ask (or the text, if narrower), as tall as the text wrapped at that
     * width.
     */
    public Dimension getPreferredSize() {
        // With zero or fewer columns, sizing is left to JTextPane.
        if (columns <= 0)
            return super.getPreferredSize();
        int width = columns * getFontMetrics(getFont()).charWidth('m');
        // The size is reset only when the width has changed, so repeated layout passes do not wrap
        // the text again.
        if (getWidth() != width) {
            Dimension one = super.getPreferredSize();
            width = Math.min(width, one.width);
            // A fixed width with an open height lets the next preferred size report the height of
            // the text wrapped at that width.
            setSize(width, Short.MAX_VALUE);
        }
        return new Dimension(width, super.getPreferredSize().height);
    }
}
