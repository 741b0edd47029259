// Stand-in for the AutoImageSlider library (not served here): page indicator styles.
package com.smarteist.autoimageslider;

public enum IndicatorAnimations {
    WORM
}
