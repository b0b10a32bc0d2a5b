/*
 * Inflates one selectable row with an icon, a title and a subtitle, and lets the caller refill it
 * and set its click action. The row is inflated without being attached, so the caller must add
 * getRootView() to a parent.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;

public class SecWayView {

    private View mRootView;

    private ImageView mSecWayImg;
    private TextView mSecWayTitleTV;
    private TextView mSecWaySubtitleTV;


    public SecWayView(Context context, ViewGroup parent) {
        initViews(context, parent);
    }


    private void initViews(Context context, ViewGroup parent) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.sec_way_view, parent,false);
        mSecWayImg = mRootView.findViewById(R.id.qihoo_accounts_sec_way_label);
        mSecWayTitleTV = mRootView.findViewById(R.id.qihoo_accounts_sec_way_title);
        mSecWaySubtitleTV = mRootView.findViewById(R.id.qihoo_accounts_sec_way_subtitle);

    }

    public void update(@DrawableRes int img, String title, String subTitle, final UserActionCallback callback) {

        // Each call replaces the previous click listener, and a null callback leaves the row
        // clickable but doing nothing.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.call();
                }
            }
        });

        // A value of -1 keeps the current icon; any other value is passed through
        // ResourceReadUtils.getImageResId before it is used.
        if (img != -1) {
            int resId = ResourceReadUtils.getImageResId(mRootView.getContext(), img);
            mSecWayImg.setBackgroundResource(resId);
        }

        mSecWayTitleTV.setText(title);
        mSecWaySubtitleTV.setText(subTitle);
    }

    public View getRootView() {
        return mRootView;
    }


}
