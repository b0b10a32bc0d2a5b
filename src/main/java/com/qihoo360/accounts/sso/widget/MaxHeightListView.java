/*
 * ListView whose height is capped by the android:maxHeight attribute; onMeasure rewrites the
 * height spec to at most that cap before the normal list measuring.
 */
package com.qihoo360.accounts.sso.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that grows with its rows up to android:maxHeight and scrolls beyond it.
 */
public class MaxHeightListView extends ListView {
    private final int mMaxHeight;

    public MaxHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.maxHeight});
        // Without the attribute the cap is Integer.MAX_VALUE >> 2, large enough to mean no limit
        // while still fitting a MeasureSpec's size bits.
        mMaxHeight = a.getDimensionPixelSize(0, Integer.MAX_VALUE >> 2);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // An UNSPECIFIED parent would let the list take all its rows, so the cap applies there
        // too; with a 300px cap and an exact 500px spec, the list is measured at most 300px.
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED || height > mMaxHeight) {
            height = mMaxHeight;
        }
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
    }
}
