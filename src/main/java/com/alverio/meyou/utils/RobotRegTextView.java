/*
 * Text view that applies regular sans-serif in each of its three constructors, so the typeface is
 * set whether the view is built in code or inflated from layout XML. Because init runs after super
 * has read the XML attributes, it replaces any typeface those attributes set.
 */
package com.alverio.meyou.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the regular sans-serif typeface.
 */
public class RobotRegTextView extends TextView {

    public RobotRegTextView(Context context) {
        super(context);
        init();
    }

    public RobotRegTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RobotRegTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }
}
