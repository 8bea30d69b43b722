/*
 * Reads a line-based game record, one keyword and its value per line, into an EditorHost tree.
 * Line reads one line and maps its first word to a numeric id through the static keyword table.
 * parseFile lets parseRootProperties handle the header, which fills a Rules object and root
 * attributes, then calls parseSequence once per node until end of input or another event line.
 * Each parse step works on a look-ahead line and returns the first line it did not use, so the
 * caller decides what that line starts. Comments, user data and nested variations are attached to
 * the node that is current.
 */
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

public class SgfParser {
    // Maps each lower-case keyword to its numeric id.
    private static HashMap propertyIds;

    static {
        propertyIds = new HashMap();
        // The string alternates keyword and id, giving ids 0 to 28.
        StringTokenizer tokens = new StringTokenizer(" " +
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
        String keyword;
        // The keyword is read in the loop body and its id in the update clause, so each pass takes
        // one pair; a repeated keyword would keep its last id.
        for(; tokens.hasMoreTokens(); propertyIds.put(keyword, new Integer(Integer.parseInt(tokens.nextToken()))))
            keyword = tokens.nextToken();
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
            // The labelled block lets the end-of-input case leave early once every final field has
            // been set.
            done:
            {
                String line;
                do {
                    StringBuffer buffer = new StringBuffer();
                    do {
                        int c = stream.read();
                        // Only an empty buffer at end of input gives id -1; a last line with no
                        // trailing newline is still returned as text.
                        if(c == -1) {
                            if(buffer.length() == 0) {
                                text = null;
                                id = -1;
                                value = null;
                                tokens = null;
                                break done;
                            }
                            break;
                        }
                        if(c == '\n')
                            break;
                        // Tabs become spaces so the tokenizer splits on them; other control bytes,
                        // including a carriage return, and bytes above 126 are dropped.
                        if(c == '\t')
                            buffer.append(' ');
                        else
                        if(c >= 32 && c <= 126)
                            buffer.append((char)c);
                    } while(true);
                    line = buffer.toString().trim();
                } while(!keepBlankLines && line.length() == 0);
                text = line;
                tokens = new StringTokenizer(text);
                Integer keywordId;
                String keyword;
                if(tokens.hasMoreTokens()) {
                    // Locale.US lower-casing keeps these printable ASCII words the same length, so
                    // the substring below cuts right after the keyword; "Komi 6.5" gives id 5 and
                    // value "6.5".
                    keyword = tokens.nextToken().toLowerCase(Locale.US);
                    keywordId = (Integer) getPropertyIds().get(keyword);
                } else {
                    keyword = "";
                    keywordId = null;
                }
                // An empty line, which only occurs with keepBlankLines, is treated like an unknown
                // keyword.
                if(keywordId == null) {
                    id = 29;
                    value = text;
                } else {
                    id = keywordId.intValue();
                    value = text.substring(keyword.length()).trim();
                }
            }
        }
    }

