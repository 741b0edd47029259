// Stand-in for MPAndroidChart (not served here): the row of data set colours and labels under a chart.
package com.github.mikephil.charting.components;

/**
 * Lacks MPAndroidChart's legend options.
 */
public class Legend extends ComponentBase {
}
