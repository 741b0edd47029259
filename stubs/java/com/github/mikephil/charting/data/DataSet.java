// Stand-in for MPAndroidChart (not served here): entries with a label, colour, axis and value text; each kind draws itself.
package com.github.mikephil.charting.data;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.YAxis;

import java.util.List;
import java.util.Locale;

public abstract class DataSet<T extends Entry> {

    private final List<T> entries;
    private final String label;
    /**
     * Grey by default, where MPAndroidChart starts a data set in a light blue.
     */
    private int color = Color.GRAY;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 10f;
    private boolean drawValues = true;

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /** Takes colour resource ids; the stand-in draws with the first. */
    public void setColors(int[] colorIds, Context context) {
        color = ContextCompat.getColor(context, colorIds[0]);
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    /** In dp. */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public List<T> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    /**
     * MPAndroidChart data sets have no draw method, since its renderers draw them; here each set
     * draws itself on the chart's canvas.
     */
    public abstract void draw(Canvas canvas, BarLineChartBase<?> chart, Paint paint);

    /** Writes the value centred above (x, y) when values are drawn. */
    void drawValue(Canvas canvas, BarLineChartBase<?> chart, Paint paint, float value, float x, float y) {
        if (!drawValues) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(valueTextColor);
        paint.setTextSize(chart.dp(valueTextSize));
        paint.setTextAlign(Paint.Align.CENTER);
        String text = value == Math.rint(value) ? String.valueOf(Math.round(value)) : String.format(Locale.getDefault(), "%.1f", value);
        canvas.drawText(text, x, y - chart.dp(4), paint);
    }
}
