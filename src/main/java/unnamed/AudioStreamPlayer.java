package unnamed;

import java.io.InputStream;
import java.util.LinkedList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * This class plays an audio stream.
 */
public class AudioStreamPlayer extends EventSource implements Runnable {
  private boolean muted = false;
  private FloatControl gainControl;
  private InputStream source;
  private final int framesPerPacket;
  private boolean running = false;
  private boolean started = false;
  private boolean playing = false;
  private boolean stopRequested = false;
  private final LinkedList buffers = new LinkedList();
  /**
   * Until setDelay is called the threshold is never reached, so no samples are dropped.
   */
  private int delayBuffers = Integer.MAX_VALUE;
  private static SourceDataLine outputLine;
  private static AudioStreamPlayer currentPlayer;
  private static Object playerLock = new Object();
  private static Thread playbackThread;

  /**
   * Sole constructor.
   *
   * @param source a stream of compressed audio
   */
  public AudioStreamPlayer(InputStream source, int framesPerPacket) {
    this.source = source;
    this.framesPerPacket = framesPerPacket;
  }

  public void setDelay(int millis) {
    // Stores the delay as a count of queued buffers, so 200 ms gives 10. A delay under 20 ms
    // gives 1, since convertAndQueue divides by the threshold.
    delayBuffers = Math.max(millis / 20, 1);
  }

  /**
   * Starts playback. This may affect other instances.
   */
  public void start() {
    boolean startThread = false;
    synchronized (this) {
      running = true;
      if (!started) {
        startThread = true;
        started = true;
      }
    }
    synchronized (buffers) {
      buffers.clear();
      synchronized (playerLock) {
        // One playback thread serves every instance. It waits on playerLock until some player is
        // current, plays that player's queue, then waits again.
        if (playbackThread == null) {
          playbackThread = new Thread() {
            public void run() {
              try {
                while (true) {
                  AudioStreamPlayer player = null;
                  synchronized (playerLock) {
                    while (currentPlayer == null) playerLock.wait();
                    player = currentPlayer;
                  }
                  player.playQueued();
                }
              } catch (InterruptedException e) {
                throw new RuntimeException();
              }
            }
          };
          playbackThread.start();
        }
        // If another player is current, this one is not made current and playing stays false. Its
        // first enqueue then returns false and decoding stops.
        if (currentPlayer == null || currentPlayer == this) {
          playing = true;
          currentPlayer = this;
          playerLock.notifyAll();
        }
      }
    }
    if (startThread) new Thread(this).start();
  }

  /**
   * Requests that this player stop.
   */
  public void stop() {
    stopRequested = true;
    flush();
  }

  /**
   * Requests that this player flush its buffer, then stop.
   */
  public void flush() {
    synchronized (this) { running = false; }
    // A null buffer marks the end of the queue; playQueued stops when it takes one.
    enqueue(null);
  }

  public void run() {
    Event error = null;
    try {
      playLoop();
      error = new Event(this, 1);
    } catch (AudioException e) {
      // An error that follows a requested stop is not reported.
      if (!stopRequested) error = new Event(this, 2, e.getMessage());
    } finally {
      synchronized (this) {
        started = false;
      }
      try {
        source.close();
      } catch (Exception e) { }
      source = null;
      // Ends the queue, then waits until the playback thread has played it out. The event is
      // therefore forwarded only after playback ends.
      enqueue(null);
      waitForDrain();
      if (error != null) forwardEvent(error);
    }
  }

  private void playLoop() throws AudioException {
    SpeechDecoder decoder = new SpeechDecoder();
    decoder.init();
    float[] buf = new float[decoder.getFrameSize()];
    BitInputStream in = new BitInputStream(source);
    while (true) {
      synchronized (this) {
        if (!running) return;
      }
      int numBuffers;
      synchronized (buffers) {
        numBuffers = buffers.size();
      }
      int chunk = 0;
      // Decodes framesPerPacket frames between calls to resetBits. The running flag is checked only
      // between these groups.
      while (chunk < framesPerPacket) {
        if (decoder.decodeFrame(in, buf) == 1) return;
        // enqueue returns false once this player is no longer playing, which ends decoding.
        if (!convertAndQueue(buf, numBuffers)) return;
        chunk++;
      }
      in.resetBits();
    }
  }

