package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.UIManager;

/**
 * Draws a stone on the board, along with the side helper marks.
 * Installs mouse listeners so various displays can be made editable.
 */
public class Cell extends Component implements MouseListener {
    /** Colour of the stone shown: 0 or 1, or 2 for none */
    private int color = 2;
    /**
     * State 2 adds no drawing flag; exit and release return to it, while 0, 1 and 3 each add a
     * flag in paint.
     */
    private int buttonState = 2;
    /** Drawing flag bits */
    private int flags = 0;
    /** Text displayed with the square */
    private String text = null;
    /** Action consulted on mouse events, or null */
    private AbstractFilter action = null;
    /** Point shown by this cell */
    public final BoardPoint model;
    /** Is the mouse hovering over the component? */
    private boolean hovered;
    /** Cached piece renderer for the current size */
    private Piece glyphCache = null;
    private int fontStyle;
    private long pressTime = 0;
    public static String flagPrefKey = "i?AA3|zy";

    private int normalState = 2;
    /** Is the mouse pressed down? */
    private boolean pressed = false;
    /**
     * Taken from Piece; the constructor's iconSize argument is ignored.
     */
    private final int iconSize = Piece.defaultIconSize();

    /**
     * default constructor
     *
     * @param model       Point this cell shows
     * @param iconSize    Not used
     * @param squareSize    Colour of the stone shown
     * @param fontStyle   How to draw text on the square
     */
    public Cell(BoardPoint model, int iconSize,
            int squareSize, int fontStyle) {
        color = squareSize;
        this.model = model;
        addMouseListener(this);
        this.fontStyle = fontStyle;
    }

    /**
     * How to draw text on intersections.
     */
    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    /**
     * Dispose of the cached piece image.
     */
    public void clearGlyphs() {
        glyphCache = null;
    }

    public void paint(Graphics g) {
        int pieceW = (int) Math.floor(getSize().width / (1.0 + Piece.margin));
        // The cached piece is rebuilt only when the piece width changes.
        if (glyphCache == null || glyphCache.size != pieceW) {
            glyphCache = Piece.forSize(pieceW);
        }
        Graphics2D G = (Graphics2D) g;
        G.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        G.setRenderingHint(
                RenderingHints.KEY_STROKE_CONTROL,
                RenderingHints.VALUE_STROKE_PURE);
        G.setColor(Color.black);
        // Works on a copy, so preference and button-state bits never alter the stored flags.
        int myFlags = flags;
        // Drop flag 0x100 while its preference is off.
        if ((myFlags & 0x100) != 0 && !Prefs.getBoolean(flagPrefKey, true)) {
            myFlags &= ~0x100;
        }
        int state = buttonState;
        // Add the flag that shows the current button state.
        switch (state) {
            case 0:
                myFlags |= 0x200;
                break;
            case 1:
                myFlags |= 0x400;
                break;
            case 3:
                myFlags |= 1;
                break;
        }
        glyphCache.draw(G, color, myFlags, iconSize, text, fontStyle);
    }

    public Dimension getMinimumSize() {
        return new Dimension(5, 5);
    }

    public Dimension getPreferredSize() {
        // The preferred size is a square taken from a UIManager integer.
        int iconSize = UIManager.getInt("org.garbefen.fontH");
        return new Dimension(iconSize, iconSize);
    }

    /**
     * Associate or dissociate this cell with a certain editing action.
     *
     * @param action The new action, or null if it should do no action.
     */
    public void setAction(AbstractFilter action) {
        this.action = action;
        // Re-measures with a null event so the button state follows the new action, but not in the
        // middle of a press.
        if (hovered && !pressed) {
            mouseEntered(null);
        }
    }

    /**
     * ignore MouseListener interface
     */
    public void mouseClicked(MouseEvent E) {
        // Do nothing
    }

    /**
     * A press within 250 ms of entering, with a reversible action, rings the bell.
     * Otherwise the press is recorded and the button state is updated.
     */
    public void mousePressed(MouseEvent E) {
        // A press within 250 ms of entering, with a reversible action on an enabled parent, only
        // rings the bell; pressed stays false, so the release renders nothing.
        if (action == null || !action.isReversible()
                || !getParent().isEnabled()
                || System.currentTimeMillis() > pressTime + 250) {
            pressed = true;
            if (action == null || !getParent().isEnabled()) {
                return;
            }
            int oldState = buttonState;
            int u = E.getModifiers();
            buttonState = action.measure(model, u, isModifierActive(u));
            if (buttonState != oldState) {
                repaint();
            }
            if (buttonState != 2) {
                return;
            }
        } else {
            if (action != null && action.isReversible()
                    && getParent().isEnabled()) {
                Strings.playBell();
            }
        }
    }

