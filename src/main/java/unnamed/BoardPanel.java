/*
 * Shows a board as a square grid of GridCell components drawn over a pre-rendered BoardArt image,
 * and the panel is its own layout manager. Cell values are copied from the Board when the panel
 * becomes displayable. After that, boardListener keeps them current; syncCells adds it, and
 * removeNotify or a new board removes it. Changes to the hint, mark and label preferences reach
 * onPreferenceChanged, which rebuilds the art and lays out again. The pass button sends a pass to
 * the controller and is enabled only while the controller accepts one.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public
class BoardPanel
extends JPanel
implements LayoutManager,
           ActionListener
{
    private Board board;
    public final JButton passButton = new JButton(Strings.get(-1337055796));
    private AbstractFilter controller = null;
    /**
     * Indexed [x][y]; its size is fixed by the constructor's board, and every later board must
     * match it.
     */
    private final GridCell[][] cells;
    /**
     * Side in pixels of the square board area from the last layout, not of one cell; -1 until laid
     * out.
     */
    private int cellSize = -1;
    private int offsetX;
    private int offsetY;
    /**
     * Spacing between neighbouring cell origins, copied from the board art.
     */
    private int cellPitch = -1;
    private BoardArt boardArt = null;
    
    private final BoardListener boardListener = new BoardListener() {
        public void onEvent(Event e) {
            // Type 0 carries the changed point, so only that cell is refreshed; the pass button is
            // rechecked because a move can change whether passing is allowed.
            if (e.type == 0) {
                BoardPoint p = (BoardPoint)e.data;

                cellsOf(BoardPanel.this)[p.x][p.y].setBoardValue(boardOf(BoardPanel.this).getValue(p));
                updatePassButton();
            } else if (e.type == 3 && e.data.equals(BoardPoint.PASS) || e.type == 2) {
                updatePassButton();
            }
        }
    };
    
    private final PropertyChangeListener prefListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            notifyPreferenceChanged(BoardPanel.this, e.getPropertyName());
        }
    };

    public BoardPanel(Board board) {
        passButton.addActionListener(this);
        setLayout(this);
        setOpaque(false);
        this.board = board;
        int size = board.size;

        cells = new GridCell[size][size];
        Iterator it = board.points();

        while (it.hasNext()) {
            BoardPoint p = (BoardPoint)it.next();
            // Edge code: x adds 8, 9 or 10 for the left, inner and right columns, and y adds 0, 3
            // or 6 for the top, inner and bottom rows, giving nine values from 8 to 16. Example:
            // the bottom-left corner gets 8 + 6 = 14, an inner point 9 + 3 = 12.
            int flags = p.x == 0 ? 8 : p.x == size - 1 ? 10 : 9;

            flags += p.y == 0 ? 0 : p.y == size - 1 ? 6 : 3;
            // Adding at index 0 puts each cell in front of those added earlier in Swing's paint
            // order, which matters because layout gives cells overlapping bounds.
            add(cells[p.x][p.y] = new GridCell(p, size, board.getValue(p), 
                    flags), 0);
        }
        int[] dotCoordinates = Board.starPoints(size);

        for (int i = 0; i < dotCoordinates.length; i++) {
            for (int j = 0; j < dotCoordinates.length; j++) {
                // Every pairing of the star coordinates is marked, so three coordinates give nine
                // star points.
                cells[dotCoordinates[i]][dotCoordinates[j]].addDecoration(17);
            }
        }
        // Stays disabled until a controller is set and accepts a pass.
        passButton.setEnabled(false);
    }
    
    public Board getBoard() {
        return board;
    }
    
    public void setBoard(Board board) {
        // The old board must stop notifying this panel before the reference is replaced.
        if (this.board != null) {
            this.board.removeListener(boardListener);
        }
        this.board = board;
        if (board != null) {
            if (board.size != cells.length) {
                throw new IllegalArgumentException("Cannot change board size");
            }
            // When the panel is not displayable, syncing and listener registration wait for
            // addNotify, which calls syncCells.
            if (isDisplayable()) {
                syncCells();
            }
        }
        if (controller != null) {
            controller.setBoard(board);
        }
    }
    
    public void clearCells() {
        int bordSize = cells.length;

        for (int x = 0; x < bordSize; x++) {
            for (int y = 0; y < bordSize; y++) {
                cells[x][y].clear();
            }
        }
    }
    
    public int getCellValue(BoardPoint p) {
        return cells[p.x][p.y].getValue();
    }

    public String getCellLabel(BoardPoint p) {
        return cells[p.x][p.y].getLabel();
    }
    
    public GridCell getCell(BoardPoint p) {
        return cells[p.x][p.y];
    }
    
    public void setCellValue(BoardPoint p, int value) {
        // PASS has no cell, so it is ignored here.
        if (p != BoardPoint.PASS) {
            cells[p.x][p.y].setValue(value);
        }
    }
    
    public final void setCellFlag(BoardPoint p, int flags) {
        if (p != BoardPoint.PASS) {
            cells[p.x][p.y].clearFlag(flags);
        }
    }
    
    public void setCellLabel(BoardPoint p, String label) {
        cells[p.x][p.y].setLabel(label);
    }
    
    public void setController(AbstractFilter controller) {
        this.controller = controller;
        for (int x = 0; x < cells.length; x++) {
            for (int y = 0; y < cells.length; y++) {
                cells[x][y].setController(controller);
            }
        }
        updatePassButton();
    }
    
    public void paint(Graphics g) {
        if (boardArt != null) {
            // The art is drawn before super.paint so the cells paint over it.
            g.drawImage(boardArt.image, offsetX, offsetY, null);
        }
        super.paint(g);
    }
    
    public void addLayoutComponent(String name, Component comp) { }

    public void layoutContainer(Container target) {
        Dimension size = getSize();
        Insets insets = getInsets();
        int availableWidth = size.width - (insets.left + insets.right);
        int availableHeight = size.height - (insets.top + insets.bottom);

        // The board stays square, using the smaller of the free width and height, and is centred
        // in the other direction. Example: 500 × 400 free pixels give a side of 400, offsetX 50
        // and offsetY 0.
        if (availableWidth > availableHeight) {
            cellSize = availableHeight;
        } else {
            cellSize = availableWidth;
        }
        offsetX = (availableWidth - cellSize) / 2;
        offsetY = (availableHeight - cellSize) / 2;
        // The art is rendered again only when the side changes, not on every layout.
        if (boardArt == null || boardArt.size != cellSize) {
            boardArt = createBoardArt(cellSize);
        }
        // A side of zero or less gives no art, and the cells keep their old bounds.
        if (boardArt == null) {
            return;
        }
        if (boardArt.pitch != cellPitch) {
            cellPitch = boardArt.pitch;
        }
        // Each cell is larger than the pitch by Piece.overlap so stones can overlap their
        // neighbours; pitch 20 with overlap 0.25 gives 25 pixels.
        int cellExtent = (int)Math.ceil(cellPitch * (1.0 + Piece.overlap));
        for (int x = 0; x < cells.length; x++) {
            for (int y = 0; y < cells.length; y++) {
                cells[x][y].setBounds(offsetX + boardArt.margin + x *
                        cellPitch,
                        offsetY + boardArt.margin + y *
                        cellPitch,
                        cellExtent, cellExtent);
            }
        }
    }
    
    public Dimension minimumLayoutSize(Container target) {
        Insets insets = getInsets();
        // The first cell's size stands for all cells: it is multiplied by the grid count, then
        // both margins and the insets are added.
        Dimension size = cells[0][0].getMinimumSize();
        int margin = 2 * BoardArt.marginFor(cells.length);

        size.width = size.width * cells.length + insets.left + insets.right 
                + margin;
        size.height = size.height * cells.length + insets.top + insets.bottom 
                + margin;
        return size;
    }
    
    public Dimension preferredLayoutSize(Container target) {
        Insets insets = getInsets();
        Dimension size = cells[0][0].getPreferredSize();
        int margin = 2 * BoardArt.marginFor(cells.length);

        size.width = size.width * cells.length + insets.left + insets.right 
                + margin;
        size.height = size.height * cells.length + insets.top + insets.bottom 
                + margin;
        return size;
    }
    
    public void removeLayoutComponent(Component comp) { }
    
    private BoardArt createBoardArt(int size) {
        // Both boolean preferences default to true; they are the ones read by isHintsShown and
        // isMarksShown.
        return size > 0 ? BoardArt.create(this, size, cells.length, Prefs.getBoolean("U&Z{<m;*", true), Prefs.getBoolean("d][N'B&\"", true)) : 
                null;
    }
    
    /**
     * Mirrors addNotify, so a panel taken off the screen keeps no listeners on the board or the
     * preferences.
     */
    public void removeNotify() {
        if (board != null) {
            board.removeListener(boardListener);
        }
        Prefs.removeListener("U&Z{<m;*", prefListener);
        Prefs.removeListener("d][N'B&\"", prefListener);
        Prefs.removeListener(GridCell.SHOW_LABELS_KEY, prefListener);
        super.removeNotify();
    }
    
    public void addNotify() {
        // Brings the cells up to date and registers the board listener before the panel is shown.
        syncCells();
        Prefs.addListener("U&Z{<m;*", prefListener);
        Prefs.addListener("d][N'B&\"", prefListener);
        Prefs.addListener(GridCell.SHOW_LABELS_KEY, prefListener);
        super.addNotify();
    }
    
    /**
     * Copies every point's value into its cell and adds the board listener; refresh does the same
     * copy without adding the listener.
     */
    public void syncCells() {
        if (board != null) {
            board.addListener(boardListener);
            Iterator it = board.points();

            while (it.hasNext()) {
                BoardPoint p = (BoardPoint)it.next();

                cells[p.x][p.y].setBoardValue(board.getValue(p));
            }
        }
    }
    
    public static void setHintsShown(boolean newValue) {
        Prefs.setBoolean("U&Z{<m;*", newValue);
    }
    
    public static void setMarksShown(boolean newValue) {
        Prefs.setBoolean("d][N'B&\"", newValue);
    }

    public static final boolean isHintsShown() {
        return Prefs.getBoolean("U&Z{<m;*", true);
    }
    
    public static final boolean isMarksShown() {
        return Prefs.getBoolean("d][N'B&\"", true);
    }
    
    public static final boolean isLabelsShown() {
        return Prefs.getBoolean(GridCell.SHOW_LABELS_KEY, true);
    }
    
    public static final void setLabelsShown(boolean newValue) {
        Prefs.setBoolean(GridCell.SHOW_LABELS_KEY, newValue);
    }

    public void actionPerformed(ActionEvent e) {
        // Only the pass button triggers this, and it is enabled only while controller is set.
        controller.move(BoardPoint.PASS, 0, false);
    }
    
    public void updatePassButton() {
        // Any check result other than 2 for a pass enables the button; the button also follows the
        // panel's own enabled state.
        passButton.setEnabled(controller != null && isEnabled() && controller.check(
                BoardPoint.PASS, 0, false) != 2);
    }
    
    public final AbstractFilter getController() {
        return controller;
    }

    /** The pass button under the name the game window uses. */
    public final JButton modeButton = passButton;

    /** The flag bits of a cell. */
    public int getFlags(BoardPoint p) {
        return getCellValue(p);
    }

    /** Reads the stones from the board again and updates the pass button. */
    public void refresh() {
        if (board != null) {
            Iterator it = board.points();
            while (it.hasNext()) {
                BoardPoint p = (BoardPoint)it.next();
                cells[p.x][p.y].setBoardValue(board.getValue(p));
            }
        }
        updatePassButton();
    }
    
    public boolean isFocusTraversable() {
        return false;
    }
    
    public boolean isManagingFocus() {
        return true;
    }
    
    public void installKeyBinding() {
        // Ctrl+L anywhere in the focused window toggles the hint preference, and prefListener then
        // rebuilds the art. The action key reuses the preference key string.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke
                .getKeyStroke(KeyEvent.VK_L,
                InputEvent.CTRL_MASK), "U&Z{<m;*");
        getActionMap().put("U&Z{<m;*", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                setHintsShown(!isHintsShown());
            }
        });
    }
    
    private void onPreferenceChanged(String property) {
        // Labels are drawn by the cells, so a repaint is enough; the other keys change the
        // rendered art.
        if (property.equals(GridCell.SHOW_LABELS_KEY)) {
            repaint();
        } else if (boardArt != null) {
            boardArt = createBoardArt(boardArt.size);
            // Layout must run again because the rebuilt art may have a different pitch or margin.
            layoutContainer(this);
            for (int x = 0; x < cells.length; x++) {
                for (int y = 0; y < cells.length; y++) {
                    cells[x][y].refresh();
                }
            }
            repaint();
        }
    }
    
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Cells follow the panel, and the pass button is rechecked because it depends on
        // isEnabled.
        for (int x = 0; x < cells.length; x++) {
            for (int y = 0; y < cells.length; y++) {
                cells[x][y].setEnabled(enabled);
            }
        }
        updatePassButton();
    }
    
    public BoardArt getBoardArt() {
        return boardArt;
    }
    
    public int getOffsetX() {
        return offsetX;
    }
    
    public int getOffsetY() {
        return offsetY;
    }
    
    /**
     * These static accessors let the anonymous listeners above reach this panel's state.
     */
    public static Board boardOf(BoardPanel instance) {
        return instance.board;
    }
    
    public static GridCell[][] cellsOf(BoardPanel instance) {
        return instance.cells;
    }
    
    public static void notifyPreferenceChanged(BoardPanel instance, String property) {
        instance.onPreferenceChanged(property);
    }
}
