package unnamed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

import org.garbefen.go.Rules;

/**
 * Reads a line-oriented, keyword-per-line game record into an EditorHost: root properties first,
 * then move nodes with comments and nested variations.
 */
public class SgfParser {
    // Maps each lower-case keyword to its numeric id.
    private static HashMap propertyIds;

    static {
        propertyIds = new HashMap();
        StringTokenizer stringtokenizer = new StringTokenizer(" " +
                "event 0 " +
                "analysis 1 " +
                "black 2 " +
                "date 3 " +
                "handicap 4 " +
                "komi 5 " +
                "place 6 " +
                "recorder 7 " +
                "result 8 " +
                "rules 9 " +
                "source 10 " +
                "timelimit 11 " +
                "white 12 " +
                "b 13 " +
                "boardsize 14 " +
                "com 15 " +
                "diagram 16 " +
                "endcom 17 " +
                "enduser 18 " +
                "endvar 19 " +
                "hide 20 " +
                "mark 21 " +
                "prisoner 22 " +
                "remark 23 " +
                "setup 24 " +
                "unmark 25 " +
                "user 26 " +
                "var 27 " +
                "w 28");
        String s;
        // Tokens alternate keyword and id, so each pass takes two tokens; the leading space in the
        // table string only pads the first token.
        for(; stringtokenizer.hasMoreTokens(); propertyIds.put(s, new Integer(Integer.parseInt(stringtokenizer.nextToken()))))
            s = stringtokenizer.nextToken();
    }

    /**
     * One line of input: the raw text, the id of its leading keyword (29 if unknown,
     * -1 at end of input), the text after the keyword and a tokenizer over the line.
     */
    private static class Line {
        public final String text;
        public final int id;
        public final String value;
        public final StringTokenizer tokens;

        // Blank lines are skipped unless keepBlankLines is set.
        Line(InputStream stream, boolean keepBlankLines) throws IOException {
            done:
            {
                String s;
                do {
                    StringBuffer stringbuffer = new StringBuffer();
                    do {
                        // Reads bytes, not characters: newline ends the line, tab becomes a space,
                        // carriage returns and other bytes outside printable ASCII are dropped.
                        int i = stream.read();
                        if(i == -1) {
                            // End of input with nothing read gives the id -1 sentinel; a final
                            // line without a newline is still returned as a normal line.
                            if(stringbuffer.length() == 0) {
                                text = null;
                                id = -1;
                                value = null;
                                tokens = null;
                                break done;
                            }
                            break;
                        }
                        if(i == 10)
                            break;
                        if(i == 9)
                            stringbuffer.append(' ');
                        else
                        if(i >= 32 && i <= 126)
                            stringbuffer.append((char)i);
                    } while(true);
                    s = stringbuffer.toString().trim();
                } while(!keepBlankLines && s.length() == 0);
                text = s;
                tokens = new StringTokenizer(text);
                Integer integer;
                String s1;
                if(tokens.hasMoreTokens()) {
                    s1 = tokens.nextToken().toLowerCase(Locale.US);
                    integer = (Integer) getPropertyIds().get(s1);
                } else {
                    s1 = "";
                    integer = null;
                }
                // An unknown or missing keyword yields id 29 and keeps the whole line as its
                // value, so free text such as comment bodies stays intact.
                if(integer == null) {
                    id = 29;
                    value = text;
                } else {
                    id = integer.intValue();
                    // Strips the keyword by its length in the original text; lower-casing under
                    // Locale.US keeps ASCII keyword lengths unchanged.
                    value = text.substring(s1.length()).trim();
                }
            }
        }
    }

