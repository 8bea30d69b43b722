package unnamed;

/**
 * Interface for objects whose bounds can be set.
 */
public interface BoardListener2 {

    /*
     * Set the bounds.
     */
    public void setBounds(int x, int y, int w, int h);
}
