// Stand-in for MPAndroidChart (not served here): the text colour shared by axes, legend and description.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * No setEnabled, so components always draw.
 */
public abstract class ComponentBase {

    private int textColor = Color.BLACK;

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
