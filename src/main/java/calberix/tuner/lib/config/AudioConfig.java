/*
 * Holds two ints that the constructor sets once and the getters only read; no value is checked,
 * and the tests build one to make a YINPitchDetector.
 */
package calberix.tuner.lib.config;

/** The sample rate (Hz) of the audio and the number of samples in each read. */
public class AudioConfig {
    private final int sampleRate;
    private final int readSize;

    public AudioConfig(int sampleRate, int readSize) {
        this.sampleRate = sampleRate;
        this.readSize = readSize;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getReadSize() {
        return readSize;
    }
}
