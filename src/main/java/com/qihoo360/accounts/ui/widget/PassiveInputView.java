/*
 * Fills a main login button and a row of extra login entries from a '|'-separated list of entry
 * names. updateView splits the string, createFirstItem styles the main button from the first name
 * the factory can resolve, and the names after it are added to mOtherLoginMethodLayout until
 * MAX_SHOW_AUTH_ITEMS entries are shown in total. createPassiveShowItem caches factory results by
 * name. Every click goes to the listener from setAuthClickListener, read at click time.
 */
package com.qihoo360.accounts.ui.widget;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;
import com.qihoo360.accounts.ui.widget.passive.item.PassiveShowItem;
import com.qihoo360.accounts.ui.widget.passive.item.PassiveShowItemFactory;

import java.util.HashMap;
import java.util.Map;

public class PassiveInputView {
    private ViewFragment mViewFragment;
    private View mRootView;
    private IAuthLoginView.IAuthClickListener mAuthClickListener;

    // 为普通登陆按钮
    private View mFirstBtnView;
    private ImageView mFirstBtnImg;
    private TextView mFirstShowName;

    // 为被动登陆按钮
    private ViewGroup mOtherLoginMethodLayout;

    // 用来缓存对应的 ShowItem
    private Map<String, PassiveShowItem> mShowItems = new HashMap<String, PassiveShowItem>();

    /**
     * The main button counts as one, so at most three extra entries are added.
     */
    public static final int MAX_SHOW_AUTH_ITEMS = 4;

    public PassiveInputView(ViewFragment viewFragment, View rootView) {
        mViewFragment = viewFragment;
        mRootView = rootView;

        // 查找控件
        mFirstBtnView = mRootView.findViewById(R.id.qihoo_accounts_main_login_btn);
        mFirstBtnImg = (ImageView) mRootView.findViewById(R.id.qihoo_accounts_main_login_btn_img);
        mFirstShowName = (TextView) mRootView.findViewById(R.id.qihoo_accounts_main_login_btn_show_name);
        mOtherLoginMethodLayout = (ViewGroup) mRootView.findViewById(R.id.qihoo_accounts_other_login_methods_layout);
    }

    /**
     * 根据 passiveLoginAuths 刷新 PassiveInputView
     * 如：values=1|2|3 表示 显示3个被动登陆入口，空值时不做任何处理
     */
    public void updateView(String passiveLoginAuths) {

        // Each call appends to mOtherLoginMethodLayout without removing entries from earlier
        // calls.
        if (!TextUtils.isEmpty(passiveLoginAuths)) {
            // 被动登陆入口 登陆按钮
            String values[] = passiveLoginAuths.split("\\|");
            if (values != null && values.length >= 0) {
                // Returns the index of the first resolved name, or values.length when none
                // resolves, in which case the main button keeps its earlier look and the loop
                // below does not run.
                int currentIndex = createFirstItem(values, 0);
                currentIndex++;
                int showItems = 1;
                // For "a|b|c|d|e" with every name resolvable, a styles the main button, b, c and d
                // are added, showItems reaches 4 and e is dropped.
                while (currentIndex < values.length && showItems < MAX_SHOW_AUTH_ITEMS) {
                    PassiveShowItem showItem = createPassiveShowItem(values[currentIndex]);
                    // Unresolved names are skipped without counting toward the limit.
                    if (showItem == null) {
                        currentIndex++;
                        continue;
                    }
                    showItems++;
                    addOtherLoginMethod(showItem);
                    currentIndex++;
                }
            }
        }
    }

    /**
     * 设置第一个成功的 被动登录方式
     */
    private int createFirstItem(String[] values, int currentIndex) {
        // Each unresolved name makes one recursive call with the next index; running past the end
        // stops it.
        if (currentIndex >= values.length) {
            return currentIndex;
        }

        final PassiveShowItem firstItem = createPassiveShowItem(values[currentIndex]);
        if (firstItem == null) {
            return createFirstItem(values, currentIndex + 1);
        }

        mFirstBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAuthClickListener == null) {
                    return;
                }
                mAuthClickListener.call(firstItem.getPlatformName(), firstItem.getProcessor());
            }
        });

        int colorId = firstItem.getShowColorResId();

        final int color = ResourceReadUtils.getColor(mViewFragment.getAppViewActivity(), colorId);
        // %x prints an int as unsigned hex, so an opaque color 0xFF3366CC becomes "#ff3366cc" with
        // its alpha byte, while 0x3366CC is padded to "#3366cc".
        String colorStr = String.format("#%06x", color);

        // Both branches build the same drawable; setBackground exists from API 16 and
        // setBackgroundDrawable is used below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final Drawable drawable = ResourceReadUtils.getPureColorSelector(mViewFragment.getAppViewActivity(),
                    R.drawable.qihoo_accounts_main_btn_bg, colorStr);
            mFirstBtnView.setBackground(drawable);
        } else {
            final Drawable drawable = ResourceReadUtils.getPureColorSelector(mViewFragment.getAppViewActivity(),
                    R.drawable.qihoo_accounts_main_btn_bg, colorStr);
            mFirstBtnView.setBackgroundDrawable(drawable);
        }

        mFirstBtnImg.setImageDrawable(ResourceReadUtils.getDrawable(mViewFragment.getAppViewActivity(), firstItem.getMainIconRes()));
        mFirstShowName.setText(ResourceReadUtils.getString(mViewFragment.getAppViewActivity(), firstItem.getMainShowNameRes()));

        return currentIndex;
    }

    private PassiveShowItem createPassiveShowItem(String value) {
        PassiveShowItem showItem = mShowItems.get(value);
        if (showItem == null) {
            showItem = PassiveShowItemFactory.getInstance().create(value);
        }

        mShowItems.put(value, showItem);
        return showItem;
    }

    /**
     * Each entry gets weight 1, so in a LinearLayout parent the entries share its spare space
     * equally.
     */
    private void addOtherLoginMethod(final PassiveShowItem showItem) {
        if (showItem == null) {
            return;
        }

        View v = LayoutInflater.from(mViewFragment.getAppViewActivity())
                .inflate(R.layout.qihoo_accounts_other_login_item, mOtherLoginMethodLayout, false);
        ImageView iconView = v.findViewById(R.id.qihoo_accounts_other_login_icon);
        iconView.setImageDrawable(ResourceReadUtils.getDrawable(mViewFragment.getAppViewActivity(), showItem.getIconRes()));
        TextView showName = v.findViewById(R.id.qihoo_accounts_other_show_name);
        showName.setText(ResourceReadUtils.getString(mViewFragment.getAppViewActivity(), showItem.getShowNameRes()));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAuthClickListener == null) {
                    return;
                }
                mAuthClickListener.call(showItem.getPlatformName(), showItem.getProcessor());
            }
        });
        mOtherLoginMethodLayout.addView(v, params);
    }

    public void setAuthClickListener(IAuthLoginView.IAuthClickListener listener) {
        mAuthClickListener = listener;
    }
}
