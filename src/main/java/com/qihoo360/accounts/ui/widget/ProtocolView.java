/*
 * Turns the protocol text inside a given root view into clickable HTML spans, and opens an in-app
 * web view with the license or the privacy document when one is tapped. The constructor parses the
 * text once, and QihooHtmlTagHandler then calls onClick with the index of the tapped span.
 * isProtocolChecked reports whether the user agreed, and treats layouts without a real CheckBox as
 * agreed.
 */
package com.qihoo360.accounts.ui.widget;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.QihooHtmlTagHandler;
import com.qihoo360.accounts.ui.base.tools.WebViewPageHelper;

public class ProtocolView implements QihooHtmlTagHandler.SpanClickListener {

    private View mRootView;

    private TextView mProtocolCheckbox;

    private TextView mProtocolInfo;

    private ViewFragment mContext;


    private String mLicense;
    private String mPrivacy;

    public ProtocolView(ViewFragment viewFragment, View root, String license, String privacy) {
        mContext = viewFragment;
        mRootView = root;
        // An empty or null value falls back to a built-in default page, so both documents have a
        // target in onClick.
        mLicense = TextUtils.isEmpty(license) ? "https://accounts.example/reg/protocol" : license;
        mPrivacy = TextUtils.isEmpty(privacy) ? "https://accounts.example/reg/privacy" : privacy;

        mProtocolCheckbox = (TextView) root.findViewById(R.id.protocol_checkbox);
        mProtocolInfo = (TextView) root.findViewById(R.id.protocol_content);

        QihooHtmlTagHandler handler = new QihooHtmlTagHandler();
        handler.setSpanClickListener(this);
        handler.setColor(ResourceReadUtils.getColor(mContext.getAppViewActivity(), R.color.qihoo_accounts_protocol_color));
        // The text already in the layout is parsed again as HTML, and the handler colors its
        // tagged spans and sends taps on them to onClick.
        mProtocolInfo.setText(Html.fromHtml(mProtocolInfo.getText().toString(), null, handler));
        mProtocolInfo.setMovementMethod(new LinkMovementMethod());// 使超链接可用
        // A highlight color of 0 keeps the tapped span from being shaded.
        mProtocolInfo.setHighlightColor(0);
    }

    public boolean isProtocolChecked() {
        // The protocol_checkbox view may be a plain TextView, in which case there is nothing to
        // tick and the protocol counts as accepted.
        if (mProtocolCheckbox instanceof CheckBox) {
            return ((CheckBox) mProtocolCheckbox).isChecked();
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View widget, int which) {
        Bundle b = null;
        // Index 0 is the license span, and any other index opens the privacy page.
        if (which == 0) {
            b = WebViewPageHelper.generateBundle(ResourceReadUtils.getString(mContext.getAppViewActivity(), R.string.qihoo_accounts_webview_lisence), mLicense);
            mContext.showView("qihoo_account_web_view", b);
        } else {
            b = WebViewPageHelper.generateBundle(ResourceReadUtils.getString(mContext.getAppViewActivity(), R.string.qihoo_accounts_webview_privacy), mPrivacy);
            mContext.showView("qihoo_account_web_view", b);
        }
    }
}
