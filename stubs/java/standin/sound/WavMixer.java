/*
 * STAND-IN (test/run support, not part of the program): a Java Sound mixer for machines without a
 * sound device. Its capture line (TargetDataLine) plays the part of a microphone by reading a WAV
 * file; its playback lines (SourceDataLine) and clips (Clip) play the part of a speaker by
 * writing a WAV file.
 *
 * System properties:
 *   standin.sound.in   WAV file the capture line reads, from its start each time the line is
 *                      started, at real-time pace; silence after its end. Unset: silence at
 *                      8000 Hz mono. The line offers the file's own rate and channels as 16-bit
 *                      signed little-endian PCM (no rate conversion), so record 8000 Hz or a
 *                      whole multiple of it.
 *   standin.sound.out  WAV file that every playback line of this run writes into, in the order the
 *                      bytes are written (created at the first open after it is set, header kept
 *                      up to date after every write). Unset: played sound is dropped. Playback
 *                      does not wait in real time. All playback lines and clips of a run must use
 *                      one rate and channel count (the sound effects and speech are all 8000 Hz
 *                      mono, 16-bit).
 * Clips play their frames once at each start; they do not loop.
 */
package standin.sound;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

public class WavMixer implements Mixer {
    public static final Mixer.Info INFO = new Mixer.Info("Stand-in WAV mixer", "standin",
            "Capture reads standin.sound.in, playback writes standin.sound.out", "1") { };

    private static WavMixer instance;
    private boolean open;

    /** Shared by all playback lines. */
    private RandomAccessFile sink;
    private AudioFormat sinkFormat;
    private long sinkBytes;

    public static synchronized WavMixer get() {
        if (instance == null)
            instance = new WavMixer();
        return instance;
    }

    /** The format of the capture line: the input file's rate and channels, 16-bit signed LE. */
    static AudioFormat captureFormat() {
        String in = System.getProperty("standin.sound.in");
        if (in != null) {
            try {
                AudioFormat f = AudioSystem.getAudioFileFormat(new File(in)).getFormat();
                return new AudioFormat(f.getSampleRate(), 16, f.getChannels(), true, false);
            } catch (Exception e) {
                throw new IllegalStateException("standin.sound.in: " + e);
            }
        }
        return new AudioFormat(8000f, 16, 1, true, false);
    }

    // ---- Mixer

    public Mixer.Info getMixerInfo() {
        return INFO;
    }

