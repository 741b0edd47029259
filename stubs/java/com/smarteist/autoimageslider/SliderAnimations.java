// Stand-in for the AutoImageSlider library (not served here): page change animations.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
