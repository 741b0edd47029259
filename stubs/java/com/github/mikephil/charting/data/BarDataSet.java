// Stand-in for MPAndroidChart (not served here): bars, with a grey shadow behind each when the chart asks for it.
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    /**
     * Bar width in x units, fixed here; in MPAndroidChart it is the BarData bar width, which has
     * this same default but can be changed.
     */
    private static final float BAR_WIDTH = 0.85f;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    @Override
    public void draw(Canvas canvas, BarLineChartBase<?> chart, Paint paint) {
        RectF content = chart.getContentRect();
        float zero = Math.max(content.top, Math.min(content.bottom, chart.getPixelY(0, getAxisDependency())));
        paint.setStyle(Paint.Style.FILL);
        for (BarEntry e : getEntries()) {
            float left = chart.getPixelX(e.getX() - BAR_WIDTH / 2);
            float right = chart.getPixelX(e.getX() + BAR_WIDTH / 2);
            float top = chart.getPixelY(e.getY(), getAxisDependency());
            if (chart instanceof BarChart && ((BarChart) chart).isDrawBarShadowEnabled()) {
                paint.setColor(Color.rgb(215, 215, 215));
                canvas.drawRect(left, content.top, right, content.bottom, paint);
            }
            paint.setColor(getColor());
            canvas.drawRect(left, Math.min(top, zero), right, Math.max(top, zero), paint);
            drawValue(canvas, chart, paint, e.getY(), (left + right) / 2, Math.min(top, zero));
        }
    }
}
