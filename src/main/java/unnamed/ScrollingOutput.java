/*
 * Shows appended styled text in a read-only pane with an always-visible vertical scrollbar,
 * keeping only a bounded number of entries. appendText removes text from the front once maxLines
 * entries are tracked, inserts the new entry and records its start as a document Position. The
 * custom viewport and the scrollbar listener keep the view at the bottom only while the user has
 * not scrolled up: code-driven geometry changes raise adjustDepth, so just user scrolling updates
 * autoScroll.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.BoundedRangeModel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class ScrollingOutput extends JScrollPane {
    
    private final DefaultStyledDocument document;
    private final TextArea textPane = new TextArea();
    /**
     * One Position per entry marking its start; Positions move with edits, so after text is cut
     * from the front the later ones still point at their entries. Null when maxLines is 0, which
     * means no limit.
     */
    private final LinkedList history;
    private final int maxLines;
    /**
     * True while the view rests at the bottom, so new text keeps the latest lines in sight.
     */
    private boolean autoScroll = true;
    /**
     * Counts nested viewport changes made by code. Scrollbar changes while this is above zero do
     * not alter autoScroll. Each raise is undone in a finally block, so an exception cannot leave
     * the depth raised.
     */
    private int adjustDepth = 0;
    private final SimpleAttributeSet[] styles;
    
    public ScrollingOutput(SimpleAttributeSet[] theStyles, int maxLines) {

        super(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        
        // With null styles only style 0 exists, so appendText with any other style index throws
        // ArrayIndexOutOfBoundsException.
        if (theStyles == null) theStyles = new SimpleAttributeSet[] {createStyle(false)};
        styles = theStyles;
        this.maxLines = maxLines;

        setViewport(new JViewport() {
            public void scrollRectToVisible(Rectangle aRect) {
                // When the user has scrolled up, scroll requests from caret moves are dropped so
                // the view stays where it is.
                if (autoScroll) {
                    adjustDepth++;
                    try {
                        super.scrollRectToVisible(aRect);
                    } finally {
                        adjustDepth--;
                    }
                }
            }

            public void setViewSize(Dimension newSize) {
                // This and the geometry overrides below bracket layout and resizing, whose
                // scrollbar changes must not be taken as the user scrolling away.
                adjustDepth++;
                try {
                    super.setViewSize(newSize);
                } finally {
                    adjustDepth--;
                }
            }

            public void doLayout() {
                adjustDepth++;
                try {
                    super.doLayout();
                } finally {
                    adjustDepth--;
                }
            }

            public void resize(int width, int height) {
                adjustDepth++;
                try {
                    super.resize(width, height);
                } finally {
                    adjustDepth--;
                }
            }

            public void resize(Dimension d) {
                adjustDepth++;
                try {
                    super.resize(d);
                } finally {
                    adjustDepth--;
                }
            }

            public void setSize(Dimension d) {
                adjustDepth++;
                try {
                    super.setSize(d);
                } finally {
                    adjustDepth--;
                }
            }

            public void setSize(int width, int height) {
                adjustDepth++;
                try {
                    super.setSize(width, height);
                } finally {
                    adjustDepth--;
                }
            }

            public void setBounds(int x, int y, int width, int height) {
                adjustDepth++;
                try {
                    super.setBounds(x, y, width, height);
                } finally {
                    adjustDepth--;
                }
            }

            public void setBounds(Rectangle bounds) {
                adjustDepth++;
                try {
                    super.setBounds(bounds);
                } finally {
                    adjustDepth--;
                }
            }

            public void reshape(int x, int y, int width, int height) {
                adjustDepth++;
                try {
                    super.reshape(x, y, width, height);
                } finally {
                    adjustDepth--;
                }
            }
       });
       
        setViewportView(textPane);
        textPane.setEditable(false);
        textPane.setBackground(UIManager.getColor("org.garbefen.outputBg"));
        // The first style sets the paragraph look, such as the hanging indent BoardView passes in.
        textPane.setParagraphAttributes(theStyles[0], true);
        final int fontHeight = UIManager.getInt("org.garbefen.fontH");
        setPreferredSize(new Dimension(fontHeight * 5, fontHeight * 2));
        document = (DefaultStyledDocument)textPane.getDocument();
        history = (maxLines == 0) ? null : new LinkedList();
        getVerticalScrollBar().setUnitIncrement(fontHeight);
        getVerticalScrollBar().getModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                if (adjustDepth == 0) {
                    BoundedRangeModel model = getVerticalScrollBar().getModel();
                    // At the bottom when value reaches maximum minus extent: with maximum 500 and
                    // extent 100, value 400 keeps autoScroll on and 350 turns it off.
                    autoScroll = model.getValue()
                        >= model.getMaximum() - model.getExtent();
                }
            }
        });
    }
    
    public void appendLine(String s) { 
        appendText(s, 0, true);
    }
        
    public void appendText(String s, int style, boolean newLine) {
        try {
            // Cuts everything before the oldest tracked entry: with maxLines 2, appending A, B and
            // C removes nothing (A began at 0), and appending D removes A, leaving B, C and D.
            if (history != null && history.size() >= maxLines) {
                Position pos = (Position)history.removeFirst();
                if (pos.getOffset() > 0)
                    document.remove(0, pos.getOffset());
            }
            int insertAt = document.getLength();
            // A newLine entry starts on a new line, and a newline is added only if the text does
            // not already end with one. Other appends continue the current line.
            if (newLine && insertAt > 0
                    && !document.getText(insertAt - 1, 1).equals("\n")) {
                document.insertString(insertAt, "\n", styles[0]);
                insertAt = document.getLength();
            }
            // The caret's scroll request bubbles to the viewport's scrollRectToVisible, which
            // follows it only while autoScroll is on.
            textPane.getCaret().setDot(document.getLength()); // Make sure it's visible
            document.insertString(insertAt, s, styles[style]);
            // Recorded at insertAt, after any added newline, so it marks the entry's own first
            // character.
            if (history != null)
                history.addLast(document.createPosition(insertAt));
        } catch (BadLocationException e) {
            // BadLocationException is rethrown unchecked, so callers need no handling.
            throw new RuntimeException(e.toString());
        }
    }

    public void addNotify() {
        super.addNotify();
        // Deferred so it runs after layout has set the scrollbar maximum, opening the view at the
        // newest text.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                getVerticalScrollBar().setValue(getVerticalScrollBar().getMaximum());
            }
        });
    }

    public DefaultStyledDocument getDocument() {
        return document;
    }

    public TextArea getTextPane() {
        return textPane;
    }

    /**
     * With indent set, adds a hanging indent of one font height. For example "1.4.2" gets the
     * indent but "1.4.0_01" does not; a missing minor or revision part counts as 0, so "17" gets
     * it. Any parse failure leaves the style without an indent.
     */
    public static SimpleAttributeSet createStyle(boolean indent) {
        SimpleAttributeSet style = new SimpleAttributeSet();
        StyleConstants.setFontFamily(style, "SansSerif");
        StyleConstants.setFontSize(style,
                UIManager.getFont("Label.font").getSize());
        if (indent) {
            // Hanging indent is applied only on Java versions after 1.4.0
            try {
                String version = System.getProperty("java.version");
                StringTokenizer tok = new StringTokenizer(version, ".");
                final int major = Integer.parseInt(tok.nextToken());
                final int minor = tok.hasMoreTokens() ? Integer.parseInt(tok.nextToken()) : 0;
                String revString = tok.hasMoreTokens() ? tok.nextToken() : "0";
                int revision;
                try {
                    revision = Integer.parseInt(revString);
                } catch (Exception e) {
                    // A non-numeric revision uses its first digit, so "0_01" gives 0; a first
                    // character past '9', as in "ea", gives -1.
                    revision = revString.charAt(0) - '0';
                    if (revision > 9) revision = -1;
                }
                if (major > 1 || major == 1 && (minor > 4 || minor == 4 && revision > 0)) {
                    int fontHeight = UIManager.getInt("org.garbefen.fontH");
                    StyleConstants.setLeftIndent(style, fontHeight);
                    StyleConstants.setFirstLineIndent(style, -fontHeight);
                }
            } catch (Exception e) { }
        }
        return style;
    }

}