    public static EditorHost parseFile(File file) throws IOException {
        BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));
        try {
            EditorHost editorhost = new EditorHost();
            Line line = parseRootProperties(editorhost, inputStream);
            // The board size is read once after the root properties, so a boardsize line must appear
            // before the first move to affect coordinates.
            int boardSize = editorhost.root.getProp(0).getRules().getSize();
            do {
                // Stops at end of input or at a second event line, so only the first game in a file is
                // read.
                if(line.id == -1 || line.id == 0)
                    break;
                line = parseSequence(editorhost, line, inputStream, boardSize);
            } while(true);
            return editorhost;
        } finally {
            inputStream.close();
        }
    }

    private static Line parseRootProperties(EditorHost editorhost, InputStream stream) throws IOException {
        Rules rules = new Rules(19);
        editorhost.addProp(new Attribute(0, rules));
        Line line = new Line(stream, false);
        // Skip leading remarks and the event line.
        for(; line.id == 23; line = new Line(stream, false))
            ;
        if(line.id == 0)
            line = new Line(stream, false);
        do {
            switch(line.id) {
                case 1:
                    editorhost.addProp(new Attribute(12, line.value));
                    break;

                case 2:
                    editorhost.addProp(new Attribute(2, 0, line.value));
                    break;

                case 3:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    break;

                case 4:
                    // A non-numeric handicap, komi or boardsize value throws NumberFormatException
                    // and aborts the parse.
                    rules.setHandicap(Integer.parseInt(line.value));
                    break;

                case 5:
                    rules.setKomi(Float.parseFloat(line.value));
                    break;

                case 6:
                    editorhost.addProp(new Attribute(9, line.value));
                    break;

                case 12:
                    editorhost.addProp(new Attribute(2, 1, line.value));
                    break;

                case 14:
                    rules.setSize(Integer.parseInt(line.value));
                    break;

                case 15:
                    // The line returned by parseComment is discarded; the next read starts after
                    // the endcom or end of input.
                    parseComment(editorhost, line, stream);
                    break;

                default:
                    // The first line that is not a root property is handed back to become the
                    // start of the first sequence.
                    return line;
            }
            line = new Line(stream, false);
        } while(true);
    }

    private static Line parseSequence(EditorHost editorhost, Line line, InputStream inputstream, int i) throws IOException {
        editorhost.addNode();
        do {
            if(line.id != 23)
                break;
            // Remarks before a move are stored as comment text on the new node, each kept on its
            // own line.
            editorhost.appendProp(new Attribute(24, line.value + '\n'), true);
            line = new Line(inputstream, false);
        } while(true);
        boolean diagram = false;
        switch(line.id) {
            case 13:
                addMove(0, editorhost, line.tokens, i);
                break;

            case 28:
                addMove(1, editorhost, line.tokens, i);
                break;

            case 16:
                diagram = true;
                break;

            case 24:
                break;

            default:
                // A line that cannot start a node is skipped; the node added above stays empty.
                return new Line(inputstream, false);
        }
        do {
            Line line2;
            do {
                line2 = new Line(inputstream, false);
                switch(line2.id) {
                    case 15:
                        parseComment(editorhost, line2, inputstream);
                        break;

                    case 22:
                        break;

                    case 26:
                        parseUserData(editorhost, line2, inputstream);
                        break;

                    case 27:
                        // A variation branches from the parent of the current node.
                        GameNode gamenode = editorhost.getCurrentNode();
                        // Children are added under the parent so the variation becomes a sibling
                        // of the current node; the current node is restored afterwards so the main
                        // line continues from it.
                        editorhost.setCurrentNode(gamenode.parent);
                        Line line4 = new Line(inputstream, false);
                        // Each parseSequence call adds one node and returns the line that starts
                        // the next, until endvar or end of input.
                        for(; line4.id != -1 && line4.id != 19; line4 = parseSequence(editorhost, line4, inputstream, i))
                            ;
                        editorhost.setCurrentNode(gamenode);
                        break;

                    case -1:
                    case 19:
                        return line2;

                    case 17:
                    case 18:
                    case 20:
                    case 21:
                    case 23:
                    case 25:
                    default:
                        // Keywords with no meaning inside a node, including remark and mark, abort
                        // the parse.
                        throw new RuntimeException();

                    case 13:
                    case 16:
                    case 24:
                    case 28:
                        // A move, diagram or setup line ends this node and starts the next one.
                        return line2;
                }
            } while(true);
        } while(true);
    }

    private static void addMove(int i, EditorHost editorhost, StringTokenizer stringtokenizer, int j) {
        // The colour keyword was taken by Line; the next token is the coordinate, and a missing
        // one throws NoSuchElementException.
        BoardPoint point = parsePoint(stringtokenizer.nextToken(), j);
        editorhost.addProp(new Attribute(14, i, point));
    }

    private static BoardPoint parsePoint(String s, int i) {
        s = s.toLowerCase(Locale.US);
        if(s.equals("pass"))
            return BoardPoint.PASS;
        // Example: "k10" gives column 10, reduced to 9 because 'i' is skipped.
        int j = s.charAt(0) - 97;
        // Column letters skip 'i'.
        if(j > 8)
            j--;
        // Rows count from the bottom, so on a 19 board row 19 maps to y 0 and row 1 to y 18.
        i -= Integer.parseInt(s.substring(1));
        return BoardPoint.get(j, i);
    }

    private static Line parseComment(EditorHost editorhost, Line line, InputStream inputstream) throws IOException {
        if(line.value.length() > 0)
            editorhost.appendProp(new Attribute(24, line.value + '\n'), true);
        Line line1 = line;
        do {
            line1 = new Line(inputstream, true);
            // Lines are read raw with blanks kept; the endcom line itself is consumed and not
            // stored.
            if(line1.id == -1 || line1.id == 17)
                break;
            editorhost.appendProp(new Attribute(24, line1.text + '\n'), true);
        } while(true);
        return line1;
    }

    /**
     * The opening user line's own value is not stored, unlike a comment's first line; the body up
     * to enduser is appended as comment text.
     */
    private static Line parseUserData(EditorHost editorhost, Line line, InputStream inputstream) throws IOException {
        Line line1 = line;
        do {
            line1 = new Line(inputstream, true);
            if(line1.id == -1 || line1.id == 18)
                break;
            editorhost.appendProp(new Attribute(24, line1.text + '\n'), true);
        } while(true);
        return line1;
    }

    public static HashMap getPropertyIds() {
        return propertyIds;
    }

}