  public boolean convertAndQueue(float[] buf, int numBuffers) {
    int multiplier;
    if (numBuffers < delayBuffers) multiplier = 0;
    else {
      // The speed-up grows with the queue beyond the threshold. For example, 15 buffers with a
      // threshold of 10 give (5*4)/10 = 2, and the result is capped at 16.
      multiplier = ((numBuffers - delayBuffers) * 4) / delayBuffers;
      if (multiplier > 16) multiplier = 16;
    }
    final int divisor = 160;
    // The output holds fewer samples as multiplier grows. For example, 160 input samples at
    // multiplier 2 give (160*158+2)/160 = 158 samples, which is 316 bytes.
    byte[] bytes = new byte[
      ((buf.length * (divisor - multiplier) + multiplier) / divisor) * 2
    ];
    int remaining = 1;
    int out = 0;
    for (int i = 0; i < buf.length; i++) {
      int singleSample = (int)buf[i];
      if (singleSample > Short.MAX_VALUE) singleSample = Short.MAX_VALUE;
      else if (singleSample < Short.MIN_VALUE) singleSample = Short.MIN_VALUE;
      // Writes the low byte first, matching the little-endian 16-bit format the line is opened
      // with.
      bytes[out++] = (byte)singleSample;
      bytes[out++] = (byte)(singleSample >> 8);
      // Drop input samples at a rate set by multiplier, so that a long
      // queue drains faster.
      remaining -= multiplier;
      if (remaining <= 0) {
        remaining += divisor - multiplier;
        i++;
      }
    }
    return enqueue(bytes);
  }

  private void waitForDrain() {
    try {
      synchronized (buffers) {
        while (playing) {
          buffers.wait();
        }
      }
    } catch (InterruptedException e) {
      throw new RuntimeException();
    }
  }

  private boolean enqueue(byte[] buf) {
    synchronized (buffers) {
      buffers.addLast(buf);
      buffers.notifyAll();
      return playing;
    }
  }

  private void playQueued() {
    try {
      // The output line is static and shared by all players. It is opened once as 8000 Hz,
      // 16-bit, mono, signed and little-endian. If it cannot be opened, this player ends as after
      // its last buffer.
      if (outputLine == null) {
        final AudioFormat fmt = new AudioFormat(8000, 16, 1, true, false);
        try {
          SourceDataLine line = (SourceDataLine)AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, fmt));
          line.open(fmt);
          line.start();
          outputLine = line;
        } catch (LineUnavailableException e) {
          fireEvent(0, e.toString());
          return;
        } catch (IllegalArgumentException e) {
          fireEvent(0, e.toString());
          return;
        }
      }
      gainControl = (FloatControl)outputLine.getControl(FloatControl.Type.MASTER_GAIN);
      while (true) {
        byte[] frame;
        synchronized (buffers) {
          while (buffers.isEmpty()) buffers.wait();
          frame = (byte[])buffers.removeFirst();
        }
        if (frame == null) break;
        // Muted buffers are still taken from the queue, so the queue keeps draining.
        if (!muted) {
          outputLine.write(frame, 0, frame.length);
        }
      }
    } catch (InterruptedException e) {
      throw new RuntimeException();
    } finally {
      // Clearing playing wakes waitForDrain. Clearing currentPlayer lets the shared thread wait
      // for the next player.
      synchronized (buffers) {
        playing = false;
        buffers.notifyAll();
      }
      synchronized (playerLock) {
        currentPlayer = null;
      }
    }
  }

  /**
   * Returns whether this player is the current one and its decoding thread
   * is still running.
   */
  public boolean isActive() {
    synchronized (buffers) {
      return currentPlayer == this && started;
    }
  }

  /**
   * Returns the value passed to the constructor.
   */
  public int getFramesPerPacket() {
    return framesPerPacket;
  }
}
