/*
 * Takes speech through the codec both ways and checks how loud the frames are, by RMS. Input is
 * either a WAV file that AudioInputMonitor records, or frames that NbEncoder writes straight into
 * an AudioEncoder. It is decoded through AudioStreamPlayer, SoundPlayer or SpeechDecoder. The play
 * helper starts a player and blocks on a latch until its listener gets an event, handing that
 * event's code back in a one-element array. BusyDevice runs in a child JVM and prints lines that
 * the last test matches.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import org.junit.Test;
import org.xiph.speex.NbEncoder;

/**
 * J29/J30: speech recorded through AudioInputMonitor and the encoder plays back through
 * AudioStreamPlayer and SpeechDecoder, and SoundPlayer plays packets that arrive as events. Sound
 * goes through the stand-in mixer of stubs/ (standin.sound.in is the microphone).
 */
public class SpeechRoundTripTest {

    /** Plays bytes and returns the frames decoded; the end event's code goes to code[0]. */
    private static List<float[]> play(byte[] bytes, final int[] code) throws Exception {
        // Each frame is copied because the player may reuse its buffer for the next frame.
        final List<float[]> frames = new ArrayList<float[]>();
        // Counted down by the first event the player sends; play waits on it for at most ten
        // seconds.
        final CountDownLatch end = new CountDownLatch(1);
        AudioStreamPlayer player = new AudioStreamPlayer(new ByteArrayInputStream(bytes),
                AudioFormats.FRAMES_PER_PACKET) {
            // Overridden only to record each decoded frame in order; queuing still happens through
            // super.
            public boolean convertAndQueue(float[] buf, int numBuffers) {
                frames.add(buf.clone());
                return super.convertAndQueue(buf, numBuffers);
            }
        };
        player.addListener(new BoardListener() {
            public void onEvent(Event e) {
                code[0] = e.code;
                end.countDown();
            }
        });
        // The listener must be added before start, or an early end event could be missed and await
        // would time out.
        player.start();
        assertTrue(end.await(10, TimeUnit.SECONDS));
        return frames;
    }

