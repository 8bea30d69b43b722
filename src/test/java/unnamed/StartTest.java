/*
 * Starts the program as a user would, each time in a child JVM through StartProbe, and checks the
 * windows it reports by their "frame" lines. A fresh temporary directory, made before each test
 * and removed after it, is passed to the child as java.util.prefs.userRoot. The runs of one test
 * therefore share a preference store, while separate tests never do. Tests are skipped on headless
 * systems because the program opens windows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The program's start (J1-J3, J5), each in a fresh JVM through StartProbe, with its own
 * preference store.
 */
public class StartTest {
    private File prefs;

    @Before
    public void setUp() throws Exception {
        // The probe shows real windows, so without a display every test is skipped rather than
        // failed.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        prefs = Files.createTempDirectory("start-prefs").toFile();
    }

    @After
    public void tearDown() throws Exception {
        if (prefs != null)
            try (java.util.stream.Stream<java.nio.file.Path> s = Files.walk(prefs.toPath())) {
                // Reverse order deletes files before the directories that hold them, since a
                // directory must be empty to be deleted.
                s.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
    }

    /** Runs StartProbe; returns its output lines and checks that it ended by itself. */
    private List<String> probe(String... args) throws Exception {
        // Same JVM and classpath as the test; the preference root points at this test's directory.
        List<String> cmd = new ArrayList<>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Djava.util.prefs.userRoot=" + prefs, "-cp", System.getProperty("java.class.path"),
            "unnamed.StartProbe"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        List<String> lines = new ArrayList<>();
        // Output is read until the child closes it, before waiting, so the child never blocks on a
        // full pipe.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String l; (l = r.readLine()) != null; )
                lines.add(l);
        }
        // The probe calls System.exit itself, so a child still alive after 60 s means the program
        // hung.
        assertTrue("program still running: " + lines, p.waitFor(60, TimeUnit.SECONDS));
        return lines;
    }

    private static List<String> frames(List<String> lines) {
        List<String> f = new ArrayList<>();
        for (String l : lines)
            if (l.startsWith("frame "))
                f.add(l);
        return f;
    }

    /** Runs StartProbe and checks that it showed just one window, whose line begins with start. */
    private void assertOneFrame(String start, String... args) throws Exception {
        List<String> f = frames(probe(args));
        assertEquals(1, f.size());
        assertTrue(f.get(0), f.get(0).startsWith(start));
    }

    @Test
    public void startShowsGreetingWithSixButtons() throws Exception {
        // An empty argument is passed over.
        assertOneFrame("frame BoardWindow buttons=6 ", "look", "");
    }

    @Test
    public void fileArgumentAndNewBoardOpenTheEditor() throws Exception {
        // Kept in the preference directory, so tearDown deletes it too.
        File f = new File(prefs, "game.sgf");
        Files.write(f.toPath(), "(;GM[1]FF[4]SZ[9];B[cc])".getBytes("UTF-8"));
        assertTrue(frames(probe("look", "-edit", f.getPath())).stream()
            .anyMatch(l -> l.startsWith("frame GamePanelFrame ")));
        // A second start with no file: the board act must open the editor from the greeting.
        assertTrue(frames(probe("board")).stream().anyMatch(l -> l.startsWith("frame GamePanelFrame ")));
    }

    @Test
    public void exitButtonEndsProgram() throws Exception {
        // After exit the probe finds no showing frame, so not a single frame line is printed.
        assertEquals(new ArrayList<String>(), frames(probe("exit")));
    }

    @Test
    public void unknownOptionShowsMessageAndNoWindow() throws Exception {
        // The message window has one button, and the greeting is not shown.
        assertOneFrame("frame ActionRequest buttons=1 ", "look", "-nosuch");
    }

    @Test
    public void optionAsLastArgumentIsUnknown() throws Exception {
        // With no file after it, -edit counts as an unknown option.
        assertOneFrame("frame ActionRequest ", "look", "-edit");
    }

    @Test
    public void settingsPersistAcrossStarts() throws Exception {
        // After OK the dialog is gone, leaving only the greeting, which has no text fields.
        assertEquals(Arrays.asList("frame BoardWindow buttons=6 fields="),
            frames(probe("set", "go.example", "2400")));
        // A second JVM on the same preference directory must show the saved host and port.
        List<String> f = frames(probe("open"));
        assertTrue(f.toString(), f.stream().anyMatch(l -> l.startsWith("frame ConnectionDialog ")
            && l.contains("fields=go.example|2400|")));
    }

    @Test
    public void badPortShowsError() throws Exception {
        // 70000 is above 65535, the largest TCP port.
        List<String> f = frames(probe("set", "go.example", "70000"));
        assertTrue(f.toString(), f.contains("frame ErrorDialog buttons=1 fields="));
    }
}
