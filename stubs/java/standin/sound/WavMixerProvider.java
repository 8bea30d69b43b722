/*
 * STAND-IN (test/run support, not part of the program): offers the stand-in sound device
 * WavMixer to Java Sound where no sound device exists. It is found through
 * stubs/resources/META-INF/services/javax.sound.sampled.spi.MixerProvider, so only when stubs/ is
 * on the class path. See WavMixer for the system properties that name its WAV files.
 */
package standin.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class WavMixerProvider extends MixerProvider {
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { WavMixer.INFO };
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != null && info != WavMixer.INFO)
            throw new IllegalArgumentException(String.valueOf(info));
        return WavMixer.get();
    }
}
