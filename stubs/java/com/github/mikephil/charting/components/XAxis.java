// Stand-in for MPAndroidChart (not served here): the x axis, drawn under the chart.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
