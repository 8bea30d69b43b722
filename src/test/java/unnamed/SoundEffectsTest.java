package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;

import javax.sound.sampled.AudioSystem;

import org.junit.Test;

/**
 * The sound effects that Strings (bell), ChatPanel (talk), ClockPanel (time warning) and
 * GoFormatter (stone) load are sound files at the paths they load them from, and their frames
 * reach the sound device (the stand-in mixer of stubs/, which writes standin.sound.out).
 */
public class SoundEffectsTest {
    @Test
    public void effectsAreSoundFilesWhereTheCodeLoadsThem() throws Exception {
        String[] paths = { "org/garbefen/util/sounds/bell.au",
                "org/garbefen/garbefen/client/swing/sounds/talk.au",
                "org/garbefen/go/swing/sounds/timeWarning.au", "org/garbefen/go/sounds/stone.wav" };
        for (String path : paths) {
            URL url = getClass().getClassLoader().getResource(path);
            assertNotNull(path, url);
            // AudioSystem reports an unknown length as -1, so the check requires a readable file
            // with a known, non-zero number of frames.
            assertTrue(path, AudioSystem.getAudioFileFormat(url).getFrameLength() > 0);
        }
    }

    @Test
    public void effectsReachTheSoundDevice() throws Exception {
        File out = File.createTempFile("effects", ".wav");
        out.deleteOnExit();
        System.setProperty("standin.sound.out", out.getPath());
        // Made as GoFormatter.getStoneSound makes it; opening its clip creates the output file.
        SoundClip stone = new SoundClip("/org/garbefen/go/sounds/stone.wav");
        Strings.playBell();
        long bell = out.length();
        // A WAV header alone is 44 bytes, so a larger file means the bell's frames were written.
        assertTrue("bell: " + bell + " bytes", bell > 44);
        stone.play();
        // The stone clip appends to the same file, so the length must grow past the bell's.
        assertTrue("stone: " + out.length() + " bytes", out.length() > bell);
    }
}
