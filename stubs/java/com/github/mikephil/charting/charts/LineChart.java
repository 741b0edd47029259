// Stand-in for MPAndroidChart (not served here): a line chart view.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;

public class LineChart extends BarLineChartBase<LineData> {

    /**
     * No Context-only constructor, unlike MPAndroidChart.
     */
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    float xSpace() {
        return 0;
    }
}
