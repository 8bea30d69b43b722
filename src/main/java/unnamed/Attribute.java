package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;

import org.garbefen.go.Rules;

/**
 * One property of a game node: a type (the numbers SgfFile registers, see its table) with an
 * argument (a color or the index of the code within its type), and a value that is an int, a
 * real, a text, a point or the rules. Attributes never change and are equal when type, argument
 * and value are equal; the rules are compared by reference.
 */
public class Attribute {
    /** Types registered by register(int, int). */
    private static final HashMap registered = new HashMap();

    public final int type;
    private final int argument;
    private final int intValue;
    private final double realValue;
    private final String text;
    private final BoardPoint point;
    private final Rules rules;

    /**
     * Public constructors leave the fields they do not take at 0 or null.
     */
    private Attribute(int type, int argument, int intValue, double realValue, String text,
            BoardPoint point, Rules rules) {
        this.type = type;
        this.argument = argument;
        this.intValue = intValue;
        this.realValue = realValue;
        this.text = text;
        this.point = point;
        this.rules = rules;
    }

    /** The rules of the game (type 0); the reference is kept. */
    public Attribute(int type, Rules rules) {
        this(type, 0, 0, 0, null, null, rules);
    }

    public Attribute(int type, String text) {
        this(type, 0, 0, 0, text, null, null);
    }

    public Attribute(int type, int argument, String text) {
        this(type, argument, 0, 0, text, null, null);
    }

    public Attribute(int type, BoardPoint point) {
        this(type, 0, 0, 0, null, point, null);
    }

    public Attribute(int type, int argument, BoardPoint point) {
        this(type, argument, 0, 0, null, point, null);
    }

    /** A label (type 19) at a point. */
    public Attribute(int type, BoardPoint point, String text) {
        this(type, 0, 0, 0, text, point, null);
    }

    /** The argument of types that have one (such as the color of PL), otherwise the value. */
    public Attribute(int type, int value) {
        // For a type with an argument, the value becomes the argument and the int stays 0. new
        // Attribute(2, 1) has argument 1 and int 0.
        this(type, typeHasArgument(type) ? value : 0, typeHasArgument(type) ? 0 : value, 0, null,
            null, null);
    }

    public Attribute(int type, int argument, int value) {
        this(type, argument, value, 0, null, null, null);
    }

    /** A result (type 25): the kind and the score. */
    public Attribute(int type, int kind, double value) {
        this(type, 0, kind, value, null, null, null);
    }

    /** A clock value (type 18): the color, the periods or stones left and the seconds left. */
    public Attribute(int type, int argument, int value, double realValue) {
        this(type, argument, value, realValue, null, null, null);
    }

    /** Whether the type carries an argument (a color, or which of its codes). */
    public static boolean typeHasArgument(int type) {
        switch (type) {
        case 2: case 3: case 10: case 14: case 17: case 18: case 22: case 26:
            return true;
        default:
            return false;
        }
    }

    /**
     * Covers the same types as typeHasArgument.
     */
    public static boolean takesPoint(int type) {
        return typeHasArgument(type);
    }

    public static void register(int type, int flags) {
        registered.put(new Integer(type), new Integer(flags));
    }

    public int getArgument() {
        return argument;
    }

    public int getInt() {
        return intValue;
    }

    public double getDouble() {
        return realValue;
    }

    public String getText() {
        return text;
    }

    public BoardPoint getPoint() {
        return point;
    }

    public Rules getRules() {
        return rules;
    }

    public boolean hasPoint() {
        return point != null;
    }

    public boolean hasArgument() {
        return typeHasArgument(type);
    }

    /** Whether the attribute changes the position: rules, move, removal, setup, clock, turn. */
    public boolean isEffective() {
        switch (type) {
        case 0: case 14: case 16: case 17: case 18: case 26:
            return true;
        default:
            return false;
        }
    }

    /** Whether the attribute is markup drawn at its point. */
    public boolean isActive() {
        switch (type) {
        case 15: case 19: case 20: case 21: case 22: case 23: case 30:
            return true;
        default:
            return false;
        }
    }

    /** Whether the attribute is a clock value, which is not passed on to a live game. */
    public boolean isTransient() {
        return type == 18;
    }