    /** Encodes frames of silence (0) or a 440 Hz tone (1), with the terminator at the end. */
    private static byte[] encode(int... tone) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // This encoder only supplies the frame size and the encode call; AudioEncoder collects the
        // bits into out.
        NbEncoder config = new NbEncoder();
        config.nbinit();
        AudioEncoder encoder = new AudioEncoder(out);
        // Each argument is one frame: 0 multiplies the sine to silence and 1 keeps it at amplitude
        // 8000.
        for (int f = 0; f < tone.length; f++) {
            float[] frame = new float[config.getFrameSize()];
            // The offset f * 160 + i keeps the sine's phase running across frames of 160 samples
            // at 8000 Hz.
            for (int i = 0; i < frame.length; i++)
                frame[i] = tone[f]
                        * (float) (8000 * Math.sin(2 * Math.PI * 440 * (f * 160 + i) / 8000.0));
            config.encode(encoder, frame);
        }
        // The frames are flushed first, so the terminator bits start on a fresh boundary; the
        // second flush writes them out.
        encoder.flush();
        encoder.writeBits(15, 5);
        encoder.flush();
        return out.toByteArray();
    }

    private static double rms(float[] frame) {
        double sum = 0;
        for (float s : frame)
            sum += s * s;
        // Root mean square of the samples; for example {3, 4} gives sqrt(25 / 2), about 3.54.
        return Math.sqrt(sum / frame.length);
    }

    @Test
    public void recordedToneComesBackInItsFrames() throws Exception {
        // Microphone: 0.2 s silence, 0.4 s of a 440 Hz tone, then silence.
        byte[] pcm = new byte[2 * 4800];
        for (int i = 1600; i < 4800; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        File wav = File.createTempFile("tone", ".wav");
        wav.deleteOnExit();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm),
                new AudioFormat(8000f, 16, 1, true, false), 4800), AudioFileFormat.Type.WAVE, wav);
        // The recorder reads its microphone from the file named by this property.
        System.setProperty("standin.sound.in", wav.getPath());

        final List<float[]> input = new ArrayList<float[]>();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The samples each frame hands to the encoder are kept, so input frame f can be set
        // against output frame f.
        AudioInputMonitor recorder = new AudioInputMonitor(out, AudioFormats.FRAMES_PER_PACKET) {
            public void onSamples(float[] samples) {
                input.add(samples.clone());
            }
        };
        recorder.startCapture();
        // One second of capture runs past the 0.6 s file before the recorder is asked to stop.
        Thread.sleep(1000);
        assertTrue(recorder.stopWithTimeout(750));

        int[] code = { -1 };
        List<float[]> output = play(out.toByteArray(), code);
        assertEquals("a take ends normally, at the terminator", 1, code[0]);
        // One decoded frame per recorded frame, which lets the loop below pair them by index.
        assertEquals(input.size(), output.size());
        // Input samples carry the monitor's volume, so both sides are divided by it to compare
        // them on the PCM scale.
        float volume = AudioInputMonitor.getVolume();
        // Starts at 2 because each check looks back two frames.
        for (int f = 2; f < input.size(); f++) {
            double in = rms(input.get(f)) / volume;
            double prev = rms(input.get(f - 1)) / volume;
            double prev2 = rms(input.get(f - 2)) / volume;
            double got = rms(output.get(f)) / volume;
            // Only frames whose previous frame is also loud are held to 30 percent, so the first
            // frame of the tone is not checked.
            if (in > 1000 && prev > 1000)
                assertTrue("frame " + f + ": " + got + " for " + in, got > 0.3 * in);
            // Silence is checked only after three silent input frames, so the tail of the tone has
            // died out in the decoder.
            if (in == 0 && prev == 0 && prev2 == 0)
                assertTrue("frame " + f + ": " + got, got < 100);
        }
    }

    @Test
    public void streamWithoutTerminatorEndsAsAnError() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        NbEncoder config = new NbEncoder();
        config.nbinit();
        AudioEncoder encoder = new AudioEncoder(out);
        // Exactly one packet of silent frames is written, with no terminator after them.
        for (int f = 0; f < AudioFormats.FRAMES_PER_PACKET; f++)
            config.encode(encoder, new float[config.getFrameSize()]);
        encoder.flush();
        int[] code = { -1 };
        assertEquals(AudioFormats.FRAMES_PER_PACKET, play(out.toByteArray(), code).size());
        // All frames still come out, but the end code is 2 rather than the 1 of a stream that ends
        // at the terminator.
        assertEquals(2, code[0]);
    }

    @Test
    public void soundPlayerPlaysPacketEvents() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        NbEncoder config = new NbEncoder();
        config.nbinit();
        AudioEncoder encoder = new AudioEncoder(out);
        float[] frame = new float[config.getFrameSize()];
        for (int f = 0; f < 3; f++) {
            for (int i = 0; i < frame.length; i++)
                frame[i] = (float) (5000 * Math.sin(i * 0.3));
            config.encode(encoder, frame);
        }
        encoder.flush();
        SoundPlayer player = new SoundPlayer();
        // The Integer passed here, 3, equals the number of frames encoded below.
        player.onEvent(new StateEvent(this, 16, Integer.valueOf(3)));
        player.onEvent(new StateEvent(this, 18, out.toByteArray()));
        // Three frames of 160 samples at 8000 Hz put the line at 480 frames, showing each decoded
        // sample was written.
        assertEquals(3 * frame.length, player.line.getLongFramePosition());
    }

    /** Decodes the first frames of a stream, then conceals one lost frame; returns both. */
    private static float[][] loseFrameAfter(byte[] bytes, int frames) {
        SpeechDecoder decoder = new SpeechDecoder();
        decoder.init();
        BitInputStream in = new BitInputStream(new ByteArrayInputStream(bytes));
        // Row 0 is overwritten by each decoded frame, so it ends as the last real frame; row 1
        // gets the concealed one.
        float[][] last = new float[2][decoder.getFrameSize()];
        for (int f = 0; f < frames; f++)
            decoder.decodeFrame(in, last[0]);
        // A null stream makes the decoder conceal a frame instead of reading one.
        decoder.decodeFrame(null, last[1]);
        return last;
    }

    @Test
    public void lostFrameContinuesTheFramesBeforeIt() {
        // Frames 4 to 7 carry the tone; after five decoded frames the last one is tone frame 4.
        byte[] bytes = encode(0, 0, 0, 0, 1, 1, 1, 1, 0, 0);
        float[][] tone = loseFrameAfter(bytes, 5);
        assertTrue(rms(tone[1]) + " after " + rms(tone[0]), rms(tone[1]) > 0.2 * rms(tone[0]));
        // After all ten frames the last two were silent, so concealment should stay near zero.
        float[][] silence = loseFrameAfter(bytes, 10);
        assertTrue(rms(silence[1]) + " after silence", rms(silence[1]) < 100);
    }

    @Test
    public void bitsSkippedWithinAByteAreNotRead() {
        // Bits are read high bit first: 0xB3 is 10110011, so 101 gives 5, 10 is skipped, 011 gives
        // 3, and the first four bits of 0x5C, 0101, give 5.
        BitInputStream in = new BitInputStream(
                new ByteArrayInputStream(new byte[] { (byte) 0xB3, 0x5C }));
        assertEquals(5, in.readBits(3));
        in.skipBits(2);
        assertEquals(3, in.readBits(3));
        assertEquals(5, in.readBits(4));
    }

    @Test
    public void dotProductOfAnyLength() {
        float[] a = { 1, 2, 3, 4, 5, 6, 7, 8 };
        // 1·1 + 2·2 + 3·3 + 4·4 + 5·5 = 55.
        assertEquals(55f, PitchAnalyzer.dotProduct(a, 0, a, 0, 5), 0f);
        // From offset 1 over two elements: 2·2 + 3·3 = 13.
        assertEquals(4f + 9f, PitchAnalyzer.dotProduct(a, 1, a, 1, 2), 0f);
    }

    @Test
    public void delayUnderOneFrameStillPlays() {
        // Passes as long as queuing a frame with a delay of 10 throws nothing.
        AudioStreamPlayer player = new AudioStreamPlayer(new ByteArrayInputStream(new byte[0]), 1);
        player.setDelay(10);
        player.convertAndQueue(new float[160], 0);
    }

    /**
     * Another program holds the (stand-in) sound device at 16000 Hz, so the players' 8000 Hz lines
     * cannot open. Runs in a JVM of its own, since the device and the players' line are shared
     * within one.
     */
    public static class BusyDevice {
        public static void main(String[] args) throws Exception {
            File out = File.createTempFile("busy", ".wav");
            out.deleteOnExit();
            System.setProperty("standin.sound.out", out.getPath());
            AudioFormat other = new AudioFormat(16000f, 16, 1, true, false);
            // The line is opened and never closed, so it stays held until System.exit.
            SourceDataLine held = AudioSystem.getSourceDataLine(other);
            held.open(other);

            // Guarded by itself, because events may arrive on the players' threads while main
            // waits on it.
            final List<Integer> codes = new ArrayList<Integer>();
            BoardListener listener = new BoardListener() {
                public void onEvent(Event e) {
                    synchronized (codes) {
                        codes.add(e.code);
                        codes.notifyAll();
                    }
                }
            };
            SoundPlayer sound = new SoundPlayer();
            sound.addListener(listener);
            sound.onEvent(new StateEvent(sound, 16, Integer.valueOf(1)));
            sound.onEvent(new StateEvent(sound, 18, encode(1)));
            // The test expects the line reported as not open and a single event with code 1.
            System.out.println("sound player: line " + sound.isLineOpen() + ", status " + codes);

            // Cleared, so the stream player's events are reported apart from the sound player's.
            codes.clear();
            AudioStreamPlayer player = new AudioStreamPlayer(
                    new ByteArrayInputStream(encode(1, 1, 1, 1, 1)), AudioFormats.FRAMES_PER_PACKET);
            player.addListener(listener);
            player.start();
            long end = System.currentTimeMillis() + 10000;
            synchronized (codes) {
                // Waits up to ten seconds for the end code 1, waking every 100 ms to check the
                // deadline.
                while (!codes.contains(1) && System.currentTimeMillis() < end)
                    codes.wait(100);
            }
            // Gives any events after the end time to arrive, so a repeated report would show in
            // the output.
            Thread.sleep(200);
            synchronized (codes) {
                System.out.println("stream player: events "
                        + (codes.size() > 5 ? codes.size() + " events" : codes)
                        + ", active " + player.isActive());
            }
            // Ends the JVM even if a player thread is still running.
            System.exit(0);
        }
    }

    @Test
    public void playersEndWhenTheDeviceIsBusy() throws Exception {
        // The child JVM gets the test's classpath, and its stderr joins stdout, so any exception
        // text shows in the assertion message.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), BusyDevice.class.getName())
                .redirectErrorStream(true).start();
        // A child still running after 60 s is killed, and the assertion below then fails with
        // whatever it printed.
        boolean ended = p.waitFor(60, TimeUnit.SECONDS);
        if (!ended)
            p.destroyForcibly();
        String out = new String(p.getInputStream().readAllBytes());
        assertTrue(out, ended);
        assertTrue("an unopened line is not kept: " + out,
                out.contains("sound player: line false, status [1]"));
        assertTrue("no line: reported once, then the end: " + out,
                out.contains("stream player: events [0, 1], active false"));
    }
}
