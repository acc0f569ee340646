/*
 * Runs the detector at 44100 Hz with 4096-sample windows on two inputs. A 440 Hz sine of amplitude
 * 0.5 must read within 1 Hz of 440, and an all-zero window must give exactly -1.
 */
package calberix.tuner.lib.detection;

import static org.junit.Assert.assertEquals;

import calberix.tuner.lib.config.AudioConfig;
import org.junit.Test;

public class YINPitchDetectorTest {
    private final PitchDetector detector = new YINPitchDetector(new AudioConfig(44100, 4096));

    @Test
    public void findsTheFrequencyOfASine() {
        float[] window = new float[4096];
        for (int i = 0; i < window.length; i++) {
            window[i] = (float) (0.5 * Math.sin(2 * Math.PI * 440 * i / 44100));
        }
        assertEquals(440, detector.detect(window), 1);
    }

    @Test
    public void findsNoPitchInSilence() {
        assertEquals(-1, detector.detect(new float[4096]), 0);
    }
}
