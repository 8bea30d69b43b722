/*
 * Captures microphone audio on a background thread, converts it to mono float frames at the Speex
 * encoder's rate, and streams the encoded bits to an output stream in groups of chunkSize frames.
 * startCapture claims one capture line shared by all instances through the static lock and
 * lineInUse flag, then starts run. stopWithTimeout only sets idle; run notices it at the next
 * group boundary, writes a terminator and exits. run adds squared samples to totals that
 * takeRmsLevel reads under the instance monitor. Its finally block sets finished and calls
 * notifyAll to release waiters in startCapture and stopWithTimeout.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.OutputStream;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

import org.xiph.speex.NbEncoder;

public
class AudioInputMonitor
extends EventSource
implements Runnable
{
    /**
     * Running sum of squared scaled samples since the last reset by takeRmsLevel; the capture
     * thread writes it and callers read it, both under this object's monitor.
     */
    private float sumSquares;
    private int sampleCount;
    private final float quality = 3f;
    /**
     * True when no capture is wanted; startCapture clears it, stopWithTimeout sets it, and run
     * checks it after each group of frames.
     */
    private boolean idle = true;
    /**
     * True when no capture thread is running; only run's finally block sets it, so startCapture
     * waits on it before reusing the line.
     */
    private boolean finished = true;
    private OutputStream output;
    private final int chunkSize;
    /**
     * Gain applied to every sample; volatile because the preference listener updates it while the
     * capture thread reads it.
     */
    private volatile float volume;
    private volatile boolean muted = false; 
    /**
     * Opened by the first run that finds it null and kept; this class only stops it, so later runs
     * by any instance reuse the open line and its format.
     */
    private static TargetDataLine line;
    private static Object lock = new Object();
    /**
     * Guarded by lock, so only one instance holds the line at a time.
     */
    private static boolean lineInUse = false;
    
    public AudioInputMonitor(OutputStream output, int chunkSize) {
        this(chunkSize);
        setOutput(output);
    }
    
    /**
     * The largest frame size in bits over the 16 modes of NbEncoder.NB_FRAME_SIZE is computed but
     * not kept.
     */
    public AudioInputMonitor(int chunkSize) {
        this.chunkSize = chunkSize;
        int maxFrameBits = 0;
        sumSquares = 0f;
        sampleCount = 0;
        for (int i = 0; i < 16; i++) {
            if (NbEncoder.NB_FRAME_SIZE[i] > maxFrameBits) {
                maxFrameBits = NbEncoder.NB_FRAME_SIZE[i];
            }
        }
        volume = getVolume();
        // Keeps volume in step with the shared preference that setVolume writes.
        Prefs.addListener("oQa_B$t;", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                refreshVolume();
            }
        });
    }

    public void setOutput(OutputStream output) {
        this.output = output;
    }

    public static void setVolume(float volume) {
        Prefs.setFloat("oQa_B$t;", volume);
    }

    public static float getVolume() {
        return Prefs.getFloat("oQa_B$t;", 1f);
    }
    
    public void setMuted(boolean muted) {
        this.muted = muted;
    }
    
    private void refreshVolume() {
        // Falls back to the current volume rather than 1 when the preference is absent.
        volume = Prefs.getFloat("oQa_B$t;", volume);
    }
    
    public void startCapture() {
        boolean lineGranted = false;
        synchronized (this) {
            if (!idle) {
                return;
            }
            // Loops until the previous capture thread has finished, since a stopped run may still
            // be encoding its last group.
            for (;;) {
                if (finished) {
                    synchronized (lock) {
                        if (!lineInUse) {
                            // Claims the shared line; if another instance holds it, lineGranted
                            // stays false and error code 7 is fired after leaving the monitor.
                            lineGranted = lineInUse = true;
                        }
                    }
                    if (lineGranted) {
                        idle = false;
                        finished = false;
                        (new Thread(this, "Audio Input")).start();
                    }
                    break;
                }
                try {
                    wait();
                } catch (InterruptedException e) {
                    throw new RuntimeException();
                }
                // Another caller started a capture while this one waited.
                if (!idle) {
                    return;
                }
            }
        }
        if (!lineGranted) {
            fireError(7);
        }
    }
    
    public boolean stopWithTimeout(int timeoutMillis) {
        synchronized (this) {
            // Setting idle lets run exit after its current group of chunkSize frames, so the wait
            // can last up to one group of audio.
            idle = true;
            // With a timeout of zero or less nothing waits, and the result is the current value of
            // finished.
            if (timeoutMillis > 0) {
                try {
                    long endTime = System.currentTimeMillis() + timeoutMillis;
                    while (!finished) {
                        long t = System.currentTimeMillis();
                        if (t >= endTime) {
                            break;
                        }
                        // Waits only for the time left, so early wakeups do not extend the
                        // deadline.
                        wait(endTime - t);
                    }
                } catch (InterruptedException e) {
                    throw new RuntimeException();
                }
            }
            return finished;
        }
    }

    public void run() {
        boolean notified = false;
        try {
            NbEncoder speechEncoder = new NbEncoder();
            speechEncoder.nbinit();
            speechEncoder.setVbr(true);
            speechEncoder.setVbrQuality(quality);
            speechEncoder.setVad(true);
            AudioEncoder encoder = new AudioEncoder(output);
            // Requests the encoder's rate as 16-bit signed little-endian mono; openLine may fall
            // back to another rate or to stereo, so the actual format is read back below.
            if (line == null) {
                line = openLine(new AudioFormat(speechEncoder.getSamplingRate(), 16, 1, true,
                        false));
                line.open();
            }

            AudioFormat format = line.getFormat();
            int channelCount = format.getChannels();
            // Bytes of whole line frames per encoder sample. Example: a 44100 Hz stereo line with
            // an 8000 Hz encoder gives 44100 / 8000 = 5, times 2 channels times 2 bytes, so 20
            // bytes.
            int frameExtent = ((int)format.getSampleRate() / speechEncoder.getSamplingRate()) * channelCount *
                    2;
            // Fractional part of the rate ratio, added to errorCountdown step by step: with the
            // example rates it is 4100, and each time the countdown reaches 8000 one extra line
            // frame is skipped, so on average 5.5125 frames are consumed per output sample.
            int frameRemainder = (int)format.getSampleRate() % speechEncoder.getSamplingRate();
            int errorCountdown = 0;
            int errorReset = speechEncoder.getSamplingRate();

            line.flush();
            line.start();

            int sampleCount = speechEncoder.getFrameSize();
            // Bytes of line input that make one encoder frame; multiplying before dividing keeps
            // the fraction. With a frame size of 160 and the example rates: 160 × 44100 × 2 × 2 /
            // 8000 = 3528.
            int chunkExtent = sampleCount *
                    (int)format.getSampleRate() * channelCount * 2;

            chunkExtent /= speechEncoder.getSamplingRate();
            // Room for one full group of chunkSize frames.
            byte[] inputBuffer = new byte[chunkExtent * chunkSize];
            float[] floatBuffer = new float[sampleCount];
            int chunkCount = 0;
            int bytesConsumed = 0;
            int bytesAcquired = 0;
            for (;;) {
                // Once more than half the buffer is filled, the unread tail moves to the front so
                // the next read has space, and bytesConsumed restarts at 0.
                if (bytesAcquired > inputBuffer.length / 2) {
                    if (bytesAcquired - bytesConsumed > 0) {
                        System.arraycopy(inputBuffer, bytesConsumed,
                                inputBuffer, 0, bytesAcquired - bytesConsumed);
                    }
                    bytesAcquired -= bytesConsumed;
                    bytesConsumed = 0;
                }
                int readCount = line.read(inputBuffer, bytesAcquired,
                        inputBuffer.length - bytesAcquired);

                // A negative count means the line can no longer be read; run ends, and the finally
                // block still releases the line.
                if (readCount < 0) {
                    fireError(4);
                    return;
                }
                // Muting zeroes only the bytes just read, so frames keep reaching the encoder and
                // the level totals as silence.
                if (muted) {
                    Arrays.fill(inputBuffer, bytesAcquired, bytesAcquired + readCount, (byte)0);
                }
                bytesAcquired += readCount;
                // Converts every whole encoder frame that is buffered; leftover bytes wait for the
                // next read.
                while (bytesAcquired - bytesConsumed >= chunkExtent) {
                    float averageScale = volume / channelCount;
                    float sumOfSquares = 0f;
                    for (int sampleIndex = 0; sampleIndex < sampleCount; sampleIndex++) {
                        float channelSum = 0f;
                        for (int channelIndex = 0; channelIndex < channelCount; channelIndex++) {
                            // Only the first line frame of each step is read; the frames skipped
                            // by frameExtent are dropped, not averaged.
                            int i = bytesConsumed + channelIndex * 2;

                            // Little-endian signed 16-bit: the low byte is masked to 0..255 and
                            // the high byte keeps its sign, so bytes 0x00, 0xFF give -256.
                            channelSum += (float)((inputBuffer[i] & 0xFF) |
                                               (inputBuffer[i + 1] << 8));
                        }
                        float sample = channelSum * averageScale;

                        floatBuffer[sampleIndex] = sample;
                        sumOfSquares += sample * sample;
                        bytesConsumed += frameExtent;
                        errorCountdown += frameRemainder;
                        if (errorCountdown >= errorReset) {
                            errorCountdown -= errorReset;
                            bytesConsumed += 2 * channelCount;
                        }
                    }
                    // Updated under the monitor so takeRmsLevel sees the sum and count change
                    // together.
                    synchronized (this) {
                        this.sumSquares += sumOfSquares;
                        this.sampleCount += sampleCount;
                    }
                    // The same floatBuffer is reused for every frame, so onSamples must copy it to
                    // keep the data.
                    onSamples(floatBuffer);
                    speechEncoder.encode(encoder, floatBuffer);
                    chunkCount++;
                    // Output is flushed only once per group of chunkSize frames, which is also the
                    // only point where a stop request is honoured.
                    if (chunkCount == chunkSize) {
                        encoder.flush();
                        if (idle) {
                            encoder.writeBits(15, 5);   // a terminator frame, so the take ends normally
                            encoder.flush();
                            return;
                        }
                        chunkCount = 0;
                    }
                }
            }
        } catch (AudioException e) {
            fireErrorWithMessage(5, e.toString());
            notified = true;
        } catch (LineUnavailableException e) {
            fireError(3);
            notified = true;
        } catch(IllegalArgumentException e) {
            fireError(3);
            notified = true;
        } finally {
            try {
                if (line != null) {
                    line.stop();
                }
            } catch (RuntimeException e) {
                fireError(6);
                throw e;
            } catch (Error e) {
                fireError(6);
                throw e;
            } finally {
                // Releases waiters and the shared line even if stopping the line threw.
                synchronized (this) {
                    finished = true;
                    notifyAll();
                    synchronized (lock) {
                        lineInUse = false;
                    }
                }
                // Reached with notified false when run returns after a failed read or leaves
                // through an exception not caught above; the generic message is then fired unless
                // a stop had been requested.
                if (!notified && !idle) {
                    fireErrorWithMessage(5, "Unknown Error");
                }
            }
        }
    }
    
    /**
     * Root mean square of the scaled samples since the last reset, or -1 if none were taken.
     * Example: samples 100, -100, 100 give 30000 / 3 = 10000, whose root is 100. Passing true
     * starts a new measuring window.
     */
    public float takeRmsLevel(boolean resetAccumulator) {
        float sumOfSquares;
        int sampleCount;
        synchronized (this) {
            sumOfSquares = this.sumSquares;
            sampleCount = this.sampleCount;
            if (resetAccumulator) {
                this.sumSquares = 0f;
                this.sampleCount = 0;
            }
        }
        if (sampleCount == 0) {
            return -1;
        }
        return (float)Math.sqrt(sumOfSquares / sampleCount);
    }
    
    /**
     * Hook called on the capture thread with each frame before it is encoded; does nothing here.
     */
    public void onSamples(float[] samples) { }
    
    private TargetDataLine openLine(AudioFormat format) throws 
            LineUnavailableException {
        // Tries four formats in turn: the requested rate in mono, any rate in mono, any rate in
        // stereo, then 44100 Hz stereo, where -1f is AudioSystem.NOT_SPECIFIED. When the fourth
        // also fails, retryIndex reaches 4 and the exception is rethrown.
        for (int retryIndex = 0; ; ) {
            AudioFormat altFormat = new AudioFormat(retryIndex < 1 ?
                    format.getSampleRate() : retryIndex < 3 ? -1f : 44100f, 16, 
                    retryIndex < 2 ? 1 : 2, true, false);

            try {
                return (TargetDataLine)AudioSystem.getLine(new DataLine.Info(TargetDataLine.class, altFormat));
            } catch (IllegalArgumentException e) {
                if (++retryIndex > 3) {
                    throw e;
                }
            }
        }
    }
    
    private void fireError(int code) {
        fireEvent(code);
    }

    private void fireErrorWithMessage(int code, String message) {
        fireEvent(code, message);
    }
}
