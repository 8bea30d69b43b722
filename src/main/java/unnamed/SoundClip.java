package unnamed;

import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.UnsupportedAudioFileException;

/* An audio clip for a sound effect.
 */
public class SoundClip
{
    private Clip clip;
    private FloatControl gainControl;
    private boolean muted = false;
    
    public SoundClip(String path)
    {
        AudioInputStream ais = null;
        
        Mixer.Info[] infos = AudioSystem.getMixerInfo();
        Mixer mixer = null;
        // The last mixer whose name starts with "Java" wins. Without one (Java 17 has none), the
        // clip comes from the default mixer; with no clip line at all, clip stays null and play
        // does nothing.
        for(int i = 0; i < infos.length; i++)
        {
            if (infos[i].getName().startsWith("Java"))
                mixer = AudioSystem.getMixer(infos[i]);
        }
        try
        {
            ais = AudioSystem.getAudioInputStream(
                getClass().getResource(path));
            DataLine.Info info = new DataLine.Info(Clip.class,
                ais.getFormat());
            Clip line = (Clip)(mixer != null ? mixer.getLine(info)
                : AudioSystem.getLine(info));
            line.open(ais);
            clip = line;
            gainControl = (FloatControl)clip.getControl(
                FloatControl.Type.MASTER_GAIN);        }
        catch (UnsupportedAudioFileException e) { }
        catch (IOException e) { }
        catch (LineUnavailableException e) { }
        catch (IllegalArgumentException e) { }
        finally
        {
            // Clip.open reads the whole stream into memory, so the stream can be closed right
            // after, and is closed as well when no clip could be had.
            try { if (ais != null) ais.close(); }
            catch (IOException e) { }
        }
    }
    
    public void play()
    {
        if(!muted && clip != null)
        {
            // Stop and rewind, so a repeated play restarts from the beginning instead of being
            // ignored.
            clip.stop();
            clip.setFramePosition(0);
            clip.start();
        }
    }
    
    /* Sets the volume on a scale of 0-1.
     */
    public void setVolume(float volume)
    {
        if(gainControl == null)
            return;
        // Zero mutes without touching the gain, so the last gain remains set.
        if(volume == 0)
            muted = true;
        else
        {
            muted = false;
            float max = gainControl.getMaximum();
            float min = gainControl.getMinimum();
            // The volume maps linearly onto the gain range in decibels. With min -80 and max 6,
            // 0.5 gives -37.
            gainControl.setValue(volume * (max - min) + min);
        }
    }
    
    public float getVolume()
    {
        if(muted || gainControl == null)
            return 0;
        float max = gainControl.getMaximum();
        float min = gainControl.getMinimum();
        // The inverse of setVolume's mapping, so reading returns the value that was set.
        return (gainControl.getValue() - min) / (max - min);
    }
    
    public boolean isPlaying()
    {
        return clip != null && clip.isRunning();
    }
}
