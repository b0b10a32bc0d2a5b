/*
 * Cookies are written before loadUrl, so the very first request already carries them. The custom
 * WebViewClient inspects every navigation and acts only on the result scheme; every other URL
 * loads normally. The presenter is an empty anonymous subclass because the page has no logic of
 * its own.
 */
package com.qihoo360.accounts.ui.v;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;

/**
 * The web page screen (qihoo_account_web_view): the page at "url" under "title", with the account's
 * "Q"/"T" as its cookies when given. A page that ends its task navigates to
 * qihooaccount://result?Q=...&T=...; the screen then closes with result code 1 and the new Q and T.
 */
public class WebViewFragment extends ViewFragment {
    public static final String RESULT_SCHEME = "qihooaccount";
    public static final int RESULT_SUCCESS = 1;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        View root = inflater.inflate(R.layout.qihoo_accounts_web_view, container, false);
        initTitleBar(root, args.getString("title"), R.string.app_name);
        String url = args.getString("url");
        // Cookies are set only when Q is non-empty; both are scoped to the url being loaded.
        if (!TextUtils.isEmpty(args.getString("Q"))) {
            CookieManager.getInstance().setCookie(url, "Q=" + args.getString("Q"));
            CookieManager.getInstance().setCookie(url, "T=" + args.getString("T"));
        }
        WebView web = root.findViewById(R.id.qihoo_accounts_web_view);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                // Returning false lets the WebView load http(s) and any other links itself.
                if (!RESULT_SCHEME.equals(uri.getScheme())) {
                    return false;
                }
                // getQueryParameter yields null for a missing parameter, and that null is then
                // placed in the extra.
                Intent data = new Intent().putExtra("Q", uri.getQueryParameter("Q")).putExtra("T", uri.getQueryParameter("T"));
                // Returning true after closing keeps the WebView from trying to load the custom
                // scheme.
                getAppViewActivity().backView(RESULT_SUCCESS, data);
                return true;
            }
        });
        web.loadUrl(url);
        return root;
    }

    @Override
    protected AbsBasePresenter<?> createPresenter() {
        // Satisfies createPresenter with a presenter that adds no behaviour.
        return new AbsBasePresenter<WebViewFragment>() {
        };
    }
}
