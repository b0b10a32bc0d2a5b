/*
 * Lets QihooAccountFactory build a MaxHeightListView from a layout tag's attributes, so the list's
 * maxHeight attribute is read.
 */
package com.qihoo360.accounts.sso.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo360.accounts.ui.base.factory.QihooAccountFactory;

/** Builds the MaxHeightListView of a layout for QihooAccountFactory. */
public class MaxHeightListViewHelper implements QihooAccountFactory.ViewCreateHelper {
    @Override
    public View createView(Context context, AttributeSet attrs) {
        return new MaxHeightListView(context, attrs);
    }
}
