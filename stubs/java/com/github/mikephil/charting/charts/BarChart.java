// Stand-in for MPAndroidChart (not served here): a bar chart view.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends BarLineChartBase<BarData> {

    private boolean drawBarShadow;

    /**
     * Unlike MPAndroidChart, there is no constructor taking only a Context.
     */
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public boolean isDrawBarShadowEnabled() {
        return drawBarShadow;
    }

    /** Half a bar's room at each end. */
    @Override
    float xSpace() {
        return 0.5f;
    }
}
