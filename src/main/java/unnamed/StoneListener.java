package unnamed;

/**
 * Hears of each stone the engine sets or removes (color 0) while it traces.
 */
public interface StoneListener {

    /*
     * A stone of the color was set at x, y; the last argument is always 0.
     */
    public void stoneChanged(int x, int y, int color, int unused);
}
