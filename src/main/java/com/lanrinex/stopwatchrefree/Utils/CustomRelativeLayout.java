package com.lanrinex.stopwatchrefree.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CustomRelativeLayout extends RelativeLayout {
    Boolean intercept = false;

    public CustomRelativeLayout(Context context) {
        super(context);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When intercepting is enabled, this layout takes the touch-down itself
        if (intercept && event.getAction()==MotionEvent.ACTION_DOWN) {
            return true;
        }else { // Else we let the event be taken by other child
            return super.onInterceptTouchEvent(event);
        }
    }

    // Public function for activity to set "intercept"
    public void setIntercept(Boolean intercept){
        this.intercept = intercept;
    }
}
