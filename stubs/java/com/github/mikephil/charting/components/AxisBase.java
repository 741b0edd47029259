// Stand-in for MPAndroidChart (not served here): an axis's grid lines, label spacing, minimum and labels.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.Locale;

public abstract class AxisBase extends ComponentBase {

    private boolean drawGridLines = true;
    private float granularity;
    private boolean customMinimum;
    private float axisMinimum;
    private int labelCount = 6;
    private boolean forceLabelCount;
    private IAxisValueFormatter valueFormatter;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    /** Smallest step between two labels. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setAxisMinimum(float min) {
        customMinimum = true;
        axisMinimum = min;
    }

    /** The minimum set here, else the one the data asks for. */
    public float getAxisMinimum(float dataMinimum) {
        return customMinimum ? axisMinimum : dataMinimum;
    }

    /** With force, exactly count labels spread evenly from end to end. */
    public void setLabelCount(int count, boolean force) {
        // There is no clamping to 2..25 here as MPAndroidChart does; only getLabelValues treats
        // counts below 2 as 2.
        labelCount = count;
        forceLabelCount = force;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The values between min and max that get a label. */
    public float[] getLabelValues(float min, float max) {
        int n = Math.max(labelCount, 2);
        float step = (max - min) / (n - 1);
        if (!forceLabelCount) {
            if (granularity > 0) {
                step = (float) Math.ceil(step / granularity) * granularity;
            }
            if (step <= 0) {
                return new float[]{min};
            }
            float first = (float) Math.ceil(min / step) * step;
            n = (int) Math.floor((max - first) / step + 1e-4) + 1;
            min = first;
        }
        float[] values = new float[Math.max(n, 0)];
        for (int i = 0; i < values.length; i++) {
            values[i] = min + i * step;
        }
        return values;
    }

    /**
     * This takes an axis value, while MPAndroidChart's getFormattedLabel takes an index into the
     * computed label entries.
     */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value, this);
        }
        return value == Math.rint(value) ? String.valueOf(Math.round(value)) : String.format(Locale.getDefault(), "%.1f", value);
    }
}