    public Line.Info[] getSourceLineInfo() {
        AudioFormat[] formats = new AudioFormat[2];
        for (int i = 0; i < 2; i++)
            formats[i] = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
                    AudioSystem.NOT_SPECIFIED, 16, AudioSystem.NOT_SPECIFIED,
                    AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, i == 1);
        return new Line.Info[] { new DataLine.Info(SourceDataLine.class, formats,
                AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED), new DataLine.Info(Clip.class,
                formats, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED) };
    }

    public Line.Info[] getTargetLineInfo() {
        return new Line.Info[] { new DataLine.Info(TargetDataLine.class, captureFormat()) };
    }

    public Line.Info[] getSourceLineInfo(Line.Info info) {
        return isLineSupported(info) && isSource(info.getLineClass())
                ? getSourceLineInfo() : new Line.Info[0];
    }

    /** Whether a line of the class plays: a playback line or a clip serves it. */
    private static boolean isSource(Class c) {
        return c.isAssignableFrom(SourceDataLine.class) || c.isAssignableFrom(Clip.class);
    }

    public Line.Info[] getTargetLineInfo(Line.Info info) {
        return isLineSupported(info) && info.getLineClass().isAssignableFrom(TargetDataLine.class)
                ? getTargetLineInfo() : new Line.Info[0];
    }

    /** Source lines and clips take any 16-bit signed PCM; the capture line its one format. */
    public boolean isLineSupported(Line.Info info) {
        Class c = info.getLineClass();
        boolean source = isSource(c);
        boolean target = c.isAssignableFrom(TargetDataLine.class);
        if (!source && !target)
            return false;
        if (!(info instanceof DataLine.Info))
            return true;
        AudioFormat[] formats = ((DataLine.Info) info).getFormats();
        if (formats.length == 0)
            return true;
        for (AudioFormat f : formats) {
            if (target && captureFormat().matches(f))
                return true;
            if (source && f.getEncoding() == AudioFormat.Encoding.PCM_SIGNED
                    && f.getSampleSizeInBits() == 16)
                return true;
        }
        return false;
    }

    public Line getLine(Line.Info info) throws LineUnavailableException {
        if (!isLineSupported(info))
            throw new IllegalArgumentException("not supported: " + info);
        AudioFormat asked = info instanceof DataLine.Info
                && ((DataLine.Info) info).getFormats().length > 0
                ? ((DataLine.Info) info).getFormats()[0] : null;
        if (info.getLineClass().isAssignableFrom(TargetDataLine.class))
            return new CaptureLine();
        if (!info.getLineClass().isAssignableFrom(SourceDataLine.class))
            return autoClosing(new ClipLine(new PlaybackLine(asked)));
        return new PlaybackLine(asked);
    }

    /**
     * Applet.newAudioClip (bell, talk, time warning) plays only a Clip that is the JDK's own
     * com.sun.media.sound.AutoClosingClip; its fallback, a SourceDataLine, never starts its thread
     * in Java 17. So the clip wears that interface through a proxy, whose own two methods do
     * nothing.
     */
    static Clip autoClosing(final Clip clip) {
        final Class<?> c;
        try {
            c = Class.forName("com.sun.media.sound.AutoClosingClip");
        } catch (ClassNotFoundException e) {
            return clip;
        }
        return (Clip) Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] { c },
                (proxy, m, args) -> {
                    if (m.getDeclaringClass() == c)
                        return Boolean.FALSE;
                    try {
                        return m.invoke(clip, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    public int getMaxLines(Line.Info info) {
        return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    /**
     * Always empty, unlike a Java Sound mixer, which lists the source lines currently open on it.
     */
    public Line[] getSourceLines() {
        return new Line[0];
    }

    public Line[] getTargetLines() {
        return new Line[0];
    }

    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException();
    }

    public void unsynchronize(Line[] lines) {
        throw new IllegalArgumentException();
    }

    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    public void open() {
        open = true;
    }

    public void close() {
        open = false;
    }

    public boolean isOpen() {
        return open;
    }

    public Control[] getControls() {
        return new Control[0];
    }

    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException(String.valueOf(control));
    }

    /**
     * Mixer listeners are dropped and never hear of anything.
     */
    public void addLineListener(LineListener listener) { }

    public void removeLineListener(LineListener listener) { }

    // ---- the output file

    /** The file is little-endian; a big-endian line is swapped as it writes. */
    synchronized void openSink(AudioFormat format) throws LineUnavailableException {
        if (sink != null) {
            if (sinkFormat.getSampleRate() != format.getSampleRate()
                    || sinkFormat.getChannels() != format.getChannels())
                throw new LineUnavailableException("standin.sound.out already holds " + sinkFormat);
            return;
        }
        sinkFormat = format;
        String out = System.getProperty("standin.sound.out");
        if (out == null)
            return;
        try {
            sink = new RandomAccessFile(out, "rw");
            sink.setLength(0);
            sink.write(new byte[44]);
            writeHeader();
        } catch (IOException e) {
            throw new LineUnavailableException("standin.sound.out: " + e);
        }
    }

    synchronized void writeSink(byte[] b, int off, int len) {
        if (sink == null)
            return;
        try {
            sink.seek(44 + sinkBytes);
            sink.write(b, off, len);
            sinkBytes += len;
            writeHeader();
        } catch (IOException e) {
            throw new IllegalStateException("standin.sound.out: " + e);
        }
    }

    private void writeHeader() throws IOException {
        int channels = sinkFormat.getChannels();
        int rate = (int) sinkFormat.getSampleRate();
        sink.seek(0);
        sink.writeBytes("RIFF");
        sink.writeInt(Integer.reverseBytes((int) (36 + sinkBytes)));
        sink.writeBytes("WAVEfmt ");
        sink.writeInt(Integer.reverseBytes(16));
        sink.writeShort(Short.reverseBytes((short) 1));
        sink.writeShort(Short.reverseBytes((short) channels));
        sink.writeInt(Integer.reverseBytes(rate));
        sink.writeInt(Integer.reverseBytes(rate * channels * 2));
        sink.writeShort(Short.reverseBytes((short) (channels * 2)));
        sink.writeShort(Short.reverseBytes((short) 16));
        sink.writeBytes("data");
        sink.writeInt(Integer.reverseBytes((int) sinkBytes));
    }

    // ---- lines

    /** What all kinds of line share: format, open/start state, frame counting. */
    abstract static class BaseLine implements DataLine {
        AudioFormat format;
        boolean open;
        boolean running;
        long frames;
        private final List<Control> controls = new ArrayList<Control>();

        BaseLine(AudioFormat format) {
            this.format = format;
            // The gain control keeps whatever value is set, but that value never scales the
            // written samples, unlike a real MASTER_GAIN.
            controls.add(new FloatControl(FloatControl.Type.MASTER_GAIN, -80f, 6f, 0.1f, 0, 0f,
                    "dB") { });
        }

        public void drain() { }

        public void flush() { }

        public synchronized void start() {
            running = true;
        }

        public synchronized void stop() {
            running = false;
        }

        public boolean isRunning() {
            return running;
        }

        public boolean isActive() {
            return running;
        }

        public AudioFormat getFormat() {
            return format;
        }

        public int getBufferSize() {
            return (int) format.getSampleRate() * format.getFrameSize() / 2;
        }

        public int getFramePosition() {
            return (int) frames;
        }

        public long getLongFramePosition() {
            return frames;
        }

        public long getMicrosecondPosition() {
            return (long) (frames * 1e6 / format.getSampleRate());
        }

        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }

        public void open() throws LineUnavailableException {
            open(format);
        }

        public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
            open(format);
        }

        public abstract void open(AudioFormat format) throws LineUnavailableException;

        public void close() {
            open = false;
            running = false;
        }

        public boolean isOpen() {
            return open;
        }

        public Control[] getControls() {
            return controls.toArray(new Control[0]);
        }

        public boolean isControlSupported(Control.Type type) {
            for (Control c : controls)
                if (c.getType() == type)
                    return true;
            return false;
        }

        public Control getControl(Control.Type type) {
            for (Control c : controls)
                if (c.getType() == type)
                    return c;
            throw new IllegalArgumentException("no control " + type);
        }

        /**
         * Line listeners are dropped, so no OPEN, START, STOP or CLOSE events are ever sent,
         * unlike Java Sound lines, which send them.
         */
        public void addLineListener(LineListener listener) { }

        public void removeLineListener(LineListener listener) { }
    }

    /** The microphone: reads standin.sound.in at real-time pace. */
    static class CaptureLine extends BaseLine implements TargetDataLine {
        private AudioInputStream in;
        private long startMillis;
        private long delivered;

        CaptureLine() {
            super(captureFormat());
        }

        public Line.Info getLineInfo() {
            return new DataLine.Info(TargetDataLine.class, format);
        }

        /** The bytes that have arrived in real time and not been read. */
        public synchronized int available() {
            if (!running)
                return 0;
            long due = (long) ((System.currentTimeMillis() - startMillis)
                    * format.getSampleRate() * format.getFrameSize() / 1000.0);
            long n = Math.min(due - delivered, getBufferSize());
            return n <= 0 ? 0 : (int) (n - n % format.getFrameSize());
        }

        public void open(AudioFormat asked) throws LineUnavailableException {
            if (!format.matches(asked))
                throw new LineUnavailableException("stand-in capture offers only " + format);
            open = true;
        }

        /** Each start begins the input file again. */
        public synchronized void start() {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) { }
                in = null;
            }
            String path = System.getProperty("standin.sound.in");
            if (path != null) {
                try {
                    in = AudioSystem.getAudioInputStream(format,
                            AudioSystem.getAudioInputStream(new File(path)));
                } catch (Exception e) {
                    throw new IllegalStateException("standin.sound.in: " + e);
                }
            }
            startMillis = System.currentTimeMillis();
            delivered = 0;
            super.start();
        }

        /** Blocks until len bytes (whole frames) have "arrived" in real time. */
        public int read(byte[] b, int off, int len) {
            int frameSize = format.getFrameSize();
            len -= len % frameSize;
            if (!running)
                return 0;
            double bytesPerMilli = format.getSampleRate() * frameSize / 1000.0;
            long due = startMillis + (long) Math.ceil((delivered + len) / bytesPerMilli);
            long wait;
            while ((wait = due - System.currentTimeMillis()) > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return 0;
                }
            }
            int got = 0;
            synchronized (this) {
                if (in != null) {
                    try {
                        while (got < len) {
                            int n = in.read(b, off + got, len - got);
                            if (n < 0)
                                break;
                            got += n;
                        }
                    } catch (IOException e) {
                        throw new IllegalStateException("standin.sound.in: " + e);
                    }
                }
            }
            for (int i = got; i < len; i++)
                b[off + i] = 0;
            delivered += len;
            frames += len / frameSize;
            return len;
        }
    }

    /** The speaker: appends to standin.sound.out. */
    class PlaybackLine extends BaseLine implements SourceDataLine {
        PlaybackLine(AudioFormat asked) {
            super(asked != null && asked.getSampleRate() != AudioSystem.NOT_SPECIFIED
                    ? asked : new AudioFormat(8000f, 16, 1, true, false));
        }

        public Line.Info getLineInfo() {
            return new DataLine.Info(SourceDataLine.class, format);
        }

        /** Writes never wait, so the whole buffer is always free. */
        public int available() {
            return getBufferSize();
        }

        public void open(AudioFormat asked) throws LineUnavailableException {
            openSink(asked);
            format = asked;
            open = true;
        }

        public int write(byte[] b, int off, int len) {
            len -= len % format.getFrameSize();
            if (format.isBigEndian()) {
                byte[] swapped = new byte[len];
                for (int i = 0; i < len; i += 2) {
                    swapped[i] = b[off + i + 1];
                    swapped[i + 1] = b[off + i];
                }
                writeSink(swapped, 0, len);
            } else
                writeSink(b, off, len);
            frames += len / format.getFrameSize();
            return len;
        }
    }

    /** A sound effect: keeps its frames; each start appends them, from the position on. */
    class ClipLine extends BaseLine implements Clip {
        private final PlaybackLine out;
        private byte[] data = new byte[0];

        /** The frames go out through a playback line of the clip's format. */
        ClipLine(PlaybackLine out) {
            super(out.format);
            this.out = out;
        }

        public Line.Info getLineInfo() {
            return new DataLine.Info(Clip.class, format);
        }

        public int available() {
            return 0;
        }

        public void open(AudioFormat asked) throws LineUnavailableException {
            open(asked, data, 0, 0);
        }

        public void open(AudioFormat asked, byte[] b, int off, int len)
                throws LineUnavailableException {
            out.open(asked);
            format = asked;
            data = Arrays.copyOfRange(b, off, off + len);
            frames = 0;
            open = true;
        }

        public void open(AudioInputStream stream) throws LineUnavailableException, IOException {
            byte[] b = stream.readAllBytes();
            open(stream.getFormat(), b, 0, b.length);
        }

        /** Writes never wait, so the clip has played to its end when start returns. */
        public synchronized void start() {
            // A Java Sound clip plays asynchronously and stops by itself at its end; this one
            // writes all its frames at once and stays running until stop() is called.
            int from = (int) Math.min(frames * format.getFrameSize(), data.length);
            out.write(data, from, data.length - from);
            frames = getFrameLength();
        }

        public int getFrameLength() {
            return data.length / format.getFrameSize();
        }

        public long getMicrosecondLength() {
            return (long) (getFrameLength() * 1e6 / format.getSampleRate());
        }

        public void setFramePosition(int frame) {
            frames = frame;
        }

        public void setMicrosecondPosition(long microseconds) {
            frames = (long) (microseconds * format.getSampleRate() / 1e6);
        }

        public void setLoopPoints(int start, int end) { }

        /**
         * Looping does nothing here, so the clip plays no frames at all, whereas Java Sound's loop
         * starts playback from the current position.
         */
        public void loop(int count) { }
    }
}
