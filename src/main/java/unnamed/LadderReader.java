/*
 * Records points, each with a kind code, position, side and serial, in a shared static registry.
 * init must run first: it resets the serial counter and prefix and creates the registry, which is
 * null until then. The constructor takes the next serial. read stores the placement, fills the
 * size and layout fields from the kind through configure, and registers the instance. report
 * prints every registered entry in registration order.
 */
package unnamed;

import java.awt.Point;
import java.util.Vector;

public class LadderReader {
    public int kind;

    public float scaleX, scaleY;

    public Point position;

    public int number;

    /**
     * Taken from counter at construction, so instances are numbered 0, 1, 2 in creation order;
     * after init the numbering restarts at 0.
     */
    public int serial;

    public int width;
    public int height;
    public int margin;
    public int layout;

    /**
     * Indexed by serial + 1: serial 0 prints as "a", serial 6 as "g", and serial 7 or more falls
     * back to "?".
     */
    public static String[] labels = new String[] {
        "?", "a", "b", "c", "d", "e", "f", "g"
    };

    public static int counter = 0;

    public static String prefix;

    /** The owner. */
    private GoEngine owner;

    public static Vector instances;

    public static void init() {
        counter = 0;
        instances = new Vector(50);
        prefix = "(";
    }

    /**
     * Prints every registered point as its label, position, kind and side; turn is the side to
     * move.
     */
    public static void report(int turn) {
        // The header is prefix, the side's name and a closing parenthesis, so after init it reads
        // as the name in parentheses.
        System.out.println(prefix + GoEngine.COLOR_NAMES[turn] + ")");
        for (int i = 0; i < instances.size(); i++) {
            LadderReader r = (LadderReader) instances.elementAt(i);
            String label = r.serial + 1 < labels.length ? labels[r.serial + 1] : labels[0];
            System.out.println(label + " [" + r.position.x + " " + r.position.y + "] kind="
                    + r.kind + " side=" + r.number);
        }
    }

    /**
     * Registers the point with its kind; the serial number then names it.
     */
    public void read(Point position, int kind) {
        setPlacement(position, kind);
        configure();
        // Registration is not checked for duplicates; reading one instance twice lists it twice.
        instances.addElement(this);
    }

    /**
     * Returns 0 whatever the kind.
     */
    public static int getDefaultCode(int kind) {
        return 0;
    }

    public void setPlacement(Point position, int kind) {
        this.position = position;
        this.kind = kind;
    }
    
    public int configure() {
        // Kinds not listed leave width, height, margin and layout as they were, and 15005 sets
        // only the two scales; the serial is returned in every case.
        switch (kind) {
        case 10001:
            width = 256;
            height = 128;
            margin = 128;
            layout = 1;
            break;
            
        case 10002:
            width = 512;
            height = 320;
            margin = 192;
            layout = 1;
            break;
                
        case 10003:
            width = 768;
            height = 544;
            margin = 224;
            layout = 1;
            break;
            
        case 10004:
            width = 1024;
            height = 784;
            margin = 240;
            layout = 1;
            break;
            
        case 10006:
            width = 512;
            height = 256;
            margin = 256;
            layout = 3;
            break;
                    
        case 10007:
            width = 1024;
            height = 512;
            layout = 2;
            margin = 512;
            break;
                    
        case 10021:
            width = 768;
            height = 512;
            margin = 256;
            layout = 5;
            break;
                    
        case 10022:
            width = 1024;
            height = 768;
            margin = 256;
            layout = 6;
            break;
                    
        case 10023:
            width = 1280;
            height = 1024;
            margin = 256;
            layout = 7;
            break;
                    
        case 10024:
            width = 1536;
            height = 1280;
            margin = 256;
            layout = 8;
            break;
                    
        case 15001:
            width = 0;
            height = 0;
            margin = 85;
            layout = 13;
            break;
                    
        case 15002:
            width = 0;
            height = 128;
            margin = 128;
            layout = 1;
            break;
                    
        case 15003:
            width = 0;
            height = 128;
            margin = 160;
            layout = 15;
            break;
                    
        case 15004:
            width = 0;
            height = 0;
            margin = 256;
            layout = 10;
            break;
                    
        case 15005:
            scaleX = .5f;
            scaleY = .5f;
            break;
        }
        return serial;
    }

    public LadderReader(GoEngine owner, int number) {
        this.owner = owner;
        this.number = number;
        // Postincrement hands out the current counter value, so the first object after init gets
        // serial 0.
        serial = counter++;
    }
}
