// Stand-in for the auto image slider library (no registry serves it). The app never adds a slide,
// so this is an empty frame that keeps the indicator animation and scroll time it is given.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SliderLayout extends FrameLayout {

    private IndicatorAnimations indicatorAnimation;
    private int scrollTimeInSec;

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorAnimation(IndicatorAnimations animation) {
        indicatorAnimation = animation;
    }

    public void setScrollTimeInSec(int seconds) {
        scrollTimeInSec = seconds;
    }
}
