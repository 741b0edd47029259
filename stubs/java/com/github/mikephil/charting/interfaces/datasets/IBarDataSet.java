// Stand-in for MPAndroidChart (not served here): the type of a bar data set.
package com.github.mikephil.charting.interfaces.datasets;

public interface IBarDataSet {
}
