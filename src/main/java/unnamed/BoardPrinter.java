/*
 * Prints the board of the editor's game tree on a single page. print sizes a square board to the
 * imageable area and builds a board panel filled from the tree, then drawBoard paints it cell by
 * cell. The Pageable methods report that one page with a default PageFormat.
 */
package unnamed;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

public class BoardPrinter implements Printable, Pageable {
    private final EditorHost tree;

    public BoardPrinter(EditorHost tree) {
        this.tree = tree;
    }

    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        if (pageIndex != 0)
            return NO_SUCH_PAGE;

        // The board is square, so it takes the smaller imageable side; a 468 by 648 area gives
        // 468.
        double size = pageFormat.getImageableWidth();
        if (pageFormat.getImageableHeight() < size)
            size = pageFormat.getImageableHeight();

        Graphics2D g2 = (Graphics2D)g;
        g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

        // The board takes the rules of the tree's root. The BoardUpdater is built only for its
        // effect on boardPanel; the instance is not kept.
        Board board = new Board(tree.root.getAttribute(0).getRules());
        BoardPanel boardPanel = new BoardPanel(board);
        new BoardUpdater(boardPanel, tree, false, null, null);
        drawBoard(g2, boardPanel, size);
        return PAGE_EXISTS;
    }

    public static void drawBoard(Graphics2D g2, BoardPanel boardPanel, double size) {
        boardPanel.syncCells();
        int bsize = boardPanel.getBoard().size;
        // Cell size and font size follow the board size: 468 points over 19 lines gives about 24.6
        // per cell and a font of about 12.3.
        double csize = size / bsize;
        g2.setFont(new Font("SansSerif", Font.PLAIN, 1)
                .deriveFont((float)(csize * 0.5)));
        StoneRenderer painter = new StoneRenderer(csize);
        for (int row = 0 ; row < bsize ; ++row) {
            for (int col = 0 ; col < bsize ; ++col) {
                // Each cell draws on its own translated copy of the graphics, disposed afterwards,
                // so offsets never pile up across cells.
                Graphics2D g3 = (Graphics2D)g2.create();
                g3.translate(col * csize, row * csize);
                Cell cell = boardPanel.getCell(BoardPoint.get(col, row));
                // The empty-point background is skipped only for color 2 with flag bit 2 set.
                if (cell.getColor() != 2 || (cell.getFlags()
                        & 2) == 0)
                    painter.paintEmpty(g3, cell.model, bsize);
                // Flag bits 0x601 are cleared before the stone is painted.
                painter.paintCell(g3, cell.getColor(),
                        cell.getFlags() & ~0x601,
                        StoneRenderer.markerFor(0), cell.getText(), 0);
                g3.dispose();
            }
        }
    }

    public int getNumberOfPages() {
        return 1;
    }

    public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
        if (pageIndex != 0)
            throw new IndexOutOfBoundsException();
        return this;
    }

    public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
        if (pageIndex != 0)
            throw new IndexOutOfBoundsException();
        return new PageFormat();
    }
}
