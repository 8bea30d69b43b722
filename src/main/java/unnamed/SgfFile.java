package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.CharConversionException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

import org.garbefen.go.Rules;

/**
 * Reads and writes SGF files. Every property type is a number; the SGF codes
 * of each type are registered in the static block below.
 */
public class SgfFile {
  /**
   * This value comes from the ST property. Only 0 and 1 add variation labels in
   * addCoordinateLabels.
   */
  private int moveNumberMode = 2;
  private static final String[] ruleNames = { "Japanese", "Chinese", "AGA", "NZ" };

  private File file = null;
  private static final HashMap propertyByCode = new HashMap();
  private static final ArrayList propertyTypeCodes = new ArrayList();
  public Rules rules;
  private boolean sizeSet = false;
  private boolean passAllowed = true;
  /**
   * The slots are indexed SZ, RU, TM, HA, KM, OT in the order of the type-0 codes. Slot 0 also
   * records whether the board size has been fixed.
   */
  private final boolean[] rootPropsSeen = new boolean[6];

  private final NumberFormat numberFormat = createScoreFormat();
  public final NumberFormat komiFormat = createKomiFormat();

  public final EditorHost gameTree;

  /* States of the encoding scanner */
  private static final int LOOKING = 0;
  private static final int FOUND_LPAREN = 40; // '('
  private static final int FOUND_SEMICOLON = 59; // ';'
  private static final int LOOK_PROP_VALUE = 91; // '['
  private static final int CHAR_CAP = 65; // 'A'
  private static final int PROP_CAP = 67; // 'C'
  private static final int READING = 88; // 'X'
  private static final int PROP_CHAR = 33; // '!'
  private static final int FOUND_BACKSLASH = 92; // '\\'
  private static final int FOUND_RIGHT_PAREN = 41; // ')'

  /* token types */
  private static final int PROP = 0;
  private static final int VALUE = 1;
  private static final int NEW_BRANCH = 2;
  private static final int SUBTREE = 3;
  private static final int END_SUBTREE = 4;
  private static final int EOF = 5;

  /* Cleared after loading and saving; set again by changeListener. */
  private boolean listening = true;
  private String lastPropName = null;

  private StringBuffer warnings = new StringBuffer();

  private final BoardListener changeListener = new BoardListener() {
    public void onEvent(Event e) {
      // Event types 3 and 7 do not count as changes.
      if(e.type != 3 && e.type != 7)
        setListening(true);
    }
  };

  /**
   * Registers the SGF codes of every property type, numbered from -5 on.
   */
  static {
    // The codes are numbered from -5 in list order, so CA is -5, FF is -1, the rule properties are
    // 0, GN is 1 and so on. Each "-" keeps a number free without registering a code, and codes
    // separated by spaces share one type.
    int param = -5;
    String properties =
      ""
      + "CA"
      + "|ST"
      + "|AP"
      + "|GM"
      + "|FF"
      + "|SZ"
      + " RU"
      + " TM"
      + " HA"
      + " KM"
      + " OT"
      + "|GN"
      + "|PB"
      + " PW"
      + " P?"
      + "|BR"
      + " WR"
      + " ?R"
      + "|DT"
      + "|CP"
      + "|GC"
      + "|EV"
      + "|RO"
      + "|PC"
      + "|BT"
      + " WT"
      + " ?T"
      + "|SO"
      + "|AN"
      + "|US"
      + "|B"
      + " W"
      + " ?"
      + "|CR"
      + "|-"
      + "|AB" // Setup props
      + " AW"
      + " AE"
      + " A?"
      + "|BL"
      + " WL"
      + " OB"
      + " OW"
      + "|L" // Labels
      + " LB"
      + "|M" // marks
      + " TR"
      + "|SQ"
      + "|TB"
      + " TW"
      + " T?"
      + "|-"
      + "|C"
      + "|RE"
      + "|PL"
      + "|MN"
      + "|N"
      + "|x"
      + "|MA"
      + "|"
    ;

    StringTokenizer st = new StringTokenizer(properties, "|");
    while(st.hasMoreElements()) {
      String codes = st.nextToken();
      if(!codes.equals("-"))
        registerCode(param, codes);
      ++param;
    }
  }

  /**
   * Creates an SGF file for an existing game tree.
   */
  public SgfFile(EditorHost gameTree) {
    this.gameTree = gameTree;
    // Attribute type 0 holds the rules. A tree without it is treated as a 19x19 board.
    Attribute a = gameTree.root.getAttribute(0);
    rules = a == null ? new Rules(19) : a.getRules();
  }

  public SgfFile(File file) throws IOException, SgfException {
    gameTree = new EditorHost();
    if(file == null) {
      this.file = new File(Strings.get(720104014));
      gameTree.addAttribute(new Attribute(0, new Rules()));
    } else {
      this.file = file;
      SgfInput in = new SgfInput(file);
      try {
        parseTree(gameTree.root, in);
        // This leaves the first leaf of the tree as the active node.
        flattenSingleChildren(gameTree.root);
        if(gameTree.root.getAttribute(0) == null)
          gameTree.root.addAttribute(new Attribute(0, new Rules()));
      } catch(CharConversionException e) {
        throw new SgfException(1,
          Strings.get(720104004, new Object[] {in.encoding(), new Integer(in.line())}));
      } finally {
        in.close();
      }
    }
    addCoordinateLabels(moveNumberMode);
    gameTree.setCurrent(gameTree.root);
    // The file starts out unmodified. The listener sets listening again on the next change to the
    // tree.
    setListening(false);
    rules = null;
  }

