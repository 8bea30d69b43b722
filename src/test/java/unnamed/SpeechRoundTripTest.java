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

import org.junit.Test;

/**
 * J29/J30: speech recorded through AudioInputMonitor and the encoder plays back through
 * AudioStreamPlayer and SpeechDecoder, and SoundPlayer plays packets that arrive as events. Sound
 * goes through the stand-in mixer of stubs/ (standin.sound.in is the microphone).
 */
public class SpeechRoundTripTest {

    /** Plays bytes and returns the frames decoded; the end event's code goes to code[0]. */
    private static List<float[]> play(byte[] bytes, final int[] code) throws Exception {
        final List<float[]> frames = new ArrayList<float[]>();
        final CountDownLatch end = new CountDownLatch(1);
        AudioStreamPlayer player = new AudioStreamPlayer(new ByteArrayInputStream(bytes),
                AudioFormats.defaultFormat) {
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
        player.start();
        assertTrue(end.await(10, TimeUnit.SECONDS));
        return frames;
    }

    private static double rms(float[] frame) {
        double sum = 0;
        for (float s : frame)
            sum += s * s;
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
        System.setProperty("standin.sound.in", wav.getPath());

        final List<float[]> input = new ArrayList<float[]>();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioInputMonitor recorder = new AudioInputMonitor(out, AudioFormats.defaultFormat) {
            public void onSamples(float[] samples) {
                input.add(samples.clone());
            }
        };
        recorder.startCapture();
        Thread.sleep(1000);
        assertTrue(recorder.stopWithTimeout(750));

        int[] code = { -1 };
        List<float[]> output = play(out.toByteArray(), code);
        assertEquals("a take ends normally, at the terminator", 1, code[0]);
        assertEquals(input.size(), output.size());
        float volume = AudioInputMonitor.getVolume();
        for (int f = 2; f < input.size(); f++) {
            double in = rms(input.get(f)) / volume;
            double prev = rms(input.get(f - 1)) / volume;
            double prev2 = rms(input.get(f - 2)) / volume;
            double got = rms(output.get(f)) / volume;
            if (in > 1000 && prev > 1000)
                assertTrue("frame " + f + ": " + got + " for " + in, got > 0.3 * in);
            if (in == 0 && prev == 0 && prev2 == 0)
                assertTrue("frame " + f + ": " + got, got < 100);
        }
    }

    @Test
    public void streamWithoutTerminatorEndsAsAnError() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioConfig config = new AudioConfig();
        config.reset();
        AudioEncoder encoder = new AudioEncoder(out);
        for (int f = 0; f < AudioFormats.defaultFormat; f++)
            config.encode(encoder, new float[config.getFrameSize()]);
        encoder.flush();
        int[] code = { -1 };
        assertEquals(AudioFormats.defaultFormat, play(out.toByteArray(), code).size());
        assertEquals(2, code[0]);
    }

    @Test
    public void soundPlayerPlaysPacketEvents() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioConfig config = new AudioConfig();
        config.reset();
        AudioEncoder encoder = new AudioEncoder(out);
        float[] frame = new float[config.getFrameSize()];
        for (int f = 0; f < 3; f++) {
            for (int i = 0; i < frame.length; i++)
                frame[i] = (float) (5000 * Math.sin(i * 0.3));
            config.encode(encoder, frame);
        }
        encoder.flush();
        SoundPlayer player = new SoundPlayer();
        player.onEvent(new StateEvent(this, 16, Integer.valueOf(3)));
        player.onEvent(new StateEvent(this, 18, out.toByteArray()));
        assertEquals(3 * frame.length, player.line.getLongFramePosition());
    }
}
