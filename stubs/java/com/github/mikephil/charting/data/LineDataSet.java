// Stand-in for MPAndroidChart (not served here): a line, straight or smoothed, with optional fill and circles.
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    public enum Mode {
        LINEAR, CUBIC_BEZIER
    }

    private float lineWidth = 1f;
    private int circleColor = Color.GRAY;
    private boolean drawCircles = true;
    private Mode mode = Mode.LINEAR;
    private int fillColor = Color.GRAY;
    private boolean drawFilled;
    private int fillAlpha = 85;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    /** In dp. */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setDrawFilled(boolean enabled) {
        drawFilled = enabled;
    }

    /** Out of 255. */
    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }

    @Override
    public void draw(Canvas canvas, BarLineChartBase<?> chart, Paint paint) {
        List<Entry> entries = getEntries();
        if (entries.isEmpty()) {
            return;
        }
        Path path = new Path();
        float[] xs = new float[entries.size()];
        float[] ys = new float[entries.size()];
        for (int i = 0; i < xs.length; i++) {
            xs[i] = chart.getPixelX(entries.get(i).getX());
            ys[i] = chart.getPixelY(entries.get(i).getY(), getAxisDependency());
        }
        path.moveTo(xs[0], ys[0]);
        for (int i = 1; i < xs.length; i++) {
            if (mode == Mode.CUBIC_BEZIER) {
                // Catmull-Rom: each control point follows the line through the neighbours.
                int a = Math.max(i - 2, 0);
                int b = Math.min(i + 1, xs.length - 1);
                // The control points use a factor of 1/6, where MPAndroidChart's cubic mode scales
                // the same neighbour differences by its cubic intensity, 0.2 by default.
                path.cubicTo(xs[i - 1] + (xs[i] - xs[a]) / 6, ys[i - 1] + (ys[i] - ys[a]) / 6,
                        xs[i] - (xs[b] - xs[i - 1]) / 6, ys[i] - (ys[b] - ys[i - 1]) / 6, xs[i], ys[i]);
            } else {
                path.lineTo(xs[i], ys[i]);
            }
        }
        if (drawFilled) {
            RectF content = chart.getContentRect();
            Path fill = new Path(path);
            // Fills down to the bottom of the content area, where MPAndroidChart's default fill
            // formatter fills to zero when the data crosses it, or else to the axis bound.
            fill.lineTo(xs[xs.length - 1], content.bottom);
            fill.lineTo(xs[0], content.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            paint.setAlpha(fillAlpha);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(chart.dp(lineWidth));
        paint.setColor(getColor());
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < xs.length; i++) {
            if (drawCircles) {
                paint.setColor(circleColor);
                canvas.drawCircle(xs[i], ys[i], chart.dp(4), paint);
            }
            drawValue(canvas, chart, paint, entries.get(i).getY(), xs[i], ys[i]);
        }
    }
}