  /**
   * Parses a subtree into the game tree, starting at the given node. Returns
   * at the closing parenthesis; throws SgfException on a malformed file or at
   * the end of the file.
   */
  public void parseTree(final GameNode gameNode, SgfInput in) throws IOException, SgfException {
    GameNode node = gameNode;
    ArrayList extras = new ArrayList();
    // Only the root starts a new 19x19 rules object. Later SZ, RU and similar properties change it
    // in place.
    if(node == gameTree.root)
      extras.add(new Attribute(0, rules = new Rules(19)));
    int tok;
    do {
      // extras is cleared before the first node, so the rules attribute added above is never used.
      // parseNode adds rules when it reads a rules property.
      extras.clear();
      tok = parseNode(in, extras);
      Iterator it = extras.iterator();
      while(it.hasNext()) {
        final Attribute a = (Attribute)it.next();
        try {
          // A node that refuses an attribute throws, and the attribute then goes to the root
          // instead. A false return only adds a warning.
          if(!node.addAttributeChecked(a, true, true))
            warnings.append(Strings.get(720104003,
                new Object[] {getPropName(a), new Integer(in.line())})).
                append('\n');
        } catch(GameNode.InvalidNodeException e) {
          // The node refused it, so it goes to the root instead.
          gameTree.root.addAttribute(a);
        }
      }
      // The first node that passes without SZ fixes the board at 19x19, and any point already in
      // the root is checked against that size.
      if(!rootPropsSeen[0]) checkBoardSize();
      switch(tok) {
        case NEW_BRANCH:
          node = gameTree.addChild(node);
          break;
        case SUBTREE:
          parseTree(gameTree.addChild(node), in);
          break;
        case EOF:
          throw new SgfException(3, Strings.get(720104021, in.line()));
      }
    } while(tok != END_SUBTREE);
  }

  /**
   * Marks the board size as handled and checks that every point already in
   * the root node fits on a 19x19 board.
   */
  private void checkBoardSize() throws SgfException {
    rootPropsSeen[0] = true;
    final Iterator i = gameTree.root.attributes();
    while(i.hasNext()) {
      final Attribute attrib = (Attribute)i.next();
      if(attrib.hasPoint()) {
        final BoardPoint p = attrib.getPoint();
        // Points are checked against the 19x19 default because no SZ has been seen by now.
        if(p.x < 19 && p.y < 19)
          continue;
        throw new SgfException(10,
            Strings.get(720104009, new Object[] {formatPoint(p), new Integer(1)}));
      }
    }
  }

  /**
   * Parses a node and adds its attributes to <code>dest</code>. Returns the
   * code for the next structural item encountered, which is one of:
   * <ul>
   * <li><code>NEW_BRANCH</code> if we encountered a <code>;</code> code (next
   * node)</li>
   * <li><code>SUBTREE</code> if we encountered a <code>(</code> code followed
   * by <code>;</code> (new branch)</li>
   * <li><code>END_SUBTREE</code> if we encountered a <code>)</code> code (end
   * branch)</li>
   * <li><code>EOF</code> if we encountered end of file.</li>
   * </ul>
   * Throws SgfException if the file is malformed.
   */
  public int parseNode(SgfInput in, Collection dest)
      throws IOException, SgfException {
    PropertyCode pc = null; // the last property we read
    String paramName = null;
    int multivalue = 0;
    int rootAttribCount = 0;
    for(;;) {
      int tok = nextToken(in);
      int tokStartLine = in.line();
      switch(tok) {
        case PROP:
          multivalue = 0;
          paramName = readPropName(in);
          pc = (PropertyCode)propertyByCode.get(paramName);
          if(pc == null) {
            dest.add(new Attribute(29,
                paramName + ' ' + readPropValue(in)));
          } else if(pc.type != -5) {
            final String value = readPropValue(in);
            readProperty(pc.type, pc.index, value, tokStartLine, multivalue, dest);
          }
          // The first rules property of a node also adds the rules attribute
          if(pc != null && pc.type == 0 && rootAttribCount == 0) {
            dest.add(new Attribute(0, rules));
            rootAttribCount++;
          }
          break;
        case VALUE:
          // A value without a preceding name is an error. A value after an unknown name is kept as
          // another raw type 29 attribute.
          if(pc == null)
            if(paramName == null)
              throw new SgfException(2,
                  Strings.get(720104017, in.line()));
            else
              dest.add(new Attribute(29,
                  paramName + ' ' + readPropValue(in)));
          else readProperty(pc.type, pc.index, readPropValue(in), tokStartLine,
              ++multivalue, dest);
          break;
        default:
          return tok;
      }
    }
  }

