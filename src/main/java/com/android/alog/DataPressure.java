/*
 * Buffers pressure samples, each with an elapsed time measured from the first sample, and derives
 * a current pressure and a trend value. The trend is the RMS residual of a least-squares line
 * fitted to elapsed time against pressure. It is 90 when there are no samples or two or fewer are
 * usable, and 90 is added when fewer than sampleCount samples are used. calculatePressure() takes
 * its window from the start of the buffer. calculatePressureAt() starts from the sample nearest a
 * given time and steps back by smoothingIntervalMs. addSample() must fill the buffer before either
 * calculation gives a result.
 */
package com.android.alog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class DataPressure {
    /**
     * Both outputs are -1 until a calculation sets them; reset() returns them to -1.
     */
    public double pressure;
    public double pressureTrend;
    public boolean enabled;
    /**
     * Window size for calculatePressure(); the regression adds 90 when it gets fewer samples than
     * this.
     */
    public int sampleCount;
    public List<PressureData> samples;
    public long firstTime;
    /**
     * Step in milliseconds that calculatePressureAt() moves back between picks.
     */
    public int smoothingIntervalMs;
    /**
     * Maximum number of samples calculatePressureAt() feeds into the regression.
     */
    public int maxSamples;

    public DataPressure() {
        this.enabled = false;
        this.samples = null;
        this.pressure = -1;
        this.pressureTrend = -1;
        DebugLog.logInfo("DataPressure", "start - getPressure()");
        this.sampleCount = 5;
        this.samples = new ArrayList<>();
        this.firstTime = 0;
        this.smoothingIntervalMs = 200;
        this.maxSamples = 10;
        DebugLog.logInfo("DataPressure", "end - getPressure()");
    }

    /**
     * Each double goes through its decimal string, so 0.1 is divided as exactly 0.1. The result is
     * rounded away from zero (RoundingMode.UP) at 12 places, so 1/3 gives 0.333333333334. Division
     * by zero returns 0.0.
     */
    public final double safeDivide(double v1, double v2) {
        try {
            BigDecimal dividend = new BigDecimal(Double.toString(v1));
            BigDecimal divisor = new BigDecimal(Double.toString(v2));
            BigDecimal quotient = dividend.divide(divisor, 12, RoundingMode.UP);

            return Double.parseDouble(quotient.toString());
        }
        catch (Exception ex) {
            DebugLog.logDebug("DataPressure", "end1 - calcDIV(double, double)");
            return 0.0;
        }
    }

    /**
     * Multiplies via decimal strings and rounds up at 12 places: 0.1 times 0.2 gives 0.02, not
     * 0.020000000000000004. Unlike safeDivide(), nothing is caught, so a NaN or infinite argument
     * throws NumberFormatException from the BigDecimal constructor.
     */
    public final double safeMultiply(double v1, double v2) {
        BigDecimal multiplicand = new BigDecimal(Double.toString(v1));
        BigDecimal multiplier = new BigDecimal(Double.toString(v2));
        BigDecimal product = multiplicand.multiply(multiplier);
        return Double.parseDouble(product.setScale(12, RoundingMode.UP).toString());
    }

    /**
     * With no samples, only the trend changes, to 90, and pressure keeps its previous value.
     */
    public void calculatePressure() {
        DebugLog.logInfo("DataPressure", "start - calcPressureData()");
        int i;
        if (this.samples == null || this.samples.isEmpty()) {
            this.pressureTrend = 90;
            DebugLog.logInfo("DataPressure", "end2 - calcPressureData()");
        }
        else {
            // Pressure of the first stored sample
            this.pressure = this.samples.get(0).pressure;
            DebugLog.logInfo("DataPressure", "pos : 0 pressure : " + this.pressure);
            // Create array list for calculating regression trend
            List<PressureData> sampleList = new ArrayList<PressureData>();

            i = 0;
            // Takes samples from index 0 onward until sampleCount are collected, the buffer runs
            // out, or a sample repeats the previous sample's time. For example, times 0, 100, 100
            // give a two-sample list, so the trend is 90.
            while (sampleList.size() < this.sampleCount) {
                if (this.samples.size() <= i) {
                    DebugLog.logInfo("DataPressure", "break num error sampleList loop");
                    break;
                }

                PressureData sampleData = this.samples.get(i);
                DebugLog.logInfo("DataPressure", "time : " + sampleData.time + " elapsedTime : " +
                        sampleData.elapsedTime + " pressure : " + sampleData.pressure);
                if (sampleList.size() != 0 && sampleList.get(sampleList.size() - 1).time == sampleData.time) {
                    DebugLog.logInfo("DataPressure", "break create sampleList loop");
                    break;
                }

                sampleList.add(sampleData);
                i = i + 1;
            }

            // Calculate pressure trend
            this.pressureTrend = calculateRegressionTrend(sampleList.toArray(new PressureData[sampleList.size()]));
            DebugLog.logInfo("DataPressure", "pressure : " + this.pressure + " pressureTrend : " + this.pressureTrend);
            DebugLog.logInfo("DataPressure", "end - calcPressureData()");
        }
    }

    /**
     * A gpsTime of -1 leaves both outputs unchanged.
     */
    public void calculatePressureAt(long gpsTime) {

        DebugLog.logInfo("DataPressure", "start - calcPressureData(long)");
        if (gpsTime == -1) {
            DebugLog.logInfo("DataPressure", "end2 - calcPressureData(long)");
        }
        else {
            if (this.samples == null || this.samples.isEmpty()) {
                this.pressureTrend = 90;
                DebugLog.logInfo("DataPressure", "end3 - calcPressureData(long)");
            }
            else {
                DebugLog.logInfo("DataPressure", "gpsTime : " + gpsTime);

                int position = findNearestIndex(gpsTime);
                // On a non-empty list this branch is only a guard; findNearestIndex returns -1 for
                // an empty list.
                if (position == -1) {
                    this.pressureTrend = 90;
                    DebugLog.logInfo("DataPressure", "end4 - calcPressureData(long)");
                } else {
                    // Pressure of the sample nearest to gpsTime
                    this.pressure = this.samples.get(position).pressure;
                    DebugLog.logInfo("DataPressure", "pos : " + position + " pressure : " + this.pressure);

                    // Create array list for calculating regression trend
                    List<PressureData> sampleList = new ArrayList<PressureData>();

                    long startTime = this.samples.get(position).time;

                    // Step back in time by the smoothing interval, taking the nearest sample each time
                    while (sampleList.size() < maxSamples && position != -1) {
                        PressureData sampleData = this.samples.get(position);
                        DebugLog.logInfo("DataPressure", "time : " + sampleData.time +
                                " elapsedTime : " + sampleData.elapsedTime +
                                " pressure : " + sampleData.pressure);
                        if (sampleList.size() != 0 && sampleList.get(sampleList.size() - 1).time == sampleData.time) {
                            DebugLog.logInfo("DataPressure", "break create sampleList loop");
                            break;
                        }

                        sampleList.add(sampleData);
                        startTime = startTime - smoothingIntervalMs;
                        position = findNearestIndex(startTime);
                    }

                    // Calculate pressure trend
                    this.pressureTrend = calculateRegressionTrend(sampleList.toArray(new PressureData[sampleList.size()]));
                    DebugLog.logInfo("DataPressure", "pressure : " + this.pressure + " pressureTrend : " + this.pressureTrend);
                    DebugLog.logInfo("DataPressure", "end - calcPressureData(long)");
                }
            }
        }
    }

    /**
     * Scans linearly for the smallest time distance. Because the comparison is strict, a tie keeps
     * the earlier index: with times 0 and 200 and a target of 100, it returns 0. An empty list
     * gives -1.
     */
    public final int findNearestIndex(long target) {
        int position = -1;
        long previousDifference = Long.MAX_VALUE;
        for (int i = 0; i < this.samples.size(); i++) {
            long difference = Math.abs(this.samples.get(i).time - target);
            if (difference < previousDifference) {
                previousDifference = difference;
                position = i;
            }
        }
        return position;
    }

    /**
     * x is elapsedTime and y is pressure. The slope a = (Σxy − ΣxΣy/n) / (Σx² − (Σx)²/n) and the
     * intercept b = (Σy − aΣx)/n. If every x is equal, the denominator is 0, safeDivide returns 0,
     * so a is 0 and b is the mean pressure.
     */
    public double calculateRegressionTrend(PressureData[] sampleData) {
        DebugLog.logInfo("DataPressure", "start - calculationRegressionTrend(PressureData[])");
        int sampleLen = sampleData.length;
        DebugLog.logInfo("DataPressure", "sampleCount : " + sampleLen);
        double ret;

        // Two points always fit a line exactly, so two or fewer samples return the fixed 90.
        if (sampleLen <= 2) {
            DebugLog.logInfo("DataPressure", "end1 - calculationRegressionTrend(PressureData[])");
            ret = 90.0;
        }
        else {
            double n1 = 0.0;
            double sumX = 0.0;
            double sumY = 0.0;
            double sumXY = 0.0;
            double sumX2 = 0.0;

            for (int i = 0; i < sampleLen; i++) {
                n1 = n1 + 1.0;
                sumX = sumX + (double)sampleData[i].elapsedTime;
                sumY = sumY + (double)sampleData[i].pressure;
                sumX2 = sumX2 + safeMultiply((double)sampleData[i].elapsedTime, (double)sampleData[i].elapsedTime);
                sumXY = sumXY + safeMultiply((double)sampleData[i].elapsedTime, (double)sampleData[i].pressure);
            }

            // Least-squares line: pressure = a * elapsedTime + b
            double a;
            a = safeDivide(sumXY - safeDivide(sumX * sumY, n1), sumX2 - safeDivide(sumX * sumX, n1));
            double b;
            b = safeDivide(sumY - a * sumX, n1);
            DebugLog.logInfo("DataPressure", "a : " + a + " b : " + b);
            double[] r = new double[sampleLen];

            for (int i = 0; i < sampleLen; i++) {
                r[i] = ((double)sampleData[i].elapsedTime * a + b) - (double)sampleData[i].pressure;
            }

            ret = pressureDispersion2(sampleLen, r);
            DebugLog.logInfo("DataPressure", "ret before : " + ret);
            // For example, three samples lying exactly on a line give an RMS of 0, which becomes
            // 90. An RMS of 12 from four samples becomes 102, which is mapped to -1.
            if (sampleLen < this.sampleCount) {
                ret = ret + 90.0;
                if (ret >= 100.0) {
                    ret = -1.0;
                }
            }

            DebugLog.logInfo("DataPressure", "ret after : " + ret);
            DebugLog.logInfo("DataPressure", "end - calculationRegressionTrend(PressureData[])");
        }

        return ret;
    }

    /**
     * Returns sqrt(Σr²/num): residuals {1, -1, 1} give sqrt(3/3) = 1. num must not exceed
     * r.length. The num ≤ 2 case is not reached from calculateRegressionTrend, which handles it
     * first.
     */
    public final double pressureDispersion2(int num, double[] r) {
        DebugLog.logInfo("DataPressure", "start - pressureDispersion(int, double[])");
        DebugLog.logInfo("DataPressure", "num : " + num);
        if (num <= 2) {
            DebugLog.logInfo("DataPressure", "end1 - pressureDispersion(int, double[])");
            return 0.0;
        }
        double sum_r = 0;
        for (int i = 0; i < num; i++) {
            sum_r = sum_r + Math.pow(r[i], 2.0);
        }
        DebugLog.logInfo("DataPressure", "end - pressureDispersion(int, double[])");
        return Math.sqrt(sum_r / num);
    }

    public double getPressure2() {
        return pressure;
    }

    public double getPressureTrend() {
        return pressureTrend;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Only stores the flag; the calculations here do not check it.
     */
    public void setEnabled(boolean mSensor) {
        this.enabled = mSensor;
    }

    /**
     * Clears only the outputs; the samples and firstTime are kept.
     */
    public void reset() {
        this.pressure = -1;
        this.pressureTrend = -1;
    }

    /**
     * Modifies the passed sample in place. The first sample's time becomes firstTime, and later
     * samples store their offset from it: times 5000 and 5200 give elapsed times 0 and 200.
     * Nothing is added when samples is null.
     */
    public void addSample(PressureData sample) {
        if (this.samples != null) {
            if (this.samples.size() == 0) {
                this.firstTime = sample.time;
                sample.elapsedTime = 0;
            }
            else {
                sample.elapsedTime = sample.time - this.firstTime;
            }

            this.samples.add(sample);
        }
    }
}
