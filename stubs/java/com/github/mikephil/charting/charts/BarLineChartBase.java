// Stand-in for MPAndroidChart (not served here): a chart view that keeps its data and draws, with Canvas, the axes and
// their labels, grid lines, the data sets, the legend and the description.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

/**
 * This stub has no touch handling, so there is no dragging, zooming or value highlighting as
 * MPAndroidChart's charts offer.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends View {

    /**
     * There is no getData() here, unlike MPAndroidChart, so StatsTest reads this field by
     * reflection.
     */
    private T data;
    private Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    /**
     * This defaults to true here; MPAndroidChart's default is false.
     */
    private boolean drawGridBackground = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    /** Value ranges of the x axis, the left axis and the right axis: min, max each. */
    private final float[] ranges = new float[6];

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Room left of the first and right of the last x value, in x units. */
    abstract float xSpace();

    public RectF getContentRect() {
        return content;
    }

    public float getPixelX(float x) {
        return content.left + (x - ranges[0]) / (ranges[1] - ranges[0]) * content.width();
    }

    public float getPixelY(float y, YAxis.AxisDependency dependency) {
        int i = dependency == YAxis.AxisDependency.LEFT ? 2 : 4;
        return content.bottom - (y - ranges[i]) / (ranges[i + 1] - ranges[i]) * content.height();
    }

    public float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, while MPAndroidChart writes its no-data text.
        if (data == null) {
            return;
        }
        // Data ranges; an axis with no data set stays at +inf/-inf and is not drawn.
        float[] r = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (Object o : data.getDataSets()) {
            DataSet<?> set = (DataSet<?>) o;
            int i = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? 2 : 4;
            for (Entry e : set.getEntries()) {
                r[0] = Math.min(r[0], e.getX());
                r[1] = Math.max(r[1], e.getX());
                r[i] = Math.min(r[i], e.getY());
                r[i + 1] = Math.max(r[i + 1], e.getY());
            }
        }
        if (r[0] > r[1]) {
            return;
        }
        ranges[0] = r[0] - xSpace();
        ranges[1] = Math.max(r[1] + xSpace(), ranges[0] + 1);
        boolean hasLeft = r[2] <= r[3];
        boolean hasRight = r[4] <= r[5];
        setYRange(axisLeft, hasLeft ? r[2] : 0, hasLeft ? r[3] : 0, 2);
        setYRange(axisRight, hasRight ? r[4] : 0, hasRight ? r[5] : 0, 4);

        paint.setTextSize(dp(10));
        float textHeight = paint.getFontSpacing();
        float[] leftLabels = axisLeft.getLabelValues(ranges[2], ranges[3]);
        float[] rightLabels = axisRight.getLabelValues(ranges[4], ranges[5]);
        content.set(hasLeft ? labelWidth(axisLeft, leftLabels) + dp(8) : dp(8), textHeight,
                getWidth() - (hasRight ? labelWidth(axisRight, rightLabels) + dp(8) : dp(8)),
                getHeight() - 3 * textHeight - dp(12));
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        paint.setStrokeWidth(dp(1));
        if (hasLeft) {
            drawYAxis(canvas, axisLeft, leftLabels, YAxis.AxisDependency.LEFT, textHeight);
        }
        if (hasRight) {
            drawYAxis(canvas, axisRight, rightLabels, YAxis.AxisDependency.RIGHT, textHeight);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (float x : xAxis.getLabelValues(ranges[0], ranges[1])) {
            float px = getPixelX(x);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(px, content.top, px, content.bottom, paint);
            }
            paint.setColor(xAxis.getTextColor());
            canvas.drawText(xAxis.getFormattedLabel(x), px, content.bottom + textHeight, paint);
        }
        paint.setColor(Color.GRAY);
        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);

        for (Object o : data.getDataSets()) {
            canvas.save();
            canvas.clipRect(content.left, 0, content.right, content.bottom);
            ((DataSet<?>) o).draw(canvas, this, paint);
            canvas.restore();
        }

        // Legend: a colour square and the label of each data set; the description under it on the right.
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(10));
        paint.setTextAlign(Paint.Align.LEFT);
        float x = content.left;
        float y = content.bottom + 2 * textHeight + dp(4);
        for (Object o : data.getDataSets()) {
            DataSet<?> set = (DataSet<?>) o;
            paint.setColor(set.getColor());
            canvas.drawRect(x, y - dp(8), x + dp(8), y, paint);
            paint.setColor(legend.getTextColor());
            canvas.drawText(set.getLabel(), x + dp(12), y, paint);
            x += dp(24) + paint.measureText(set.getLabel());
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(dp(8));
        paint.setColor(description.getTextColor());
        canvas.drawText(description.getText(), getWidth() - dp(8), getHeight() - dp(6), paint);
    }

    /** The axis starts at its set minimum or at the lowest of 0 and the data, with 10% room on top. */
    private void setYRange(YAxis axis, float dataMin, float dataMax, int i) {
        // Here the range always reaches 0 and leaves no room below it, while MPAndroidChart by
        // default pads 10% below the data minimum.
        float min = axis.getAxisMinimum(Math.min(dataMin, 0));
        float max = Math.max(dataMax, 0);
        if (max <= min) {
            max = min + 1;
        }
        ranges[i] = min;
        ranges[i + 1] = max + (max - min) * 0.1f;
    }

    private float labelWidth(AxisBase axis, float[] values) {
        float width = 0;
        for (float v : values) {
            width = Math.max(width, paint.measureText(axis.getFormattedLabel(v)));
        }
        return width;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] values, YAxis.AxisDependency dependency, float textHeight) {
        boolean left = dependency == YAxis.AxisDependency.LEFT;
        float edge = left ? content.left : content.right;
        paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (float v : values) {
            float py = getPixelY(v, dependency);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(content.left, py, content.right, py, paint);
            }
            paint.setColor(axis.getTextColor());
            canvas.drawText(axis.getFormattedLabel(v), left ? edge - dp(4) : edge + dp(4), py + textHeight / 3, paint);
        }
        paint.setColor(Color.GRAY);
        canvas.drawLine(edge, content.top, edge, content.bottom, paint);
    }
}
