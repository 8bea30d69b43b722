/*
 * Shows a channel's room events as text in a tab, with a pause box that holds new events back and
 * a button that resends a chosen entry. handleRoomEvent appends each event and records where its
 * text starts in pending. handleClick turns a click into a paragraph selection kept as document
 * Positions, and a double click or the button passes it to resubmitSelection, which finds the
 * entry through pending and submits its author key and text on the channel. Panels are cached in
 * session.panels under "a" plus the channel id, so createPanel reuses one and handleEvent drops it
 * on code 16.
 */
package unnamed;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class ConsolePanel extends BoardView {
    /**
     * Background for a clicked paragraph that is selected but not yet resent.
     */
    private static final SimpleAttributeSet plainStyle = new SimpleAttributeSet();
    /**
     * Background put back on a paragraph when its selection is dropped.
     */
    private static final SimpleAttributeSet highlightStyle = new SimpleAttributeSet();
    /**
     * Same background as highlightStyle with a darker foreground; handleClick recognises already
     * resent text by this foreground color.
     */
    private static final SimpleAttributeSet selectedStyle;
    static {
        StyleConstants.setBackground(plainStyle, UIManager.getColor("org.garbefen.selTextBg"));
        StyleConstants.setBackground(highlightStyle, UIManager.getColor("org.garbefen.outputBg"));
        selectedStyle = new SimpleAttributeSet(highlightStyle);
        StyleConstants.setForeground(selectedStyle, UIManager.getColor("org.garbefen.stdBg").darker());
    }

    /**
     * Cap on events held while paused; also passed to the BoardView constructor.
     */
    private static final int MAX_BUFFERED = 100;

    /** Start position of an appended entry and the event it shows. */
    private static final class PendingEntry {
        public final Position start;
        public final RoomEvent event;

        PendingEntry(Position start, RoomEvent event) {
            this.start = start;
            this.event = event;
        }
    }

    /**
     * Events received while paused, oldest first, at most MAX_BUFFERED; flushPending replays and
     * clears them.
     */
    private final LinkedList history = new LinkedList();
    /**
     * One PendingEntry per appended event in document order, used to map a selection offset back
     * to its event.
     */
    private final LinkedList pending = new LinkedList();
    private final JCheckBox pauseBox = new JCheckBox(Strings.getMessage(
        -903340495));
    private final JButton clearButton = new JButton(Strings.getMessage(
        -903340541));
    private JTabbedPane tabs;
    /**
     * Bounds of the selected paragraph; both are null or both set. As Positions they follow later
     * edits of the document.
     */
    private Position selectionStart, selectionEnd;
    /**
     * Set when an event is shown live; flushBuffered uses it to add a separating line.
     */
    private boolean dirty = false;

    public ConsolePanel(AppContext session, BaseObserver channel) {
        super(session, channel, MAX_BUFFERED);
        setUseNames(true);
        clearButton.addActionListener(new ActionListener() {
            // Resends the selected entry; the static helpers below let these anonymous listeners
            // reach private methods.
            public void actionPerformed(ActionEvent evt) { invokeResubmit(ConsolePanel.this); }
        });
        clearButton.setEnabled(false);
        pauseBox.setSelected(false);
        pauseBox.addActionListener(new ActionListener() {
            // Toggling the box replays the held events once it is unchecked.
            public void actionPerformed(ActionEvent evt) { invokeFlush(ConsolePanel.this); }
        });
        getTextPane().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                invokeClick(ConsolePanel.this, evt);
            }
        });
    }

    private void attachTabs(JTabbedPane tabs) {
        this.tabs = tabs;
        // Selecting a tab clears the background that handleRoomEvent sets to flag unseen output.
        tabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                int tabNum = getTabs(ConsolePanel.this).getSelectedIndex();
                if (tabNum >= 0) getTabs(ConsolePanel.this).setBackgroundAt(tabNum, null);
            }
        });
    }

    public static JComponent createPanel(AppContext session, JComponent output, BaseObserver channel) {
        JTabbedPane tp = new JTabbedPane();
        tp.add(Strings.getMessage(-903340497), output);
        // One panel per channel id lives in session.panels, so reopening a channel keeps its text
        // and held events.
        String tag = "a" + channel.id;
        ConsolePanel panel = (ConsolePanel)session.panels.get(tag);
        if (panel == null) {
            panel = new ConsolePanel(session, channel);
            panel.attachTabs(tp);
            session.panels.put(tag, panel);
        } else {
            panel.attachTabs(tp);
            // A reused panel is attached to the new tab pane, then flushBuffered runs.
            panel.flushBuffered();
        }
        JPanel page = new JPanel(new ConstraintLayout());
        page.add("xSpan=2,xGrow=t,yGrow=t", panel);
        page.add("x=0,xSpan=1,yGrow=f", panel.pauseBox);
        page.add("xGrow=f", panel.clearButton);
        tp.add(Strings.getMessage(-903340496), page);
        return tp;
    }

    public void handleRoomEvent(final RoomEvent evt) {
        // Events not visible or marked hidden are ignored entirely, also while paused.
        if (!evt.visible || evt.hidden) return;
        // Colours this panel's tab when another tab is showing, to flag new output.
        if (tabs != null && tabs.getSelectedComponent() != getParent()) {
            int tabNum = tabs.indexOfComponent(getParent());
            if (tabNum >= 0) tabs.setBackgroundAt(tabNum, UIManager.getColor("org.garbefen.selTextBg")); 
        }
        // While paused, events are only stored: the box turns bold on the first one, and past
        // MAX_BUFFERED the oldest is dropped, so the 101st event pushes out the first.
        if (pauseBox.isSelected()) {
            if (history.isEmpty()) pauseBox.setFont(pauseBox.getFont().deriveFont(Font.BOLD));
            history.add(evt);
            if (history.size() > MAX_BUFFERED) history.removeFirst();
            return;
        } else {
            dirty = true;
        }
        // Remembers the selection length so it can be restored if the append moves selectionEnd.
        int selectedLength = -1;
        if (selectionStart != null) selectedLength = selectionEnd.getOffset()-selectionStart.getOffset();
        int offset = getDocument().getLength();
        appendEntry(evt);
        try {
            Position firstPos;
            // The first entry starts at the document start; later ones start at the line holding
            // the new text.
            if (pending.isEmpty()) {
                firstPos = getDocument().getStartPosition();
            } else {
                // Steps back over the text and author key lengths, then to the previous newline or
                // offset 0; the entry starts just after that newline, or at 0.
                offset = getDocument().getLength()-(evt.text.length() + evt.author.key.length());
                while (offset > 0 && getDocument().getText(offset, 1).charAt(0) != '\n') offset--;
                firstPos = getDocument().createPosition(offset == 0 ? 0 : offset+1);
            }
            pending.add(new PendingEntry(firstPos, evt));
        } catch (BadLocationException e) { throw new RuntimeException(); }
        // When two entries share a start offset the earlier is dropped, so each start offset maps
        // to the latest event.
        while (pending.size() > 1 && ((PendingEntry)pending.get(1)).start.getOffset() ==
            ((PendingEntry)pending.get(0)).start.getOffset()) pending.removeFirst();
        // If the append stretched the selection, its end is rebuilt from selectionStart at the old
        // length.
        if (selectedLength >= 0
            && selectedLength != selectionEnd.getOffset()-selectionStart.getOffset()) {
            try {
                selectionEnd = getDocument().createPosition(selectionStart.getOffset()
                    +selectedLength);
            } catch (BadLocationException e) {
                throw new RuntimeException(e.toString());
            }
        }
        // A selection that has shrunk to nothing is cleared and the button disabled.
        if (selectionStart != null && selectionStart.getOffset() == selectionEnd.getOffset()) {
            {
                selectionStart = null;
                selectionEnd = null;
                clearButton.setEnabled(false);
            }
        }
    }

    /**
     * Entries are walked in document order and the last one starting at or before the selection
     * start wins: with entries at 0 and 40 and a selection at 55, the second is chosen. Selections
     * under 4 characters, or before any entry, do nothing. The text is then coloured with
     * selectedStyle so a later click knows it was sent.
     */
    private void resubmitSelection() {
        if (selectionStart == null) return;
        int pos = selectionStart.getOffset();
        int length = selectionEnd.getOffset()-pos;
        if (length < 4) return;
        RoomEvent evt = null;
        for (Iterator iter = pending.iterator(); iter.hasNext();) {
            PendingEntry entry = (PendingEntry)iter.next();
            if (pos < entry.start.getOffset()) break;
            evt = entry.event;
        }
        if (evt == null) return;
        getDocument().setCharacterAttributes(pos, length, selectedStyle, false);
            selectionStart = null;
            selectionEnd = null;
            getChannel().submitMessage(evt.author.key, evt.text);
            clearButton.setEnabled(false);
    }

    /**
     * Does nothing while still paused; otherwise restores the plain font and feeds each held event
     * through handleRoomEvent in arrival order.
     */
    private void flushPending() {
        if (pauseBox.isSelected()) return;
        pauseBox.setFont(pauseBox.getFont().deriveFont(Font.PLAIN));
        for (Iterator iter = history.iterator(); iter.hasNext();) handleRoomEvent(
            (RoomEvent)iter.next());
        history.clear();
    }

    /**
     * A click on another paragraph restores the old selection's background and drops it. Clicking
     * already resent text disables the button; otherwise the paragraph under the pointer, from its
     * start to its end offset, becomes the selection, and a double click resends it at once.
     */
    private void handleClick(MouseEvent evt) {
        int pos = getTextPane().viewToModel(evt.getPoint());
        Element paragraph = getDocument().getParagraphElement(pos);
        if (selectionStart != null) {
            int start = selectionStart.getOffset();
            if (start != paragraph.getStartOffset()) {
                getDocument().setCharacterAttributes(start, selectionEnd.getOffset()-start, highlightStyle, false);
                selectionStart = null;
                selectionEnd = null;
            }
        }
        AttributeSet atts = getDocument().getCharacterElement(pos).getAttributes();
        if (StyleConstants.getForeground(selectedStyle)
            .equals(StyleConstants.getForeground(atts))) {
            {
                clearButton.setEnabled(false);
                return;
            }
        } else if (selectionStart == null) {
            int start = paragraph.getStartOffset();
            int end = paragraph.getEndOffset();
            try {
                selectionStart = getDocument().createPosition(start);
                selectionEnd = getDocument().createPosition(end);
            } catch (BadLocationException e) {
                throw new RuntimeException(e.toString());
            }
            getDocument().setCharacterAttributes(start, end-start, plainStyle, false);
        }
        clearButton.setEnabled(true);
        if (evt.getClickCount() == 2) {
            resubmitSelection();
        }
    }

    /**
     * Code 16 removes this panel from the cache so createPanel builds a fresh one; other codes go
     * to BoardView.
     */
    public void handleEvent(Event evt) {
        if (evt.code != 16) {
            super.handleEvent(evt);
            return;
        }
        super.session.panels.remove("a" + getChannel().id);
    }

    /**
     * Appends a single-space line if events were shown live since the last flush, and passes an
     * extra RoomEvent through handleRoomEvent when the last held event has an author.
     */
    private void flushBuffered() {
        if (dirty) appendLine(" ");
        if (!history.isEmpty() && ((RoomEvent)history.getLast()).author != null)
            handleRoomEvent(new RoomEvent(null, false, true, null));
        dirty = false;
    }
    public static void invokeResubmit(ConsolePanel console) {
        console.resubmitSelection();
    }
    public static void invokeFlush(ConsolePanel console) {
        console.flushPending();
    }
    public static void invokeClick(ConsolePanel console, MouseEvent evt) {
        console.handleClick(evt);
    }
    public static JTabbedPane getTabs(ConsolePanel console) {
        return console.tabs;
    }
}