    /**
     * Whether a node can hold this attribute and the other one together: the rules, the game
     * information, the move and the node's texts are one per node (per player where the argument
     * is a color), markup and setup are one per point, and unknown properties only clash when
     * they are equal.
     */
    public boolean clashesWith(Attribute o) {
        // Attributes of different types never clash. Type 29 clashes only with an equal attribute.
        // Other types with a point clash on the same point, except type 14. Types 14 and 26, and
        // types without an argument, clash with any of their type. The rest clash only on the same
        // argument.
        if (type != o.type)
            return false;
        if (type == 29)
            return equals(o);
        if (point != null && type != 14)
            return point.equals(o.point);
        return type == 14 || type == 26 || !typeHasArgument(type) || argument == o.argument;
    }

    /** This attribute with the other's text appended (for type 24 comments and other texts). */
    public Attribute append(Attribute o) {
        // A null text counts as empty, so appending two null texts gives "", which is not equal to
        // an attribute with a null text.
        return new Attribute(type, argument, intValue, realValue,
            (text == null ? "" : text) + (o.text == null ? "" : o.text), point, rules);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Attribute))
            return false;
        Attribute o = (Attribute) obj;
        // The point and the rules must be the same objects to be equal. Double.compare counts NaN
        // equal to NaN and 0.0 unequal to -0.0.
        return type == o.type && argument == o.argument && intValue == o.intValue
            && Double.compare(realValue, o.realValue) == 0 && point == o.point && rules == o.rules
            && (text == null ? o.text == null : text.equals(o.text));
    }

    public int hashCode() {
        // Leaves out the real value and the rules. Equal attributes still hash alike, since those
        // fields only narrow equality.
        return ((type * 31 + argument) * 31 + intValue) * 31 + (point == null ? 0 : point.hashCode())
            + (text == null ? 0 : text.hashCode());
    }

    public String toString() {
        return "Attribute[" + type + "," + argument + "," + intValue + "," + realValue + ","
            + text + "," + point + "]";
    }

    /** Writes the attribute in the form read by read(DataInput). */
    public void write(DataOutput out) throws IOException {
        // Type and argument go out as one byte each, and read sign-extends them. Values outside
        // -128 to 127 come back changed: 200 is read as -56. The point coordinates behave the same
        // way.
        out.writeByte(type);
        out.writeByte(argument);
        out.writeInt(intValue);
        out.writeDouble(realValue);
        out.writeBoolean(text != null);
        if (text != null)
            out.writeUTF(text);
        out.writeBoolean(point != null);
        if (point != null) {
            out.writeByte(point.x);
            out.writeByte(point.y);
        }
        out.writeBoolean(rules != null);
        if (rules != null) {
            // The nine ints must keep the order in which read sets them back. The komi travels as
            // its float bits.
            int[] v = { rules.getRuleSet(), rules.getSize(), rules.getHandicap(),
                Float.floatToIntBits(rules.getKomi()), rules.getTimeSystem(), rules.getMainTime(),
                rules.getOvertime(), rules.getByoYomiPeriods(), rules.getCanadianStones() };
            for (int i = 0; i < v.length; i++)
                out.writeInt(v[i]);
        }
    }

    public static Attribute read(DataInput in) throws IOException {
        int type = in.readByte();
        int argument = in.readByte();
        int intValue = in.readInt();
        double realValue = in.readDouble();
        String text = in.readBoolean() ? in.readUTF() : null;
        BoardPoint point = null;
        if (in.readBoolean()) {
            // The stream holds x before y.
            int x = in.readByte();
            point = BoardPoint.get(x, in.readByte());
        }
        Rules rules = null;
        if (in.readBoolean()) {
            // Every field that write stores is set again, in the order it was written.
            rules = new Rules(19);
            rules.setRuleSet(in.readInt());
            rules.setSize(in.readInt());
            rules.setHandicap(in.readInt());
            rules.setKomi(Float.intBitsToFloat(in.readInt()));
            rules.setTimeSystem(in.readInt());
            rules.setMainTime(in.readInt());
            rules.setOvertime(in.readInt());
            rules.setByoYomiPeriods(in.readInt());
            rules.setCanadianStones(in.readInt());
        }
        return new Attribute(type, argument, intValue, realValue, text, point, rules);
    }
}
