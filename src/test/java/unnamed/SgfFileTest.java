/*
 * Reads, writes and rereads game records through files in a temporary folder. An SGF text with
 * setup stones, marks, labels, a comment and two variations is checked, saved, then read back and
 * saved again, and both saves must match. An off-board point must raise SgfException with code 10,
 * and the old line format must parse into the same GameNode tree, with var and endvar opening and
 * closing variations.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Reading and writing game records: SGF (SgfFile) and the old line format (SgfParser). */
public class SgfFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void messages() {
        // Strings gets one bundle for the whole class, before any record is read.
        Strings.setMessages(new MessageBundle("none", Locale.US, false) {});
    }

    /**
     * The file lives in the rule's folder, which is removed after each test.
     */
    private File write(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    private String saved(SgfFile sgf) throws Exception {
        File f = tmp.newFile();
        sgf.saveTo(f);
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void readWriteReadKeepsTheRecord() throws Exception {
        SgfFile sgf = new SgfFile(write("a.sgf",
            "(;GM[1]FF[4]SZ[9]KM[6.5]RU[Chinese]TM[600]OT[5x30 byo-yomi]HA[2]\n"
            + "PB[Black]PW[White]BR[3d]WR[2k]RE[W+6.5]AB[cc][gc]AW[cg:dg]\n"
            + ";W[ee]WL[590.5]OW[3]C[Nice \\] move]\n"
            + "(;B[ef]CR[ee]TR[cc]SQ[gc]MA[cg]LB[dd:A][fd:xyz];W[ff])\n"
            + "(;B[fe]N[Other]AE[cc]))\n"));
        // A null means the reader collected no warnings for this text.
        assertNull(sgf.getWarnings());
        GameNode root = sgf.gameTree.root;
        assertSame(root, sgf.gameTree.getCurrent());
        assertEquals(9, root.getAttribute(0).getRules().getSize());
        assertEquals(2, root.getChild(0).childCount());
        // root.child().child() is the first variation's B[ef]; e and f give 4 and 5, counting from
        // a as 0.
        assertEquals(BoardPoint.get(4, 5), root.child().child().getAttribute(14).getPoint());
        String once = saved(sgf);
        // Saving reorders the root properties and writes komi with two decimals, so KM[6.5] comes
        // back as KM[6.50].
        assertTrue(once, once.contains("RU[Chinese]SZ[9]HA[2]KM[6.50]TM[600]OT[5x30 byo-yomi]"));
        // The compressed range AW[cg:dg] is written out as the separate points [cg][dg].
        assertTrue(once, once.contains("BR[3d]WR[2k]RE[W+6.50]AB[cc][gc]AW[cg][dg]"));
        assertTrue(once, once.contains(";W[ee]WL[590.5]OW[3]C[Nice \\] move]"));
        // Within a variation, a newline goes before each following node.
        assertTrue(once, once.contains("(;B[ef]CR[ee]TR[cc]SQ[gc]MA[cg]LB[dd:A][fd:xyz]\n;W[ff])"));
        assertTrue(once, once.contains("(;B[fe]N[Other]AE[cc]))"));
        // Saving the reread file yields the same text, so the saved form is stable under a round
        // trip.
        assertEquals(once, saved(new SgfFile(write("b.sgf", once))));
    }

    @Test
    public void badFileRaisesItsCode() throws Exception {
        try {
            // z lies beyond a size-9 board, so reading must fail before the constructor returns.
            new SgfFile(write("bad.sgf", "(;GM[1]FF[4]SZ[9];B[zz])"));
            fail();
        } catch (SgfException e) {
            assertEquals(10, e.code);
        }
    }

    @Test
    public void oldFormatWithVariation() throws Exception {
        EditorHost game = SgfParser.parseFile(write("old.go",
            "event\nblack Alice\nwhite Bob\nboardsize 9\nkomi 5.5\n"
            + "b e5\nw c3\nvar\nw g7\nb g3\nendvar\nb c7\n"));
        GameNode root = game.root;
        assertEquals("Alice", root.findAttribute(2, 0).getText());
        assertEquals(5.5f, root.getAttribute(0).getRules().getKomi(), 0);
        GameNode e5 = root.getChild(0);
        // The old format gives a column letter and a row number; e5 becomes (4, 4), both counted
        // from 0.
        assertEquals(BoardPoint.get(4, 4), e5.getAttribute(14).getPoint());
        assertEquals(2, e5.childCount());
        assertEquals(BoardPoint.get(2, 2), e5.getChild(0).getChild(0).getAttribute(14).getPoint());
        assertEquals(BoardPoint.get(6, 6), e5.getChild(1).getChild(0).getAttribute(14).getPoint());
        assertEquals(1, e5.getChild(1).getAttribute(14).getArgument());
    }

    /**
     * The timeout fails the test if parsing lines that start no node never returns.
     */
    @Test(timeout = 20000)
    public void oldFormatSkipsLinesThatStartNoNode() throws Exception {
        // Free text opening a variation, and an endvar with no var.
        EditorHost game = SgfParser.parseFile(write("stray.go",
            "event\nboardsize 9\nb e5\nvar\nfree words\nw g7\nendvar\nendvar\nb c7\n"));
        GameNode root = game.root;
        assertEquals(BoardPoint.get(6, 2), root.getChild(1).child().getAttribute(14).getPoint());
        assertEquals(BoardPoint.get(2, 2), root.getChild(0).child().child().getAttribute(14).getPoint());
    }
}
