/*
 * Stand-in for com.carewell.data.Filter, the digital filters of the Carewell ECG device SDK
 * (not served by any registry). Own code written from the callers in ECGBytesToShort.
 *
 * The device sends 1000 samples per second per lead (the XML it feeds says
 * RhythmSamplesPerSecond 1000), so every filter is designed for fs = 1000 Hz:
 *  - HUMFilter: a 50 Hz mains notch (biquad, Q = 10, about 5 Hz wide);
 *  - LowPassXXHzFilter: 2nd-order Butterworth low-pass at 75/90/100/165 Hz;
 *  - EMGXXFilter: muscle-noise filter, 2nd-order Butterworth low-pass at 25/35/45 Hz.
 * Each filter keeps its own state for every lead; the *Free methods drop that state so the next
 * sample starts a fresh stream. The first sample a lead sees after creation or a reset sets that
 * lead's state to the steady state of the sample, so a stream does not start with a step response.
 * The index argument (the running sample number) is not needed for that and is not used.
 */
package com.carewell.data;

public class Filter {

    private static final double SAMPLE_RATE = 1000.0;

    private final Biquad hum = Biquad.notch(50.0, 10.0);
    private final Biquad lowPass75 = Biquad.lowPass(75.0);
    private final Biquad lowPass90 = Biquad.lowPass(90.0);
    private final Biquad lowPass100 = Biquad.lowPass(100.0);
    private final Biquad lowPass165 = Biquad.lowPass(165.0);
    private final Biquad emg25 = Biquad.lowPass(25.0);
    private final Biquad emg35 = Biquad.lowPass(35.0);
    private final Biquad emg45 = Biquad.lowPass(45.0);

    public short HUMFilter(int lead, short value, int index) {
        return hum.filter(lead, value);
    }

    public short LowPass75HzFilter(int lead, short value, int index) {
        return lowPass75.filter(lead, value);
    }

    public short LowPass90HzFilter(int lead, short value, int index) {
        return lowPass90.filter(lead, value);
    }

    public short LowPass100HzFilter(int lead, short value, int index) {
        return lowPass100.filter(lead, value);
    }

    public short LowPass165HzFilter(int lead, short value, int index) {
        return lowPass165.filter(lead, value);
    }

    public short EMG25Filter(int lead, short value, int index) {
        return emg25.filter(lead, value);
    }

    public short EMG35Filter(int lead, short value, int index) {
        return emg35.filter(lead, value);
    }

    public short EMG45Filter(int lead, short value, int index) {
        return emg45.filter(lead, value);
    }

    public void HUMFilterFree() {
        hum.reset();
    }

    public void LowPass75HzFilterFree() {
        lowPass75.reset();
    }

    public void LowPass90HzFilterFree() {
        lowPass90.reset();
    }

    public void LowPass100HzFilterFree() {
        lowPass100.reset();
    }

    public void LowPass165HzFilterFree() {
        lowPass165.reset();
    }

    public void EMG25FilterFree() {
        emg25.reset();
    }

    public void EMG35FilterFree() {
        emg35.reset();
    }

    public void EMG45FilterFree() {
        emg45.reset();
    }

    /**
     * One second-order section (direct form I) with a separate state per lead. Both designs used
     * here have unit gain at 0 Hz, so the steady state for a constant input x is x everywhere.
     */
    private static final class Biquad {
        private final double b0, b1, b2, a1, a2;
        // per lead: x[n-1], x[n-2], y[n-1], y[n-2]
        private double[][] state = new double[0][];

        private Biquad(double b0, double b1, double b2, double a0, double a1, double a2) {
            this.b0 = b0 / a0;
            this.b1 = b1 / a0;
            this.b2 = b2 / a0;
            this.a1 = a1 / a0;
            this.a2 = a2 / a0;
        }

        /** Butterworth low-pass (Q = 1/sqrt(2)), bilinear transform with pre-warping. */
        static Biquad lowPass(double cutoff) {
            double w0 = 2 * Math.PI * cutoff / SAMPLE_RATE;
            double alpha = Math.sin(w0) / (2 * Math.sqrt(0.5));
            double cos = Math.cos(w0);
            return new Biquad((1 - cos) / 2, 1 - cos, (1 - cos) / 2, 1 + alpha, -2 * cos, 1 - alpha);
        }

        /** Notch at the given frequency; q sets the width (bandwidth = f0 / q). */
        static Biquad notch(double f0, double q) {
            double w0 = 2 * Math.PI * f0 / SAMPLE_RATE;
            double alpha = Math.sin(w0) / (2 * q);
            double cos = Math.cos(w0);
            return new Biquad(1, -2 * cos, 1, 1 + alpha, -2 * cos, 1 - alpha);
        }

        short filter(int lead, short value) {
            if (lead >= state.length) {
                double[][] grown = new double[lead + 1][];
                System.arraycopy(state, 0, grown, 0, state.length);
                state = grown;
            }
            double[] s = state[lead];
            double x = value;
            if (s == null) {
                s = new double[]{x, x, x, x};
                state[lead] = s;
            }
            double y = b0 * x + b1 * s[0] + b2 * s[1] - a1 * s[2] - a2 * s[3];
            s[1] = s[0];
            s[0] = x;
            s[3] = s[2];
            s[2] = y;
            long r = Math.round(y);
            if (r > Short.MAX_VALUE) r = Short.MAX_VALUE;
            if (r < Short.MIN_VALUE) r = Short.MIN_VALUE;
            return (short) r;
        }

        void reset() {
            state = new double[0][];
        }
    }
}
