package com.wellatec.colorcall.views;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;

/**
 * The lock screen's slide-to-unlock panel: a SlidingPaneLayout whose pane opens when the front
 * view is slid aside.
 */
public class SlidePanelCustom extends SlidingPaneLayout {

    public SlidePanelCustom(Context context) {
        super(context);
    }

    public SlidePanelCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidePanelCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