    public static EditorHost parseFile(File file) throws IOException {
        BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));
        try {
            EditorHost tree = new EditorHost();
            Line line = parseRootProperties(tree, inputStream);
            // The size is read after the header so that a boardsize line takes effect; without one
            // it stays 19, and every move coordinate is converted with it.
            int boardSize = tree.root.getAttribute(0).getRules().getSize();
            do {
                // An event line after the moves ends parsing, so input past it is not read.
                if(line.id == -1 || line.id == 0)
                    break;
                line = parseSequence(tree, line, inputStream, boardSize);
            } while(true);
            return tree;
        } finally {
            inputStream.close();
        }
    }

    private static Line parseRootProperties(EditorHost tree, InputStream stream) throws IOException {
        // The rules are attached to the root first and then changed by handicap, komi and
        // boardsize lines.
        Rules rules = new Rules(19);
        tree.addProp(new Attribute(0, rules));
        Line line = new Line(stream, false);
        // Skip leading remarks and the event line.
        for(; line.id == 23; line = new Line(stream, false))
            ;
        if(line.id == 0)
            line = new Line(stream, false);
        do {
            // Dropped keywords are read and ignored; any id not listed, including a move line,
            // ends the header and is handed to parseSequence. A non-numeric handicap, komi or size
            // throws NumberFormatException.
            switch(line.id) {
                case 1:
                    tree.addProp(new Attribute(12, line.value));
                    break;

                case 2:
                    tree.addProp(new Attribute(2, 0, line.value));
                    break;

                case 3:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    break;

                case 4:
                    rules.setHandicap(Integer.parseInt(line.value));
                    break;

                case 5:
                    rules.setKomi(Float.parseFloat(line.value));
                    break;

                case 6:
                    tree.addProp(new Attribute(9, line.value));
                    break;

                case 12:
                    tree.addProp(new Attribute(2, 1, line.value));
                    break;

                case 14:
                    rules.setSize(Integer.parseInt(line.value));
                    break;

                case 15:
                    // The end-of-comment line returned here is discarded and a fresh line is read
                    // next.
                    parseComment(tree, line, stream);
                    break;

                default:
                    return line;
            }
            line = new Line(stream, false);
        } while(true);
    }

    private static Line parseSequence(EditorHost tree, Line line, InputStream stream, int boardSize) throws IOException {
        // Exactly one node is appended per call, even when the opening line cannot start one.
        tree.appendNode();
        do {
            // Remarks before the opening line become comment text of the new node.
            if(line.id != 23)
                break;
            tree.applyAttribute(new Attribute(24, line.value + '\n'), true);
            line = new Line(stream, false);
        } while(true);
        boolean diagram = false;
        // A node opens with a black or white move, a diagram or a setup line; only a move adds an
        // attribute here.
        switch(line.id) {
            case 13:
                addMove(0, tree, line.tokens, boardSize);
                break;

            case 28:
                addMove(1, tree, line.tokens, boardSize);
                break;

            case 16:
                diagram = true;
                break;

            case 24:
                break;

            default:
                // A line that cannot start a node is skipped; the node added above stays empty.
                return new Line(stream, false);
        }
        do {
            Line next;
            do {
                next = new Line(stream, false);
                // Following lines belong to this node until another opening keyword, endvar or end
                // of input, which is returned to the caller.
                switch(next.id) {
                    case 15:
                        parseComment(tree, next, stream);
                        break;

                    case 22:
                        break;

                    case 26:
                        parseUserData(tree, next, stream);
                        break;

                    case 27:
                        // A variation branches from the parent of the current node.
                        GameNode current = tree.getCurrent();
                        tree.setCurrent(current.parent);
                        Line varLine = new Line(stream, false);
                        for(; varLine.id != -1 && varLine.id != 19; varLine = parseSequence(tree, varLine, stream, boardSize))
                            ;
                        tree.setCurrent(current);
                        break;

                    case -1:
                    case 19:
                        return next;

                    case 17:
                    case 18:
                    case 20:
                    case 21:
                    case 23:
                    case 25:
                    default:
                        // Any other keyword, including unknown text, a remark or a header keyword,
                        // stops parsing with an unchecked exception.
                        throw new RuntimeException();

                    case 13:
                    case 16:
                    case 24:
                    case 28:
                        return next;
                }
            } while(true);
        } while(true);
    }

    private static void addMove(int color, EditorHost tree, StringTokenizer tokens, int boardSize) {
        // The colour keyword was taken by Line; the next token is the coordinate, and a missing
        // one throws NoSuchElementException.
        BoardPoint point = parsePoint(tokens.nextToken(), boardSize);
        tree.addProp(new Attribute(14, color, point));
    }

    private static BoardPoint parsePoint(String text, int boardSize) {
        text = text.toLowerCase(Locale.US);
        if(text.equals("pass"))
            return BoardPoint.PASS;
        // On a 19 board "d4" gives x 3 and y 19 - 4 = 15, while "k10" gives 10, lowered to 9, and
        // y 9; row 1 maps to the bottom row. A coordinate with no number throws
        // NumberFormatException.
        int x = text.charAt(0) - 'a';
        // Column letters skip 'i'.
        if(x > 8)
            x--;
        boardSize -= Integer.parseInt(text.substring(1));
        return BoardPoint.get(x, boardSize);
    }

    private static Line parseComment(EditorHost tree, Line line, InputStream stream) throws IOException {
        // Text after the keyword is kept only when present; later lines are taken whole, blank
        // ones included, so keywords inside a comment are plain text until an endcom line, which
        // is not added.
        if(line.value.length() > 0)
            tree.applyAttribute(new Attribute(24, line.value + '\n'), true);
        Line next = line;
        do {
            next = new Line(stream, true);
            if(next.id == -1 || next.id == 17)
                break;
            tree.applyAttribute(new Attribute(24, next.text + '\n'), true);
        } while(true);
        return next;
    }

    private static Line parseUserData(EditorHost tree, Line line, InputStream stream) throws IOException {
        Line next = line;
        do {
            // User data is stored under the same attribute id as comments and ends at an enduser
            // line; unlike parseComment, text on the opening line is not kept.
            next = new Line(stream, true);
            if(next.id == -1 || next.id == 18)
                break;
            tree.applyAttribute(new Attribute(24, next.text + '\n'), true);
        } while(true);
        return next;
    }

    /**
     * Returns the shared static table that Line uses for its keyword lookups.
     */
    public static HashMap getPropertyIds() {
        return propertyIds;
    }

}
