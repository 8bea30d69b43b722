package unnamed;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JFrame;

/**
 * A frame whose size after pack comes from a chain of hooks that subclasses may override:
 * getWindowSize, aspectSize, computeSize, getDialogSize and getDefaultSize, the last being the
 * packed size. A frame with a key remembers its size in the preferences under that key.
 */
public class BaseFrame extends JFrame {
    /** The component the frame was opened from, or null. */
    private final Component base;

    public BaseFrame(String title) {
        super(title);
        base = null;
    }

    public BaseFrame(Component base) {
        this.base = base;
    }

    /**
     * Packs, then sets the size the hooks give. The first pack of a frame opened from a
     * component centres it over that component.
     */
    public void pack() {
        // Read before super.pack, which makes the frame displayable. Only the first pack centres
        // it.
        boolean first = !isDisplayable();
        super.pack();
        // Replaces the packed size. getDefaultSize reads getSize, which by now holds the packed
        // size.
        setSize(getWindowSize());
        if (first && base != null)
            setLocationRelativeTo(base);
    }

    /**
     * The size remembered under the key, or aspectSize.
     */
    public Dimension getWindowSize() {
        String key = getKey();
        String saved = key == null ? null : Prefs.get(key, (String) null);
        if (saved != null) {
            // Saved as "width,height". Without a comma, indexOf gives -1, substring throws, and
            // the catch falls back to aspectSize.
            int comma = saved.indexOf(',');
            try {
                return new Dimension(Integer.parseInt(saved.substring(0, comma)),
                    Integer.parseInt(saved.substring(comma + 1)));
            } catch (RuntimeException e) {
                // A damaged value is ignored.
            }
        }
        return aspectSize();
    }

    public Dimension aspectSize() {
        return computeSize();
    }

    public Dimension computeSize() {
        return getDialogSize();
    }

    public Dimension getDialogSize() {
        return getDefaultSize();
    }

    /**
     * The packed size.
     */
    public Dimension getDefaultSize() {
        return getSize();
    }

    /**
     * The preference key under which the frame's size is kept, or null to keep none.
     */
    public String getKey() {
        return null;
    }

    /**
     * Remembers the size under the key, then closes.
     */
    public void dispose() {
        String key = getKey();
        // Only a showing frame stores its size, so a frame closed before it was shown keeps the
        // old value.
        if (key != null && isShowing())
            Prefs.put(key, getWidth() + "," + getHeight());
        super.dispose();
    }
}
