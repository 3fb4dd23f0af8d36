package com.lanrinex.stopwatchrefree.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView whose text size is shrunk during onMeasure() until the text
 * fits the available space, but not below a minimum size.
 */
public class AutoResizeTextView extends TextView {

    private float minTextSize;
    private float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoResizeTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Sizes set in layout XML below 35px are raised to 30px. Each resize starts again from this
        // max, so text that was shrunk grows back when it has room.
        this.maxTextSize = getTextSize();
        if (maxTextSize < 35f) {
            this.maxTextSize = 30f;
        }
        this.minTextSize = 20f;
    }

    private void resizeText(String text, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }

        float curTextSize = maxTextSize;

        int desiredWidth = width - getPaddingLeft() - getPaddingRight();
        setTextSize(TypedValue.COMPLEX_UNIT_PX, curTextSize);

        // Shrinks one pixel per pass and re-measures with the paint, so a width 100px over budget
        // costs many measureText calls per layout.
        while (curTextSize > minTextSize
                && getPaint().measureText(text) > desiredWidth) {
            // At the floor the minimum size itself is applied, and the loop ends.
            if (--curTextSize <= minTextSize) {
                curTextSize = minTextSize;
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, curTextSize);
        }

        int desiredHeight = height - getPaddingTop() - getPaddingBottom();
        // The line's height, from ascent to descent, is held against the height budget.
        while (curTextSize > minTextSize
                && getPaint().descent() - getPaint().ascent() > desiredHeight) {
            Log.d(text, String.valueOf(curTextSize));
            if (--curTextSize <= minTextSize) {
                curTextSize = minTextSize;
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, curTextSize);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        // Runs after super.onMeasure, so the size change only takes effect on the next measure
        // pass.
        resizeText(getText().toString(), parentWidth, parentHeight);
    }
}