  /**
   * Finds the next structural token. Skips white space. Returns a token type.
   * Throws SgfException if the next non-whitespace character is neither a
   * parenthesis, semicolon, bracket or letter, or if a left parenthesis is not
   * followed by a semicolon.
   */
  private int nextToken(SgfInput in) throws IOException, SgfException {
    int line = in.line();
    for(;;) {
      int ch = in.read();
      if(ch == -1) return EOF;
      if(ch == ';') return NEW_BRANCH;
      if(ch == ')') return END_SUBTREE;
      if(ch == '(') {
        int line2 = in.line();
        for(;;) {
          ch = in.read();
          if(ch == ';') return SUBTREE;
          // Only white space may come between "(" and ";"; anything else, including end of input,
          // is an error.
          if(ch == -1 || !Character.isWhitespace((char)ch)) {
            throw new SgfException(4,
                Strings.get(720104005, line2));
          }
        }
      }
      if((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')) {
        // The letter is pushed back so that readPropName sees the whole name.
        in.unread(); return PROP;
      }
      if(ch == '[') { in.unread(); return VALUE; }
      if(!Character.isWhitespace((char)ch))
        throw new SgfException(5,
            Strings.get(720104002, line));
    }
  }

  /**
   * Reads a property name from the input. Lower case letters are skipped.
   * Throws SgfException if there is no property name.
   */
  private String readPropName(SgfInput in) throws IOException, SgfException {
    int line = in.line();
    StringBuffer buffer = new StringBuffer(2);
    int ch;
    do {
      ch = in.read();
      if(ch >= 'A' && ch <= 'Z')
        buffer.append((char)ch);
    } while((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z'));
    if(ch != -1)
      in.unread();
    if(buffer.length() == 0)
      throw new SgfException(6,
          Strings.get(720104000, line));
    return buffer.toString();
  }

  /**
   * Parses a single property value. Adds resulting attribute(s) to
   * <code>dest</code>.
   */
  public void readProperty(int attrib, int arg, String value,
      int startLine, int multivalue, Collection dest)
      throws IOException, SgfException {
    switch(attrib) {
      case -5: // CA
        break;
      case -4: // ST
        moveNumberMode = parseInteger(value, startLine);
        break;
      case -3: // AP
        onUnsupported(value);
        break;
      case -2: // GM
        if(parseInteger(value, startLine) != 1)
          throw new SgfException(7,
              Strings.get(720104007, abbreviate(value)));
        break;
      case -1: { // FF
        int i = parseInteger(value, startLine);
        setFormatVersion(i);
        break;
      }
      case 0: // SZ RU TM HA KM OT
        applyRootProperty(arg, value, startLine);
        break;
      // Cases with a text value
      case 1: case 2: case 4: case 5: case 6: case 7: case 8:
      case 9: case 10: case 11: case 12: case 13: case 24: case 28:
        if(Attribute.typeHasArgument(attrib))
          dest.add(new Attribute(attrib, arg, value));
        else
          dest.add(new Attribute(attrib, value));
        break;
      case 3: // BR WR
        try {
          dest.add(new Attribute(3, arg,
              parseRank(value, startLine)));
        } catch(SgfException e) {
          warnings.append(e.getMessage()).append('\n');
        }
        break;
      case 14: // B W
        dest.add(new Attribute(14, arg, parsePoint(value, startLine)));
        break;
      // Cases with a point or a rectangle of points
      case 15: case 17: case 20: case 21: case 22: case 23: case 30: {
        Iterator pit = parsePointList(value, startLine);
        while(pit.hasNext()) {
          BoardPoint p = (BoardPoint)pit.next();
          if(Attribute.typeHasArgument(attrib))
            dest.add(new Attribute(attrib, arg, p));
          else
            dest.add(new Attribute(attrib, p));
        }
        break;
      }
      case 18: // BL WL OB OW
        // Bit 0 of the argument gives the color and bit 1 gives the kind: BL=0, WL=1, OB=2, OW=3.
        mergeScore(dest, arg & 1, (arg & 2) == 0, value, startLine);
        break;
      case 19: // L LB
        if(arg == 0) {
          // L values are lettered in the order they appear
          if(multivalue > 25)
            multivalue = 25;
          dest.add(new Attribute(19, parsePoint(value, startLine),
              ""+(char)('A'+multivalue)));
        } else {
          dest.add(parseLabel(value, startLine));
        }
        break;
      case 25: // RE
        try {
          dest.add(parseResult(value, startLine));
        } catch(SgfException e) {
          warnings.append(e.getMessage()).append('\n');
        }
        break;
      case 26: { // PL
        final String msg = value.trim();
        if(msg.equals("B") || msg.equals("1"))
          dest.add(new Attribute(26, 0));
        else if(msg.equals("W") || msg.equals("2"))
          dest.add(new Attribute(26, 1));
        else
          throw new SgfException(8,
              Strings.get(720103996, new Object[] {abbreviate(msg), new Integer(startLine)}));
        break;
      }
      case 27: // MN
        dest.add(new Attribute(attrib, parseInteger(value, startLine)));
        break;
      default:
        throw new IllegalArgumentException("Don't know how to read type " + attrib);
    }
  }

  /**
   * Returns the contents of a bracketed property value and discards the right
   * bracket. Throws SgfException if the input ends first.
   */
  private String readPropValue(SgfInput in) throws IOException, SgfException {
    int line = in.line();
    // skip to the opening bracket
    for(;;) {
      int ch = in.read();
      if(ch == '[') break;
      // ch is -1 here, so this test is true exactly at end of input. Other characters before "["
      // are skipped.
      if(ch == -1 && !Character.isWhitespace((char)ch))
        throw new SgfException(9,
            Strings.get(720104016, line));
    }
    StringBuffer buffer = new StringBuffer();
    boolean escape = false;
    boolean done = false;
    int startLine = in.line();
    do {
      int ch = in.read();
      // At end of input the escape is ignored, so the -1 case below still raises the
      // unterminated-value error.
      if(escape && ch != -1) {
        // A backslash protects any other character except EOF
        buffer.append((char)ch);
        escape = false;
      } else {
        switch(ch) {
          case '\\':
            escape = true;
            break;
          case ']':
            done = true;
            break;
          case -1:
            throw new SgfException(3,
                Strings.get(720104011, startLine));
          default:
            buffer.append((char)ch);
        }
      }
    } while(!done);
    return buffer.toString();
  }

  public final void save() throws IOException {
    saveTo(null);
  }

  /**
   * Writes a tree to a file.
   */
  public void saveTo(File f) throws IOException {
    if(f == null)
      if(file == null)
        throw new IllegalStateException("Saving with null file name!");
      else
        f = file;
    else file = f;
    // The tree is written through writeTo, which also drops redundant setup stones, and is then
    // written again to the same file.
    writeTo(new FileOutputStream(f));
    try {
      Writer w = new BufferedWriter(new OutputStreamWriter(
        new FileOutputStream(f), "UTF-8"));
      w.write("(;");
      writeHeader(w);
      writeTree(w, gameTree.root);
      w.write("\n");
      w.close();
    } catch(SecurityException e) {
      throw new IOException(Strings.get(720104019));
    }
    setListening(false);
  }

  public void writeTo(OutputStream os) throws IOException {
    removeFlaggedNodes(gameTree);
    Writer w = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
    w.write("(;");
    writeHeader(w);
    writeTree(w, gameTree.root);
    w.write("\n");
    w.close();
  }

  public void writeHeader(Writer w) throws IOException {
    w.write("GM[1]FF[4]CA[UTF-8]AP[");
    w.write(getAppName());
    w.write("]ST[");
    w.write(Integer.toString(getFormatVersion()));
    w.write("]");
  }

  private void writeTree(Writer w, GameNode gameNode) throws IOException {
    GameNode node = gameNode;
    Iterator i;
    do {
      clearLastProp();
      i = node.attributes();
      while(i.hasNext())
        writeNode(w, (Attribute)i.next());
      // A single child continues the sequence; more children become branches
      switch(node.childCount()) {
        case 0:
          w.write(")"); return;
        case 1:
          w.write("\n;");
          node = node.getChild(0);
          break;
        default:
          for(i = node.getChildren().iterator(); i.hasNext();) {
            w.write("\n(;");
            writeTree(w, (GameNode)i.next());
          }
          w.write(")");
          return;
      }
    } while(true);
  }

  public void writeNode(Writer w, Attribute a) throws IOException {
    switch(a.type) {
      case 0: {
        Rules r = a.getRules();
        w.write('\n');
        writeProp(w, "RU", ruleNames[r.getRuleSet()]);
        writeProp(w, "SZ", Integer.toString(r.getSize()));
        if(r.getHandicap() != 0)
          writeProp(w, "HA", Integer.toString(r.getHandicap()));
        writeProp(w, "KM", komiFormat.format(r.getKomi()));
        if(r.getTimeSystem() != 0)
          writeProp(w, "TM", Integer.toString(r.getMainTime()));
        if(r.getTimeSystem() == 2)
          writeProp(w, "OT", "" + r.getByoYomiPeriods() +
            'x' + r.getByoYomiTime() + " byo-yomi");
        else if(r.getTimeSystem() == 3)
          writeProp(w, "OT", "" + r.getByoYomiStones() +
            '/' + r.getByoYomiTime() + " Canadian");
        w.write('\n');
        break;
      }
      case 18: {
        // The argument (0 or 1) selects the B or W prefix, so BL/OB or WL/OW are written from one
        // attribute.
        char c = "BW".charAt(a.getArgument());
        writeProp(w, "" + c + 'L', numberFormat.format(a.getDouble()));
        if(a.getInt() != 0)
          writeProp(w, "O" + c, Integer.toString(a.getInt()));
        break;
      }
      // Unknown properties keep their name and value
      case 29:
        int space = a.getText().indexOf(' ');
        // Type 29 stores "NAME value" with a single space, as parseNode builds it. The first space
        // separates the name from the value.
        writeProp(w, a.getText().substring(0, space), a.getText().substring(space+1));
        break;
      default:
        if(getPropName(a) != null)
          writeProp(w, getPropName(a), formatValue(a));
    }
  }

  public String formatValue(Attribute ta) {
    switch(ta.type) {
      // Cases with one string parameter
      case 1: case 2: case 4: case 5: case 6: case 7: case 8:
      case 9: case 10: case 11: case 12: case 13: case 24: case 28:
        return ta.getText();
      case 3:
        return formatRank(ta.getInt());
      case 14: case 15: case 17: case 20: case 21: case 22: case 30:
        return formatPoint(ta.getPoint());
      // One point and one label string
      case 19:
        return formatPoint(ta.getPoint()) + ':' + ta.getText();
      case 25: {
        String neg = ta.getDouble() > 0 ? "W+" : "B+";
        switch(ta.getInt()) {
          case 0:
            if(ta.getDouble() == 0)
              return "0";
            return neg + komiFormat.format(Math.abs(ta.getDouble()));
          case 1: return neg + "Resign";
          case 2: return neg + "Time";
          case 3: return neg + "Forfeit";
          case 4: return "Void";
          case 5: return "?";
          default: throw new IllegalArgumentException("Result int val "
              + ta.getInt());
        }
      }
      case 26:
        return ta.getArgument() == 0 ? "B" : "W";
      case 27:
        return Integer.toString(ta.getInt());
      default:
        throw new IllegalArgumentException(
            "Don't know how to format arg for param " + ta);
    }
  }

  /**
   * Writes one property/value pair. Does not check to see if it's
   * known or not. The name is left out when it repeats the last one.
   */
  public final void writeProp(Writer w, String propName, String value)
      throws IOException {
    if(propName.length() == 0)
      throw new IllegalArgumentException();
    // Repeated property names are left out so that multiple values form one list, for example
    // AB[aa][bb]. writeTree calls clearLastProp for each node.
    if(!propName.equals(lastPropName))
      w.write(propName);
    w.write(escapeValue(value));
    lastPropName = propName;
  }

  private static String escapeValue(String text) {
    StringBuffer buff = new StringBuffer();
    buff.append('[');
    for(int i=0; i<text.length(); i++) {
      char c = text.charAt(i);
      if(c == '\\' || c == ']')
        buff.append('\\');
      buff.append(c);
    }
    buff.append(']');
    return buff.toString();
  }

  /**
   * Registers the SGF codes of a property type for reading. The last code in
   * the list is the one used for writing; a ? in a code stands for the color
   * and such codes are not read.
   */
  public static void registerCode(int param, String codeList) {
    int counter = 0;
    String code = null;
    for(StringTokenizer st = new StringTokenizer(codeList);
        st.hasMoreElements();) {
      code = st.nextToken();
      if(code.indexOf('?') != -1) // only used for writing
        continue;
      // The index counter is the property argument. For example, within "BR WR" BR is 0 and WR is
      // 1, and codes with "?" do not advance it.
      if(propertyByCode.put(code, new PropertyCode(param, counter++)) != null) {
        throw new IllegalArgumentException("SGF code " + code + ""
            + " maps to multiple parameters!");
      }
    }
    if(param >= 0) {
      while(propertyTypeCodes.size() < param+1)
        propertyTypeCodes.add(null);
      if(propertyTypeCodes.get(param) != null)
        throw new IllegalArgumentException("Prop type " + param +
          " has multiple codes.");
      // Only types 0 and above can be written, and they use the last code in the list. So "AB AW
      // AE A?" writes the pattern "A?".
      propertyTypeCodes.set(param, code);
    }
  }

  public BoardPoint parsePoint(String s, int startLine)
      throws SgfException {
    s = s.trim();
    if(s.length() == 0)
      return BoardPoint.PASS;
    if(s.length() == 2) {
      BoardPoint p = BoardPoint.get
        (coordIndex(s.charAt(0)), coordIndex(s.charAt(1)));
      // Under pre-FF[4] rules, reading a point records that the board size is now fixed, and
      // applyRootProperty checks this.
      sizeSet |= passAllowed;
      // A point just off the board, or tt on boards up to 19, is a pass
      if(passAllowed && p.x == rules.getSize() && p.y == rules.getSize() ||
          p.x == 19 && p.y == 19 && rules.getSize() <= 19)
        return BoardPoint.PASS;
      // Before SZ has been seen in a pre-FF[4] file, any non-negative point is accepted.
      // checkBoardSize or the SZ check validates it later.
      if(p.x >= 0 && p.y >= 0 &&
          (!passAllowed && !rootPropsSeen[0] ||
            p.x < rules.getSize() && p.y < rules.getSize()))
        return p;
    }
    throw new SgfException(10,
        Strings.get(720104009, new Object[] {abbreviate(s), new Integer(startLine)}));
  }

  /**
   * Parses a point, or a rectangle given as two corners separated by a colon,
   * and returns an iterator over its points.
   */
  public Iterator parsePointList(String value, int startLine)
      throws SgfException {
    int colon = value.indexOf(':');
    final BoardPoint start, end;
    if(colon == -1) {
      start = parsePoint(value, startLine);
      end = start;
    } else {
      start = parsePoint(value.substring(0, colon), startLine);
      end = parsePoint(value.substring(colon+1), startLine);
    }
    // A pass cannot be a corner, so an empty value is refused here even though parsePoint accepts
    // it.
    if(start == BoardPoint.PASS || end == BoardPoint.PASS)
      throw new SgfException(10,
          Strings.get(720104009, new Object[] {abbreviate(value), new Integer(startLine)}));
    final int startX = start.x < end.x ? start.x : end.x;
    final int startY = start.y < end.y ? start.y : end.y;
    final int endX = start.x < end.x ? end.x : start.x;
    final int endY = start.y < end.y ? end.y : start.y;
    return new Iterator() {
      // x starts one before the first column so that the first next() returns (startX, startY).
      // Rows are filled left to right, then top to bottom, and the corners may be given in either
      // order.
      private int x = startX - 1, y = startY;
      public boolean hasNext() {
        return x < endX || y < endY;
      }
      public Object next() {
        if(++x > endX) {
          x = startX;
          y++;
        }
        return BoardPoint.get(x, y);
      }
      public void remove() {
        throw new UnsupportedOperationException();
      }
    };
  }

  private int coordIndex(char c) {
    if(c >= 'a' && c <= 'z')
      return c - 'a';
    if(c >= 'A' && c <= 'Z')
      return c - 'A' + 26;
    return -1;
  }

  /**
   * Parses a string representing a player's rank. Returns the rank code,
   * or 0 if the rank is "?" (unknown rank), or throws SgfException if the
   * string does not represent a rank.
   */
  int parseRank(String value, int startLine) throws SgfException {
    value = value.trim();
    if(value.length() >= 2) {
      int i = 0;
      while(i < value.length() && value.charAt(i) >= '0' && value.charAt(i) <= '9')
        i++;
      int si = i;
      while(si < value.length() && value.charAt(si) == ' ')
        si++;
      if(i > 0 && si < value.length()) {
        char unit = Character.toLowerCase(value.charAt(si));
        try {
          int v = Integer.parseInt(value.substring(0, i));
          // Ranks use one scale: 30k..1k is 1..30, 1d..9d is 31..39, and professionals are 40 and
          // up. For example 5k gives 26, 3d gives 33 and 2p gives 41. A "d" above 9 is read as a
          // professional rank.
          if(unit == 'k' && v <= 30 && v > 0)
            return 30 - v + 1;
          if(unit == 'd' && v <= 9 && v > 0)
            return 30 + v;
          if((unit == 'p' || unit == 'd') && v > 0)
            return 30 + 9 + v;
        } catch(NumberFormatException e) {}
      }
    } else if(value.length() == 1 && value.equals("?"))
      return 0;
    throw new SgfException(11,
        Strings.get(720104023, new Object[] {abbreviate(value), new Integer(startLine)}));
  }

  /** Returns the human-readable String for that rank. */
  static String formatRank(int r) {
    if(r == 0)
      return "?";
    if(r <= 30)
      return Integer.toString(30 - r + 1) + "k";
    if(r <= 30+9)
      return Integer.toString(r - 30) + "d";
    return Integer.toString(r - (30+9)) + "p";
  }

  private Attribute parseResult(String value, int startLine)
      throws SgfException {
    value = value.trim().toUpperCase();
    double sign = -1.0D;
    if(value.length() > 0) {
      switch(value.charAt(0)) {
        case '?':
          return new Attribute(25, 5, 0D);
        // A result of "0", "Draw" or "Jigo" is stored as a zero score with kind 0. formatValue
        // writes that back as "0".
        case '0': case 'D': case 'J':
          return new Attribute(25, 0, 0D);
        case 'N': case 'V':
          return new Attribute(25, 4, 0D);
        // White gives sign +1 and Black gives -1, which matches formatValue choosing "W+" when the
        // value is positive.
        case 'W': sign = 1.0D;
          // falls through
        case 'B':
          if(value.length() < 3 || value.charAt(1) != '+')
            ; // not a result
          else switch(value.charAt(2)) {
            case 'R':
              return new Attribute(25, 1, sign);
            case 'F':
              return new Attribute(25, 3, sign);
            case 'T':
              return new Attribute(25, 2, sign);
            case '0': case '1': case '2': case '3': case '4':
            case '5': case '6': case '7': case '8': case '9':
              // This parses from index 2, which starts at the digit. "W+6.5" gives 6.5 and "B+3"
              // gives -3.0.
              return new Attribute(25, 0,
                  sign * parseReal(value.substring(2), startLine));
          }
      }
    }
    throw new SgfException(11,
        Strings.get(720104024, new Object[] {abbreviate(value), new Integer(startLine)}));
  }

  /**
   * Abbreviates the input String for insertion into an error
   * message.
   */
  public String abbreviate(String s) {
    return s.length() > 20 ? Strings.get(720103995, s.substring(0, 20)) : s;
  }

  private void mergeScore(Collection dest, int arg, boolean realVal, String value, int startLine)
      throws SgfException {
    try {
      double scoreValue = 0.0;
      int oScorePrecision = 0;
      Attribute old = null;
      for(Iterator i = dest.iterator(); i.hasNext();) {
        Attribute attrib = (Attribute)i.next();
        // BL and OB for the same color are merged into one attribute whatever their order, because
        // the bit arg & 1 gives the color and arg & 2 gives the kind. For example OB is arg 2, so
        // it has color 0 and is not real-valued.
        if(attrib.type == 18 && attrib.getArgument() == arg) {
          i.remove();
          old = attrib;
          break;
        }
      }
      if(old != null) {
        scoreValue = old.getDouble();
        oScorePrecision = old.getInt();
      }
      if(realVal)
        scoreValue = numberFormat.parse(value.trim()).doubleValue();
      else
        oScorePrecision = Integer.parseInt(value);
      dest.add(new Attribute(18, arg, oScorePrecision, scoreValue));
    } catch(Exception e) {
      throw new SgfException(11,
          Strings.get(720104013, new Object[] {abbreviate(value), new Integer(startLine)}));
    }
  }

  public int parseInteger(String value, int startLine)
      throws SgfException {
    try {
      return Integer.parseInt(value.trim());
    } catch(NumberFormatException e) {
      throw new SgfException(12,
          Strings.get(720103997, new Object[] {abbreviate(value), new Integer(startLine)}));
    }
  }

  public double parseReal(String value, int startLine)
      throws SgfException {
    try {
      return Double.parseDouble(value.trim());
    } catch(NumberFormatException e) {
      throw new SgfException(13,
          Strings.get(720103998, new Object[] {abbreviate(value), new Integer(startLine)}));
    }
  }

  private Attribute parseLabel(String value, int startLine)
      throws SgfException {
    int i = 0;
    int n = value.length();
    for(; i<n; i++)
      if(!Character.isWhitespace(value.charAt(i)))
        break;
    if(i > 0) {
      value = value.substring(i);
      n = value.length();
    }
    // The value needs a two-letter point, a colon at index 2 and at least one label character, as
    // in "ab:X".
    if (n < 4 || value.charAt(2) != ':')
      throw new SgfException(14,
          Strings.get(720104015, new Object[] {abbreviate(value), new Integer(startLine)}));
    // The label text is cut to three characters
    return new Attribute(19,
      parsePoint(value.substring(0, 2), startLine),
      value.substring(3, n > 6 ? 6 : n));
  }

  /**
   * Makes each leaf below the given node the active node in turn.
   */
  private void flattenSingleChildren(GameNode tree) {
    // A chain of only children is followed down to its first branch point or leaf. Children are
    // visited last first, so the first leaf ends up as the active node.
    int count = tree.childCount();
    while(count == 1) {
      tree = tree.firstChild();
      count = tree.childCount();
    }
    switch(count) {
      case 0:
        this.gameTree.setCurrent(tree);
        break;
      default:
        while(--count >= 0)
          flattenSingleChildren(tree.getChild(count));
    }
  }

  public boolean isListening() {
    return listening;
  }

  public final File getFile() {
    return file;
  }

  /**
   * Labels the moves of the variations at each branch point with the letters
   * A, B, C... In mode 0 the labels go on the branch point itself, in mode 1
   * on each of its children; other modes add nothing.
   */
  public void addCoordinateLabels(int moveNumbers) {
    if(moveNumbers == 0 || moveNumbers == 1) {
      for(final GameNode.NodeIterator ni = gameTree.nodeIterator();
          ni.hasNext();) {
        final GameNode move = ni.nextNode();
        if(move.childCount() > 1)
          for(int variant = 0; variant < move.childCount() && variant < 26; variant++) {
            final Attribute moveAttr =
                move.getChild(variant).getAttribute(14);
            if(moveAttr != null && moveAttr.getPoint() != BoardPoint.PASS) {
              final Attribute nummove = new Attribute(
                  19,
                  moveAttr.getPoint(),
                  ""+(char)('A'+variant));
              if(moveNumbers == 0) {
                if(!move.contains(nummove))
                  move.addAttribute(nummove);
              } else {
                for(int i = 0; i < move.childCount(); i++)
                  if(!move.getChild(i).contains(nummove))
                    move.getChild(i).addAttribute(nummove);
              }
            }
          }
      }
    }
  }

  /**
   * Returns warnings that may have been generated during file input, or null
   * if there were no warnings.
   */
  public String getWarnings() {
    return warnings.length() == 0 ? null : warnings.toString();
  }

  /**
   * Makes the next property written state its name again.
   */
  public void clearLastProp() {
    lastPropName = null;
  }

  private static NumberFormat createScoreFormat() {
    NumberFormat nf = NumberFormat.getInstance(Locale.US);
    nf.setMaximumFractionDigits(3);
    nf.setGroupingUsed(false);
    return nf;
  }

  private static NumberFormat createKomiFormat() {
    NumberFormat nf = NumberFormat.getInstance(Locale.US);
    nf.setMinimumFractionDigits(2);
    nf.setMaximumFractionDigits(2);
    nf.setGroupingUsed(false);
    return nf;
  }

  public void setListening(boolean val) {
    if(val != listening) {
      listening = val;
      // The listener is attached while not listening and removed again once it fires. Any event
      // other than types 3 and 7 flips the state back to true, and that event itself removes the
      // listener.
      if(listening)
        gameTree.removeListener(changeListener);
      else
        gameTree.addListener(changeListener);
    }
  }

  public final String getPropName(Attribute attribute) {
    String key;
    try {
      key = (String)propertyTypeCodes.get(attribute.type);
    } catch(IndexOutOfBoundsException e) {
      return null;
    }
    if(attribute.hasArgument() && key != null) {
      // The argument picks B, W or E for the "?" in the written code. For example type 2 with
      // argument 1 is written "WR" and type 17 with argument 2 is written "AE".
      key = key.replace('?', "BWE".charAt(attribute.getArgument()));
    }
    return key;
  }

  /** Drops the setup stones (AB AW AE) that leave the board unchanged. */
  private static void removeFlaggedNodes(EditorHost gameTree) {
    final GameNode activeNode = gameTree.getCurrent();
    for(final GameNode.NodeIterator ni = gameTree.nodeIterator(); ni.hasNext();) {
      final GameNode node = ni.nextNode();
      if(node.getAttribute(17) != null)
        removeFlaggedNodesIn(gameTree, node);
    }
    // Building parent boards can move the active node, so the active node is restored afterwards.
    gameTree.setCurrent(activeNode);
  }

  /** Drops the setup stones of one node that match the board before it. */
  private static void removeFlaggedNodesIn(EditorHost gameTree, GameNode node) {
    // The root has no parent board to compare against, so only AE (argument 2) is removed there.
    if(node.parent == null) {
      // On the root only the empty points are dropped
      for(Iterator i = node.attributes(); i.hasNext();) {
        final Attribute attr = (Attribute)i.next();
        if(attr.type != 17 ||
            attr.getArgument() != 2)
          continue;
        i.remove();
      }
      return;
    }

    final GroupBoard board = BoardStates.boardFor(gameTree, node.parent);

    for(Iterator ti = node.attributes(); ti.hasNext();) {
      final Attribute attr = (Attribute)ti.next();
      // A setup stone whose color already matches the parent position has no effect, so it is
      // dropped before writing. For example, AE on a point that is already empty is removed.
      if(attr.type != 17 ||
          attr.getArgument() != board.colorAt(attr.getPoint()))
        continue;
      ti.remove();
    }
  }

  public String getAppName() {
    return "CGoban:3";
  }

  public int getFormatVersion() {
    return 2;
  }

  /**
   * Called with the value of the AP property.
   */
  public void onUnsupported(String value) {}

  /**
   * Reads the FF (file format) value, which must be 1 to 4. Before format 4 a
   * point just off the board is read as a pass.
   */
  public void setFormatVersion(int version) throws SgfException {
    if(version < 1 || version > 4)
      throw new SgfException(16,
          Strings.get(720104006, version));
    // Only FF[4] turns passAllowed off. Formats 1 to 3 read a point one step off the board as a
    // pass and check points lazily, as parsePoint shows.
    passAllowed = version != 4;
  }

  private int indexOfRuleName(String ruleString) {
    for(int i = 0; i < ruleNames.length; i++)
      if(ruleString.equals(ruleNames[i]))
        return i;
    return -1;
  }

  /** Formats a point as two SGF letters, or an empty string for a pass. */
  public static String formatPoint(BoardPoint p) {
    // Indexes 0-25 map to a-z and 26-51 map to A-Z, which is the reverse of coordIndex. For
    // example, x=27 and y=2 gives "Bc".
    return !p.equals(BoardPoint.PASS) ? new StringBuffer(2).
      append((char)(p.x < 26 ? 'a' + p.x : 'A' + (p.x - 26))).append(
    (char)(p.y < 26 ? 'a' + p.y : 'A' + (p.y - 26))).toString() : "";
  }

  /**
   * Reads one of the SZ, RU, TM, HA, KM and OT properties into the rules.
   * Each of them may appear only once.
   */
  private void applyRootProperty(int property, String value, int startLine)
      throws SgfException {
    value = value.trim();
    // rootPropsSeen is indexed by the position of the code in "SZ RU TM HA KM OT". Index 0 is SZ,
    // and parseTree also uses that slot to check the board size once.
    if(rootPropsSeen[property])
      throw new SgfException(17, Strings.get(720104018, startLine));
    rootPropsSeen[property] = true;
    switch(property) {
      case 0: { // SZ
        final int sz = parseInteger(value, startLine);
        // The range is limited to 2..38, and 38 is the largest size that still leaves room for the
        // off-board pass point to be coded. With 52 letters, coordinates can reach index 51.
        if(sz > 38 || sz < 2)
          throw new SgfException(18,
              Strings.get(720104001, new Object[] {abbreviate(value), new Integer(startLine)}));
        // sizeSet is set once a point has been parsed under a pre-FF[4] policy, and those points
        // were checked against the 19x19 default. A later SZ other than 19 could no longer be
        // applied to them, so it is refused.
        if(sz != 19 && sizeSet)
          // Points have already been read for a 19x19 board
          throw new IllegalStateException(Strings.get(720104020));
        rules.setSize(sz);
        break;
      }
      case 1: { // RU
        final int n = indexOfRuleName(value.trim());
        if(n != -1) rules.setRuleSet(n);
        break;
      }
      case 2: // TM
        if(value.length() == 0) {
          rules.setTimeSystem(0);
          break;
        }
        try {
          final int mins = Integer.parseInt(value);
          // A bare TM value turns on absolute time (1) unless OT has already set a system. A TM of
          // 0 turns on system 3, which is the Canadian system that OT writes with "/".
          if(rules.getTimeSystem() == 0)
            rules.setTimeSystem(1);
          if(mins == 0)
            rules.setTimeSystem(3);
          rules.setMainTime(mins);
        } catch(NumberFormatException ignore) {
        }
        break;
      case 3: { // HA
        int i = parseInteger(value, startLine);
        if(i < 0)
          throw new SgfException(19,
              Strings.get(720104010, new Object[] {abbreviate(value), new Integer(startLine)}));
        // A handicap of 1 is ignored and leaves the rules unchanged.
        if(i != 1)
          rules.setHandicap(i);
        break;
      }
      case 4: { // KM
        final float komi = (float)parseReal(value, startLine);
        // This repeats the flag already set by applyRootProperty. It has no further effect.
        rootPropsSeen[4] = true;
        rules.setKomi(komi);
        break;
      }
      case 5: { // OT
        final StringTokenizer st;
        final int period, stones;
        int type = 0;
        String sep = null;
        if(value.indexOf('x') != -1) {
          type = 2;
          sep = "x ";
        } else if(value.indexOf('/') != -1) {
          type = 3;
          sep = "/ ";
        }
        if(type != 0) {
          try {
            // The separator characters and the space both delimit tokens. For example "5x30
            // byo-yomi" gives period 5 and time 30, and "25/600 Canadian" gives 25 stones in 600.
            st = new StringTokenizer(value, sep);
            period = Integer.parseInt(st.nextToken());
            stones = Integer.parseInt(st.nextToken());
            rules.setTimeSystem(type);
            rules.setByoYomiTime(stones);
            if(type == 3)
              rules.setByoYomiStones(period);
            else
              rules.setByoYomiPeriods(period);
          } catch(NumberFormatException ignore) {
          } catch(IllegalArgumentException ignore) {
          }
        }
        break;
      }
      default:
        break;
    }
  }

  /**
   * Reads an SGF file in the encoding named by its CA property, counting
   * lines and allowing one character to be pushed back.
   */
  private final static class SgfInput {
    private Reader reader;
    private int line = 1;
    private boolean pushedBack = false;
    private int lastChar;
    private String encoding;

    SgfInput(File f) throws IOException, SgfException {
      this.reader = openReader(new FileInputStream(f));
    }

    /**
     * Scans the first node for a CA value, then rewinds to just after the
     * first ";" and returns a reader in that encoding (ISO-8859-1 if none).
     */
    private Reader openReader(InputStream in) throws IOException, SgfException {
      in = new BufferedInputStream(in);
      // This is the default encoding when the first node has no CA property. It is replaced by the
      // CA value when one is found.
      StringBuffer str = new StringBuffer("ISO-8859-1");
      int lastState = LOOKING;
      int ch;
      int line = 1;
      do {
        ch = in.read();
        if(ch == '\n')
          line++;
        else if(ch == -1)
          throw new SgfException((lastState == LOOKING ||
              lastState == FOUND_LPAREN) ? 0 : 3,
              Strings.get(lastState == LOOKING ||
              lastState == FOUND_LPAREN ? 720104012 : 720104021, line));
        switch(lastState) {
          case LOOKING:
            if(ch == '(')
              lastState = FOUND_LPAREN;
            break;
          case PROP_CHAR:
            // The CA value ends at a right bracket; backslashes are dropped
            if(ch == ']') {
              // Reaching this state ends the scan. The name is reused as the "done" state and does
              // not mean a parenthesis was read.
              lastState = FOUND_RIGHT_PAREN;
              break;
            }
            if(ch != '\\')
              str.append((char)ch);
            break;
          case FOUND_LPAREN:
            if(ch == ';') {
              lastState = FOUND_SEMICOLON;
              in.mark(Integer.MAX_VALUE);
              break;
            }
            if(ch != '(' && !Character.isWhitespace((char)ch))
              lastState = LOOKING;
            break;
          case FOUND_SEMICOLON:
            if(ch == 'C') {
              lastState = PROP_CAP;
              break;
            }
            if(ch == '[') {
              lastState = LOOK_PROP_VALUE;
              break;
            }
            // Lower case letters and white space are skipped, as readPropName does. Any other
            // character begins a property that is not CA.
            if(ch != ')' && ch != ';' && ch != '(') {
              if((ch >= 'a' && ch <= 'z') || Character.isWhitespace((char)ch))
                break;
              lastState = READING;
              break;
            }
            // A ")", ";" or "(" ends the first node without a CA, so the encoding stays
            // ISO-8859-1.
            lastState = FOUND_RIGHT_PAREN;
            break;
          case CHAR_CAP:
            if(ch == '[') {
              lastState = PROP_CHAR;
              // Drops the ISO-8859-1 default so that only the CA value is kept.
              str.setLength(0);
              break;
            }
            if(!Character.isWhitespace((char)ch) && (ch < 'a' || ch > 'z'))
              lastState = READING;
            break;
          case PROP_CAP:
            if(ch == 'A') {
              lastState = CHAR_CAP;
              break;
            }
            if(ch == '[') {
              lastState = LOOK_PROP_VALUE;
              break;
            }
            if(ch >= 'a' && ch <= 'z')
              break;
            lastState = READING;
            break;
          case READING:
            if(ch == '[') {
              lastState = LOOK_PROP_VALUE;
              break;
            }
            if(ch != ')' && ch != ';' && ch != '(')
              break;
            lastState = FOUND_RIGHT_PAREN;
            break;
          case LOOK_PROP_VALUE:
            if(ch == '\\') {
              lastState = FOUND_BACKSLASH;
              break;
            }
            if(ch == ']')
              lastState = FOUND_SEMICOLON;
            break;
          case FOUND_BACKSLASH:
            lastState = LOOK_PROP_VALUE;
            break;
          default:
            break;
        }
      } while(lastState != FOUND_RIGHT_PAREN);
      // Rewinds to the mark set just after the first ";" so the real parse starts inside the first
      // node, with the decoding reader in the detected encoding. The mark limit of
      // Integer.MAX_VALUE lets the scan read the whole first node before the reset.
      in.reset();
      in.mark(0);
      encoding = str.toString().trim();
      try {
        return new InputStreamReader(in, encoding);
      } catch(UnsupportedEncodingException e) {
        throw new SgfException(15,
            Strings.get(720103999, new Object[] {encoding, new Integer(line)}));
      }
    }

    public String encoding() {
      return encoding;
    }

    public int read() throws IOException {
      if(pushedBack) {
        pushedBack = false;
        return lastChar;
      }
      final int ch = reader.read();
      // A CR counts a line and an LF counts one only when it does not follow a CR, so CRLF, CR and
      // LF endings each add exactly one. lastChar is stored as a char, so after EOF it holds
      // 0xFFFF rather than -1.
      if(ch == 13 || (ch == 10 && lastChar != 13))
        line++;
      lastChar = (char)ch;
      return ch;
    }

    public void close() throws IOException {
      reader.close();
    }

    public int line() {
      return line;
    }

    public void unread() {
      if(pushedBack)
        throw new IllegalStateException("Attempt to push back more than one character.");
      pushedBack = true;
    }
  }
}
