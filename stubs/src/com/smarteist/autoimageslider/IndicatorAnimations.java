// Stand-in for the auto image slider library (no registry serves it): see SliderLayout.
package com.smarteist.autoimageslider;

public enum IndicatorAnimations {
    FILL
}
