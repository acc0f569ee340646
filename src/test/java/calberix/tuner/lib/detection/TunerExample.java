/*
 * Reads the whole WAV file named by the wav system property and decodes its data as little-endian
 * signed 16-bit samples scaled into [-1, 1). It feeds back-to-back 4096-sample windows, which do
 * not overlap, to a YINPitchDetector. For each window it prints the start time and the detected
 * pitch.
 */
package calberix.tuner.lib.detection;

import calberix.tuner.lib.config.AudioConfig;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import org.junit.Test;

/** Prints the pitch of each window of a 16-bit PCM mono WAV file: mvn -q test -Dtest=TunerExample -Dwav=FILE */
public class TunerExample {
    private static final int READ_SIZE = 4096;

    @Test
    public void printPitches() throws Exception {
        try (AudioInputStream in = AudioSystem.getAudioInputStream(new File(System.getProperty("wav")))) {
            float rate = in.getFormat().getSampleRate();
            PitchDetector detector = new YINPitchDetector(new AudioConfig((int) rate, READ_SIZE));
            ByteBuffer samples = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
            float[] window = new float[READ_SIZE];
            // A tail shorter than a full window is skipped: 10000 bytes give one window and leave
            // 904 samples unread. start counts samples, so at 44100 Hz the second window prints
            // 0.093 s.
            for (int start = 0; samples.remaining() >= 2 * READ_SIZE; start += READ_SIZE) {
                for (int i = 0; i < READ_SIZE; i++) {
                    window[i] = samples.getShort() / 32768f;
                }
                System.out.printf("%.3f s: %.2f Hz%n", start / rate, detector.detect(window));
            }
        }
    }
}
