/*
 * A frame layout that keeps its shape settings (circle, per-corner radii and stroke) in an
 * RcLayoutHelper. Each setter forwards to the helper and invalidates the view to redraw it. Size
 * changes and touch events also pass through the helper, and on older Android versions the helper
 * draws over the children after they are drawn.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qihoo360.accounts.ui.tools.RcLayoutHelper;

public class RcFrameLayout extends BaseTouchFrameLayout {

    private RcLayoutHelper mLayoutHelper;

    public RcFrameLayout(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public RcFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }

    public RcFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);

    }

    public void setCircle(boolean circle) {
        mLayoutHelper.setCircle(circle);
        invalidate();
    }

    public void setCorner(int tl, int tr, int bl, int br) {
        mLayoutHelper.setCorner(tl, tr, br, bl);
        invalidate();
    }

    public void setStroke(int stroke, int color) {
        mLayoutHelper.setStroke(stroke, color);
        invalidate();
    }


    /**
     * Every constructor calls this, so the helper exists before any setter, size change, draw or
     * touch reaches it.
     */
    private void init(Context context, AttributeSet attrs) {
        mLayoutHelper = new RcLayoutHelper(context, attrs);

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mLayoutHelper.onSizeChange(this, w, h, oldw, oldh);

    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            // Above O_MR1 only the children are drawn. On older versions a layer the size of the
            // canvas is saved first, so the helper draws onto the children's pixels. Any exception
            // during drawing is swallowed.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                super.dispatchDraw(canvas);
            } else {
                canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), null, Canvas.ALL_SAVE_FLAG);
                super.dispatchDraw(canvas);
                mLayoutHelper.dispatchDraw(canvas);
            }

        } catch (Exception ignored) {}
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When the helper claims the event, the layout reports it as unhandled and its children
        // never receive it.
        if (mLayoutHelper.dispatchTouchEvent(event)) {
            return false;
        }

        return super.dispatchTouchEvent(event);
    }

}
