/*
 * Does the drawing and hit-testing for a ViewGroup clipped to rounded corners or a circle. The
 * host builds it from layout attributes and calls onSizeChange on each size change to rebuild the
 * clip path and a matching touch region. It calls dispatchDraw after its children are drawn, to
 * add the optional stroke and erase everything outside the path. It then asks dispatchTouchEvent
 * whether a touch falls outside the shape.
 */
package com.qihoo360.accounts.ui.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.qihoo360.accounts.ui.R;

/**
 * 圆角布局的实际帮助实现类
 * @thread  UI线程
 */
@SuppressWarnings("unused")
public class RcLayoutHelper {

    /** 圆角半径数值 */
    private float[] mRadii = new float[8];

    /** 描边的宽度, 默认为0, 取消描边 */
    private int mStrokeWidth;

    /** 描边的颜色 */
    private int mStrokeColor;

    /** 多像素修边 */
    private int mEdgeFix = 10;

    /** 是否是圆圈，true情况下mRadii的值不生效 */
    private boolean mRoundAsCircle;

    /** 裁剪路径 */
    private Path mClipPath;

    /** 裁剪区域 */
    private Region mAreaRegion;

    /** 画笔 */
    private Paint mPaint;
    
    public RcLayoutHelper(Context ctx, AttributeSet attrs) {
        TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.RcLayout);
        mRoundAsCircle = a.getBoolean(R.styleable.RcLayout_isCircle, false);

        // Shared default for the four corner attributes; for example, corner 12 with cornerTopLeft
        // 0 gives radii 0, 12, 12, 12.
        int corner = a.getDimensionPixelSize(R.styleable.RcLayout_corner, 0);

        setCorner(
                a.getDimensionPixelSize(R.styleable.RcLayout_cornerTopLeft, corner),
                a.getDimensionPixelSize(R.styleable.RcLayout_cornerTopRight, corner),
                a.getDimensionPixelSize(R.styleable.RcLayout_cornerBottomLeft, corner),
                a.getDimensionPixelSize(R.styleable.RcLayout_cornerBottomRight, corner)
        );
        a.recycle();

        mClipPath = new Path();
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mAreaRegion = new Region();
    }

    /**
     * 设置4个圆角的半径
     * @param cornerTopLeft 角度不可低于0
     * @param cornerTopRight 角度不可低于0
     * @param cornerBottomLeft 角度不可低于0
     * @param cornerBottomRight 角度不可低于0
     * @thread  UI线程
     */
    public void setCorner(int cornerTopLeft, int cornerTopRight, int cornerBottomLeft,
            int cornerBottomRight) {
        // Each corner takes an x and y radius pair, in the order addRoundRect expects: top-left,
        // top-right, bottom-right, bottom-left. So the bottom-left argument lands in the last
        // pair.
        mRadii[0] = mRadii[1] = cornerTopLeft;
        mRadii[2] = mRadii[3] = cornerTopRight;
        mRadii[4] = mRadii[5] = cornerBottomRight;
        // New radii reach the clip path only on the next onSizeChange call.
        mRadii[6] = mRadii[7] = cornerBottomLeft;
    }

    /**
     * 设置描边宽度
     * @param width >=0, 0为取消描边
     * @param color
     * @thread  UI线程
     */
    public void setStroke(int width, int color) {
        mStrokeWidth = width;
        mStrokeColor = color;
    }

    /**
     * 设置是否是圆圈
     * @param isCircle
     * @thread  UI线程
     */
    public void setCircle(boolean isCircle) {
        // Like the corners, this takes effect only when onSizeChange next rebuilds the path.
        mRoundAsCircle = isCircle;
    }

    /**
     * 尺寸发生变化时调用
     * @param viewGroup ViewGroup对象，必须的
     * @param w         主动调用方View提供
     * @param h         主动调用方View提供
     * @param oldw      主动调用方View提供
     * @param oldh      主动调用方View提供
     * @thread  UI线程
     */
    public void onSizeChange(ViewGroup viewGroup, int w, int h, int oldw, int oldh) {
        RectF rectF = new RectF();
        rectF.left = viewGroup.getPaddingLeft();
        rectF.top = viewGroup.getPaddingTop();
        rectF.right = w - viewGroup.getPaddingRight();
        rectF.bottom = h - viewGroup.getPaddingBottom();

        mClipPath.reset();
        if (mRoundAsCircle) {
            // Radius is half the shorter padded side; for example, a 200 by 100 padded area gives
            // 50.
            float radius = (rectF.width() >= rectF.height() ? rectF.height() : rectF.width()) / 2;
            // The centre uses the full width and height with integer halves, not the padded area:
            // a w of 201 gives an x of 100.
            PointF center = new PointF(w / 2, h / 2);
            mClipPath.addCircle(center.x, center.y, radius, Path.Direction.CW);
            mClipPath.moveTo(-mEdgeFix, -mEdgeFix);
            mClipPath.moveTo(w + mEdgeFix, h + mEdgeFix);
        } else {
            mClipPath.addRoundRect(rectF, mRadii, Path.Direction.CW);
        }

        Region areaR = new Region((int)rectF.left, (int)rectF.top,
                (int)rectF.right, (int)rectF.bottom);
        // The region is the path's interior limited to the padded rectangle, and is used only for
        // touch tests.
        mAreaRegion.setPath(mClipPath, areaR);
    }

    /**
     * 绘制完成后调用
     * @param canvas    主动调用方View提供
     * @thread  UI线程
     */
    public void dispatchDraw(Canvas canvas) {
        if (mStrokeWidth > 0) {
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            // The stroke is centred on the path and its outer half is erased by the mask below.
            // Doubling the width keeps the visible part equal to mStrokeWidth: a width of 3 is
            // painted as 6, and 3 remain.
            mPaint.setStrokeWidth(mStrokeWidth * 2);
            mPaint.setColor(mStrokeColor);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(mClipPath, mPaint);
        }

        // DST_IN keeps existing pixels only where the filled path is drawn, so everything outside
        // the shape becomes transparent.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(mClipPath, mPaint);

        mPaint.setXfermode(null);
        // Pops a save or saveLayer that the host must have made before drawing its children;
        // restore throws when there is none to pop.
        canvas.restore();
    }

    /**
     * 在点击事件的开头调用
     * @param ev    主动调用方View提供
     * @thread  UI线程
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returns true when the point lies outside the shape; the coordinates are truncated to
        // whole pixels.
        return !mAreaRegion.contains((int)ev.getX(), (int)ev.getY());
    }
}
