/*
 * A single-method contract: a window of float samples goes in, a frequency comes out.
 */
package calberix.tuner.lib.detection;

public interface PitchDetector {
    /** Returns the pitch of the buffer in Hz, or -1 where there is none. */
    double detect(float[] audioBuffer);
}
