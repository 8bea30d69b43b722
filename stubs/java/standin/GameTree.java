/*
 * Part of the stand-in for the online Go server (see StandinServer): the tree of a game or
 * review as the stand-in keeps it (part of the game side).
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A game tree in the client's record form. A record is int node id, byte type, data: 0/1/2 an
 * attribute (add, remove, set or append), 4 short n + n ints (child order), 5 int id, int index (a new
 * child), 6 remove the node, 7 select it, 8/9 short n + n attributes. An attribute is byte type,
 * byte argument, int value, double real, boolean [UTF text], boolean [byte x, byte y], boolean
 * [9 ints of rules].
 */
public class GameTree {
    public static class Node {
        public final int id;
        public Node parent;
        public final List<Node> children = new ArrayList<>();
        public final List<byte[]> attrs = new ArrayList<>();

        Node(int id, Node parent) {
            this.id = id;
            this.parent = parent;
        }
    }

    public final Node root = new Node(0, null);
    public Node current = root;
    private int lastId;
    private final java.util.Map<Integer, Node> nodes = new java.util.HashMap<>();
    /** Records written since the last takeCount. */
    private int count;

    public GameTree() {
        nodes.put(0, root);
    }

    public Node node(int id) {
        return nodes.get(id);
    }

    //### Attributes

    public static byte[] attr(int type, int arg, int value, double real, String text,
            boolean hasPoint, int x, int y, int[] rules) {
        Out o = new Out().b(type).b(arg).i(value);
        o.raw(new Out().l(Double.doubleToLongBits(real)).toBytes());
        o.bool(text != null);
        if (text != null)
            o.utf(text);
        o.bool(hasPoint);
        if (hasPoint)
            o.b(x).b(y);
        o.bool(rules != null);
        if (rules != null)
            for (int r : rules)
                o.i(r);
        return o.toBytes();
    }

    /** A move (B/W) of a color at a point; -1, -1 is a pass. */
    public static byte[] move(int color, int x, int y) {
        return attr(14, color, 0, 0, null, true, x, y, null);
    }

    /** An attribute at a point: 17 setup stone, 22 territory (with the color), 23 dead. */
    public static byte[] point(int type, int arg, int x, int y) {
        return attr(type, arg, 0, 0, null, true, x, y, null);
    }

    public static byte[] text(int type, int arg, String text) {
        return attr(type, arg, 0, 0, text, false, 0, 0, null);
    }

    public static byte[] rules(int[] rules) {
        return attr(0, 0, 0, 0, null, false, 0, 0, rules);
    }

    /** Copies one attribute from a stream. */
    public static byte[] readAttr(DataInputStream in) throws IOException {
        Out o = new Out();
        o.b(in.readByte()).b(in.readByte()).i(in.readInt()).l(in.readLong());
        boolean t = in.readBoolean();
        o.bool(t);
        if (t)
            o.utf(in.readUTF());
        boolean p = in.readBoolean();
        o.bool(p);
        if (p)
            o.b(in.readByte()).b(in.readByte());
        boolean r = in.readBoolean();
        o.bool(r);
        if (r)
            for (int i = 0; i < 9; i++)
                o.i(in.readInt());
        return o.toBytes();
    }

    //### Changes; each returns the record to send

    /** Adds a child of a node (the current one for null) and returns the new node. */
    public Node addChild(Node parent, Out records) {
        return addChild(parent, -1, records);
    }

    /** As addChild, keeping the given id when it is free (-1 takes a new one). */
    public Node addChild(Node parent, int wanted, Out records) {
        if (parent == null)
            parent = current;
        int id = wanted;
        if (id < 0 || nodes.containsKey(id)) {
            id = ++lastId;
            while (nodes.containsKey(id))
                id = ++lastId;
        }
        Node n = new Node(id, parent);
        parent.children.add(n);
        nodes.put(id, n);
        records.i(parent.id).b(5).i(id).i(parent.children.size() - 1);
        count++;
        return n;
    }

    /** Adds an attribute; a node holds one rules attribute, so a new one replaces it (a set record). */
    public void addAttr(Node n, byte[] a, Out records) {
        int type = a[0] == 0 && n.attrs.removeIf(old -> old[0] == 0) ? 2 : 0;
        n.attrs.add(a);
        records.i(n.id).b(type).raw(a);
        count++;
    }

    public boolean removeAttr(Node n, byte[] a, Out records) {
        for (int i = 0; i < n.attrs.size(); i++)
            if (Arrays.equals(n.attrs.get(i), a)) {
                n.attrs.remove(i);
                records.i(n.id).b(1).raw(a);
                count++;
                return true;
            }
        return false;
    }

    public void select(Node n, Out records) {
        current = n;
        records.i(n.id).b(7);
        count++;
    }

    /** Removes a node (not the root); the current node moves to its parent first. */
    public void remove(Node n, Out records) {
        if (isAncestor(n, current))
            select(n.parent, records);
        n.parent.children.remove(n);
        drop(n);
        records.i(n.id).b(6);
        count++;
    }

    private boolean isAncestor(Node a, Node n) {
        for (; n != null; n = n.parent)
            if (n == a)
                return true;
        return false;
    }

    private void drop(Node n) {
        nodes.remove(n.id);
        for (Node c : n.children)
            drop(c);
    }

    /**
     * Applies an editor's records (43/7); id -1 names the current node, and for a new child the
     * node just made.
     */
    public void apply(DataInputStream in, int n, Out out) throws IOException {
        Node made = null;
        for (int i = 0; i < n; i++) {
            int id = in.readInt();
            int type = in.readByte();
            Node node = id == -1 ? (made != null && type != 5 ? made : current) : node(id);
            switch (type) {
            case 0:
            case 2: {
                byte[] a = readAttr(in);
                if (node == null)
                    break;
                addAttr(node, a, out);
                break;
            }
            case 1: {
                byte[] a = readAttr(in);
                if (node != null)
                    removeAttr(node, a, out);
                break;
            }
            case 4: {
                int k = in.readShort();
                for (int j = 0; j < k; j++)
                    in.readInt();
                break;
            }
            case 5: {
                int wanted = in.readInt();
                in.readInt();
                if (node != null)
                    made = addChild(node, wanted, out);
                break;
            }
            case 6:
                if (node != null && node != root)
                    remove(node, out);
                break;
            case 7:
                if (node != null)
                    select(node, out);
                break;
            case 8:
            case 9: {
                int k = in.readShort();
                for (int j = 0; j < k; j++) {
                    byte[] a = readAttr(in);
                    if (node == null)
                        continue;
                    if (type == 8)
                        addAttr(node, a, out);
                    else
                        removeAttr(node, a, out);
                }
                break;
            }
            default:
                break;
            }
        }
    }

    /** The number of records written since the last call. */
    public int takeCount() {
        int n = count;
        count = 0;
        return n;
    }

    /** The whole tree as records (node creation, attributes, then the selection). */
    public int writeAll(Out o) {
        int[] n = { 0 };
        writeNode(root, o, n);
        o.i(current.id).b(7);
        return n[0] + 1;
    }

    private void writeNode(Node node, Out o, int[] n) {
        if (node.parent != null) {
            o.i(node.parent.id).b(5).i(node.id).i(node.parent.children.indexOf(node));
            n[0]++;
        }
        for (byte[] a : node.attrs) {
            o.i(node.id).b(0).raw(a);
            n[0]++;
        }
        for (Node c : node.children)
            writeNode(c, o, n);
    }
}