    /**
     * Complete mouse interaction.
     *
     * @see mousePressed
     */
    public void mouseReleased(MouseEvent E) {
        boolean wasPressed = pressed;
        pressed = false;
        int u = E.getModifiers();
        boolean boostEdits = isModifierActive(u);
        // Renders only when the press began here and the pointer is still over the cell.
        if (hovered && wasPressed && action != null
                && getParent().isEnabled()) {
            action.render(model, E.getModifiers(), boostEdits);
        }
        // Reset the normal button state to whatever it should be.
        int oldState = buttonState;
        // After a release the state is re-measured, or left neutral when the pointer has gone or
        // there is no action.
        buttonState = 2;
        if (hovered && action != null && getParent().isEnabled()) {
            buttonState = action.measure(model, u, boostEdits);
        }
        if (buttonState != oldState) {
            repaint();
        }
    }

    /**
     * Update the button state when the mouse enters; also called with null when the action changes.
     */
    public void mouseEntered(MouseEvent E) {
        hovered = true;
        int oldState;
        // A null event comes from setAction and must not restart the 250 ms press window.
        if (E != null) {
            pressTime = System.currentTimeMillis();
        }
        oldState = buttonState;
        buttonState = 2;
        if (action != null && getParent().isEnabled()) {
            int u = E == null ? 0 : E.getModifiers();
            buttonState = action.measure(model, u, isModifierActive(u));
        }
        if (oldState != buttonState) {
            repaint();
        }
    }

    /**
     * Reset the button state when the mouse leaves.
     */
    public void mouseExited(MouseEvent E) {
        hovered = false;
        if (buttonState != 2) {
            buttonState = 2;
            repaint();
        }
    }

    /**
     * Set the colour of the stone shown.
     */
    public void setColor(int color) {
        if (color != this.color) {
            this.color = color;
            repaint();
        }
    }

    /**
     * Clear marks that highlighted the square.
     */
    public void clearHighlight() {
        clearFlag(-1538);
    }

    /**
     * Get rid of the highlighting, if it's there
     */
    public boolean clearFlag(int flag) {
        // Returns true only when at least one of the bits was set and has been cleared.
        if ((flags & flag) != 0) {
            flags &= ~flag;
            repaint();
            return true;
        }
        return false;
    }

    /**
     * Colour of the stone shown.
     */
    public final int getColor() {
        return color;
    }

    /**
     * Drawing flag bits.
     */
    public final int getFlags() {
        return flags;
    }

    /**
     * Get an optional short string drawn in or near a square.
     */
    public String getText() {
        // Text is reported only while flag bit 2 is set.
        return (flags & 2) == 0 ? null : text;
    }

    /**
     * Add bit flags to consider when drawing squares.
     */
    public boolean setFlag(int flag) {
        // Returns false without repainting when all the bits are already set.
        if ((flags & flag) == flag) {
            return false;
        }
        flags |= flag;
        repaint();
        return true;
    }

    /**
     * Add a string that is drawn in or near the square.
     */
    public final void setText(String text) {
        // Repaints only when bit 2 was clear or the text differs.
        if ((flags & 2) == 0 || !text.equals(this.text)) {
            this.text = text;
            flags |= 2;
            repaint();
        }
    }

    /**
     * True when shift is held, or when caps lock is on and the action
     * allows it.
     */
    private boolean isModifierActive(int modifiers) {
        try {
            // Caps lock counts only while the action is enabled and the parent is enabled.
            return (modifiers & MouseEvent.SHIFT_MASK) != 0
                    || (action != null && action.isEnabled()
                            && getParent().isEnabled()
                            && getToolkit().getLockingKeyState(
                                    KeyEvent.VK_CAPS_LOCK));
        } catch (UnsupportedOperationException E) {
            // The platform can't report the caps lock state.
            return false;
        }
    }

    /**
     * Cells never take the keyboard focus.
     */
    public boolean isFocusTraversable() {
        return false;
    }
}
