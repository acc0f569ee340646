/*
 * Estimates the fundamental frequency of a block of samples in stages that share resultBuffer: a
 * squared-difference function over lags, its cumulative-mean normalization, a search for the first
 * dip under a fixed threshold, and parabolic refinement of that dip. detect must call the stages
 * in this order, because each stage reads the values the one before it left in the buffer. A
 * result of -1 means no pitch.
 */
package calberix.tuner.lib.detection;

import calberix.tuner.lib.config.AudioConfig;

public class YINPitchDetector implements PitchDetector {
    private static final float ABSOLUTE_THRESHOLD = 0.1f;

    private final double sampleRate;
    private final float[] resultBuffer;

    public YINPitchDetector(AudioConfig config) {
        this.sampleRate = config.getSampleRate();
        // Half the read size sets how many lags are tried. With a read size of 2048, lags run from
        // 1 to 1023 and detect needs at least 2047 samples; a shorter buffer throws inside the try
        // and yields -1.
        this.resultBuffer = new float[config.getReadSize()/2];
    }

    @Override
    public double detect(float[] audioBuffer) {
        double pitchInHertz = -1;
        try {
            autoCorrelationDifference(audioBuffer);
            cumulativeMeanNormalizedDifference();
            int tauEstimate = absoluteThreshold();
            if (tauEstimate == -1) {
                return -1;
            }
            float betterTau = parabolicInterpolation(tauEstimate);
            if (betterTau != 0) {
                // Turns a lag in samples into a frequency: at 44100 Hz, a refined lag of 100.25
                // gives about 439.9 Hz.
                pitchInHertz = sampleRate / betterTau;
            }
        } catch (Exception e) {
            // No pitch could be detected; report -1.
        }
        return pitchInHertz;
    }

    private void autoCorrelationDifference(float[] audioBuffer) {
        int bufferSize = resultBuffer.length;
        for (int tau = 1; tau < bufferSize; tau++) {
            resultBuffer[tau] = 0;

            for (int index = 0; index < bufferSize; index++) {
                float delta = audioBuffer[index] - audioBuffer[index + tau];
                resultBuffer[tau] = (float) (resultBuffer[tau] + Math.pow(delta, 2));

            }
        }
    }

    /**
     * Scales each value by tau over the sum of all values from lag 1 to tau, and sets lag 0 to 1.
     * For example, raw values 2 and 4 at lags 1 and 2 become 2*1/2 = 1 and 4*2/6 ≈ 1.33. In a
     * silent block the sum stays 0, so the values become NaN, which fails the threshold test.
     */
    private void cumulativeMeanNormalizedDifference() {
        int tau;
        int bufferSize = resultBuffer.length;
        resultBuffer[0] = 1;
        float runningSum = 0;
        for (tau = 1; tau < bufferSize; tau++) {
            runningSum += resultBuffer[tau];
            resultBuffer[tau] *= tau / runningSum;
        }
    }

    /**
     * Takes the first lag under the threshold and moves on while the next value is smaller, so the
     * result is the bottom of that dip. Values 0.3, 0.08, 0.05 and 0.07 at lags 5 to 8 give 7.
     */
    private int absoluteThreshold() {
        int tau;
        int bufferSize = resultBuffer.length;
        for (tau = 1; tau < bufferSize; tau++) {
            if (resultBuffer[tau] < ABSOLUTE_THRESHOLD) {
                while (tau + 1 < bufferSize && resultBuffer[tau + 1] < resultBuffer[tau]) {
                    tau++;
                }
                return tau;
            }
        }
        return -1;
    }

    private float parabolicInterpolation(int tauEstimate) {
        int bufferSize = resultBuffer.length;
        float betterTau;
        int x0;
        int x2;

        if (tauEstimate < 1) {
            x0 = tauEstimate;
        } else {
            x0 = tauEstimate - 1;
        }

        if (tauEstimate + 1 < bufferSize) {
            x2 = tauEstimate + 1;
        } else {
            x2 = tauEstimate;
        }

        if (x0 == tauEstimate) {
            if (resultBuffer[tauEstimate] <= resultBuffer[x2]) {
                betterTau = tauEstimate;
            } else {
                betterTau = x2;
            }
        } else if (x2 == tauEstimate) {
            if (resultBuffer[tauEstimate] <= resultBuffer[x0]) {
                betterTau = tauEstimate;
            } else {
                betterTau = x0;
            }
        } else {
            float s0 = resultBuffer[x0];
            float s1 = resultBuffer[tauEstimate];
            float s2 = resultBuffer[x2];
            float f = 2 * s1 - s2 - s0;
            if (f == 0) {
                betterTau = 0;
            } else {
                // With s0 = 0.2, s1 = 0.05 and s2 = 0.1, f is -0.2 and the offset is -0.1 / -0.4 =
                // 0.25, which moves the estimate toward the lower neighbour.
                betterTau = tauEstimate + (s2 - s0) / (2 * f);
            }
        }
        return betterTau;
    }
}
