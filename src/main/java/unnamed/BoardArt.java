package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * The wooden background of a board of a given pixel size, with the margin and the grid pitch that
 * fit the given number of lines into it.
 */
public class BoardArt
{
    private static final Color WOOD = new Color(0xDC, 0xB3, 0x5C);

    public final Image image;
    /** Pixels from the edge of the image to the first cell. */
    public final int margin;
    /** Pixels from one line to the next. */
    public final int pitch;
    /** Side of the image in pixels. */
    public final int size;

    private BoardArt(int size, int lines)
    {
        this.size = size;
        // Fits the lines inside the smallest margin on both sides. For 400 pixels and 19 lines:
        // (400 - 2 * 4) / 19 = 20.
        int p = (size - 2 * marginFor(lines)) / lines;
        // Kept at 1 or more, so a very small image still gets a positive pitch.
        pitch = p < 1 ? 1 : p;
        // The margin is worked out again so the leftover pixels are split evenly between the two
        // sides: (400 - 20 * 19) / 2 = 10.
        margin = (size - pitch * lines) / 2;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(WOOD);
        g.fillRect(0, 0, size, size);
        g.dispose();
        image = img;
    }

    /**
     * Makes the art for a board of px pixels with the given number of lines. The hints and marks
     * preferences do not change the wood.
     */
    public static BoardArt create(Component owner, int px, int lines, boolean hints,
        boolean marks)
    {
        // The owner, hints and marks arguments are not used.
        return new BoardArt(px, lines);
    }

    /** The smallest margin kept around the cells, in pixels. */
    public static int marginFor(int lines)
    {
        return 4;
    }
}
