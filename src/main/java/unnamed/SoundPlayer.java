/*
 * Plays encoded speech from state events. One event type sets how many frames are decoded from
 * each byte array; another carries the array, which is decoded frame by frame into 16-bit samples
 * and written to an audio line. loopCount starts at -1 and initialize rejects negative counts, so
 * the count event must arrive before the first array.
 */
package unnamed;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class SoundPlayer extends EventSource
    implements StateListener
{

    private int loopCount;
    private boolean started;
    private float samples[];
    private byte byteBuffer[];
    private SpeechDecoder decoder;
    public SourceDataLine line;
    private FloatControl gainControl;
    private boolean muted;

    public void onEvent(StateEvent event)
    {
        switch(event.type)
        {
        case 18:
            if(!started)
                initialize();
            playBytes((byte[])event.data);
            break;

        case 16:
            setLoopCount(((Integer)event.data).intValue());
            break;
        }
    }

    public void setLoopCount(int count)
    {
        loopCount = count;
    }

    public void initialize()
    {
        if(loopCount < 0)
            throw new IllegalStateException();
        started = true;
        decoder = new SpeechDecoder();
        decoder.init();
        samples = new float[decoder.getFrameSize()];
        byteBuffer = new byte[samples.length * 2];
        openLine();
    }

    public synchronized void openLine()
    {
        if(line != null)
            return;
        // 8000 Hz, 16-bit, mono, signed and little-endian, matching the low-byte-first order that
        // playBytes writes.
        AudioFormat format = new AudioFormat(8000F, 16, 1, true, false);
        try
        {
            line = (SourceDataLine)AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, format));
            line.open(format);
            gainControl = (FloatControl)line.getControl(FloatControl.Type.MASTER_GAIN);
        }
        catch(LineUnavailableException | IllegalArgumentException e)
        {
            // Status 1 reports that no line could be had and status 0 reports a started line. On
            // failure the line is not kept, so a later openLine tries again.
            line = null;
            fireEvent(1);
            return;
        }
        line.start();
        fireEvent(0);
    }

    public void playBytes(byte data[])
    {
        BitReader reader = new BitReader();
        reader.setData(data);
        for(int frame = 0; frame < loopCount; frame++)
        {
            decoder.decodeFrame(reader, samples);
            for(int i = 0; i < samples.length; i++)
            {
                // The cast truncates, and out-of-range values are clamped: 40000.7 becomes 32767,
                // and -40000.2 becomes -32768.
                int sample = (int)samples[i];
                if(sample > 32767)
                    sample = 32767;
                else
                if(sample < -32768)
                    sample = -32768;
                // Low byte first: -2 is 0xFFFE and is written as 0xFE, then 0xFF.
                byteBuffer[i * 2] = (byte)sample;
                byteBuffer[i * 2 + 1] = (byte)(sample >> 8);
            }

            // Shares the monitor with openLine, so this write never sees line mid-assignment.
            // Muted frames are still decoded, which keeps the reader in step, but nothing is
            // written.
            synchronized(this)
            {
                if(line != null && !muted)
                    line.write(byteBuffer, 0, byteBuffer.length);
            }
        }

    }

    public void setVolume(float volume)
    {
        if(gainControl == null)
            return;
        // Zero mutes without touching the gain; other values map linearly. With a range of -80 to
        // 6 dB, a volume of 0.5 sets -37. Before a line is open, nothing happens.
        if(volume == 0.0F)
        {
            muted = true;
        } else
        {
            muted = false;
            float min = gainControl.getMinimum();
            float max = gainControl.getMaximum();
            gainControl.setValue(volume * (max - min) + min);
        }
    }

    public float getVolume()
    {
        // Reverses setVolume's mapping, and reports 0 while muted or before a line is open.
        if(gainControl == null || muted)
            return 0.0F;
        float min = gainControl.getMinimum();
        float max = gainControl.getMaximum();
        return (gainControl.getValue() - min) / (max - min);
    }

    public boolean isLineOpen()
    {
        return line != null;
    }

    public SoundPlayer()
    {
        loopCount = -1;
        started = false;
    }
}
