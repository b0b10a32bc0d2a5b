/*
 * Frame layout whose children can be cut off from touch input: setEnableTouch(false) makes
 * onInterceptTouchEvent claim every event, and true restores the default FrameLayout behaviour.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 基础的可以设置touch的
 */
public class BaseTouchFrameLayout extends FrameLayout{

    private boolean isEnableTouch = true;

    public BaseTouchFrameLayout(@NonNull Context context) {
        super(context);
    }

    public BaseTouchFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTouchFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEnableTouch(boolean enable) {
        isEnableTouch = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isEnableTouch) {
            return super.onInterceptTouchEvent(ev);
        }
        // Intercepting every event means children receive none, and the events go to this layout's
        // own onTouchEvent instead.
        return true;
    }
}
