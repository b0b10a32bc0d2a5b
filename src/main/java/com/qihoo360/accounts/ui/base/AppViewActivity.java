/*
 * Base activity that keeps its pages in a list used as a stack, each page's view added to one
 * FrameLayout, with only the top page visible and resumed. open builds the page for a view key,
 * hides and stops the page below, and resumes the new one only while the activity is resumed;
 * close stops, destroys and removes a page. backView pops the top page, passes its result to the
 * page beneath when it was opened with a request code, and finishes the activity once the stack
 * empties. onResume and onStop mirror the activity's state onto the top page.
 */
package com.qihoo360.accounts.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.factory.QihooAccountFactory;
import com.qihoo360.accounts.ui.base.tools.ErrorDialogManager;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.PromptDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.tools.AlertUiVersion;
import com.qihoo360.accounts.ui.widget.AccountDialogView;
import com.qihoo360.accounts.ui.widget.DoingDialogView;

import java.util.ArrayList;

/**
 * The activity that hosts the account pages as a stack, opened by view key (IJump). A page opened
 * with a request code gets its result back when it closes with backView; the last page closing
 * ends the activity. Login and registration end it with RESULT_OK and the account under
 * "qihoo_account_user_info".
 */
public abstract class AppViewActivity extends Activity implements IJump {
    public static final String KEY_FIRST_PAGE = "qihoo_account_first_page";
    public static final String KEY_USER_INFO = "qihoo_account_user_info";

    /**
     * Page stack, bottom first; the last entry is the visible top page.
     */
    private final ArrayList<ViewFragment> mPages = new ArrayList<ViewFragment>();
    private FrameLayout mContainer;
    private Bundle mArgs;
    /**
     * True between onResume and onStop; open and backView resume pages only while it holds, so no
     * page is resumed while the activity is in the background.
     */
    private boolean mResumed;

    /**
     * The page for a view key, or null for a key this activity does not show.
     */
    protected abstract ViewFragment createViewFragment(String viewKey);

    /** The factory the activity's layout inflater uses. */
    protected QihooAccountFactory createFactory(LayoutInflater.Factory inject) {
        return new QihooAccountFactory(inject);
    }

    /**
     * Called before the first page is built, with the very Bundle the pages then get.
     */
    protected void initBundle(Bundle args) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog classes are set on shared managers before any page is built, so pages opened
        // below use these views.
        LoadingDialogManager.getInstance().setDoingDialogClazz(DoingDialogView.class);
        ErrorDialogManager.getInstance().setErrorDialog(AccountDialogView.class);
        PromptDialogManager.getInstance().setPromptDialog(AccountDialogView.class);
        ToastManager.getInstance().setToastDialog(AccountDialogView.class);
        LayoutInflater inflater = getLayoutInflater();
        // The factory wraps whatever factory the inflater had and must be set before pages
        // inflate; LayoutInflater accepts a factory only once.
        inflater.setFactory(createFactory(inflater.getFactory()));

        // Without extras an empty Bundle is used, so pages opened without their own arguments
        // still get a non-null Bundle.
        mArgs = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // initBundle sees, and may change, the same Bundle before the first page reads it.
        initBundle(mArgs);
        AlertUiVersion.setAlertUiVersion(mArgs.getBundle("qihoo_account_custome_request_params"));
        mContainer = new FrameLayout(this);
        setContentView(mContainer);
        // With no first-page key the SMS phone login page opens; -1 marks a page that expects no
        // result.
        open(mArgs.getString(KEY_FIRST_PAGE, "qihoo_account_sms_phone_login_view"), mArgs, -1);
        View close = findViewById(R.id.qihoo_accounts_title_back);
        // The content is a plain FrameLayout, so this view can only come from a page added by open
        // above.
        if (close != null && mArgs.getBoolean("qihoo_account_is_hide_close_img")) {
            close.setVisibility(View.GONE);
        }
    }

    @Override
    public void jump(String viewKey, Bundle args, boolean clearTop) {
        if (clearTop) {
            // clearTop closes every page from the first one with this key upward; with no match,
            // -1 becomes 0 and the whole stack clears. With pages A, B, C and key B, C and B close
            // and a new B opens over A.
            int index = indexOf(viewKey);
            while (mPages.size() > Math.max(index, 0)) {
                // Pages closed here are stopped and destroyed without handing results to their
                // openers.
                close(mPages.get(mPages.size() - 1));
            }
        }
        open(viewKey, args, -1);
    }

    @Override
    public void jump(String viewKey, Bundle args, int requestCode) {
        // A request code of 0 or more makes backView deliver this page's result to the page below
        // it.
        open(viewKey, args, requestCode);
    }

    public void showViewWithResult(String viewKey, Bundle args, int requestCode) {
        open(viewKey, args, requestCode);
    }

    /** Closes the top page; its opener gets RESULT_CANCELED. */
    public void backView() {
        backView(RESULT_CANCELED, null);
    }

    /** Closes the top page and hands the result to the page that opened it. */
    public void backView(int resultCode, Intent data) {
        // With no page left there is nothing to return to, so the activity just ends.
        if (mPages.isEmpty()) {
            finish();
            return;
        }
        ViewFragment top = mPages.get(mPages.size() - 1);
        close(top);
        if (mPages.isEmpty()) {
            finish();
            return;
        }
        ViewFragment opener = mPages.get(mPages.size() - 1);
        // open hid the opener when it was covered, so it is shown again before it gets the result.
        opener.getRootView().setVisibility(View.VISIBLE);
        // Only pages opened with a request code of 0 or more report back; the first page and jump
        // pages with clearTop use -1.
        if (top.mRequestCode >= 0) {
            opener.onActivityResult(top.mRequestCode, resultCode, data);
        }
        // The opener is resumed after it has seen the result, and only while the activity is in
        // the foreground; otherwise onResume resumes it later.
        if (mResumed) {
            opener.resume();
        }
    }

    /** Ends the activity with this result. */
    public void exitForBack(int resultCode, Intent data) {
        // Ends the whole activity, not just the top page; the pages are torn down in onDestroy.
        setResult(resultCode, data);
        finish();
    }

    public void handleLoginSuccess(UserTokenInfo info) {
        // The account goes back to the launching activity under KEY_USER_INFO with RESULT_OK,
        // closing every page at once.
        exitForBack(RESULT_OK, new Intent().putExtra(KEY_USER_INFO, info.toQihooAccount()));
    }

    public void handleRegisterSuccess(UserTokenInfo info) {
        handleLoginSuccess(info);
    }

    /**
     * Returns the lowest page with the key, so clearTop keeps only the pages below its first
     * occurrence.
     */
    private int indexOf(String viewKey) {
        for (int i = 0; i < mPages.size(); i++) {
            if (mPages.get(i).mKey.equals(viewKey)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Opens a page. A page opened without arguments gets the activity's Bundle.
     */
    private void open(String viewKey, Bundle args, int requestCode) {
        // A null key, or one the subclass does not map, opens nothing; if that happens for the
        // first page the activity finishes rather than show an empty screen.
        ViewFragment page = viewKey == null ? null : createViewFragment(viewKey);
        if (page == null) {
            if (mPages.isEmpty()) {
                finish();
            }
            return;
        }
        if (!mPages.isEmpty()) {
            ViewFragment covered = mPages.get(mPages.size() - 1);
            // The covered page was resumed only if the activity is, so it is stopped only then; it
            // stays in the stack, hidden, for backView to show again.
            if (mResumed) {
                covered.stop();
            }
            covered.getRootView().setVisibility(View.GONE);
        }
        // Key and request code go on the page before it is pushed, since indexOf and backView read
        // them.
        page.mKey = viewKey;
        page.mRequestCode = requestCode;
        mPages.add(page);
        // Pages opened without arguments share the activity's Bundle, the same object initBundle
        // saw.
        mContainer.addView(page.create(this, mContainer, args != null ? args : mArgs));
        if (mResumed) {
            page.resume();
        }
    }

    private void close(ViewFragment page) {
        mPages.remove(page);
        page.stop();
        page.destroy();
        mContainer.removeView(page.getRootView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        if (!mPages.isEmpty()) {
            // Only the top page follows the activity's foreground state; covered pages stay
            // stopped.
            mPages.get(mPages.size() - 1).resume();
        }
    }

    @Override
    protected void onStop() {
        // The top page is stopped only if it was resumed, and the flag is cleared so pages opened
        // while in the background wait for onResume.
        if (mResumed && !mPages.isEmpty()) {
            mPages.get(mPages.size() - 1).stop();
        }
        mResumed = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pages are destroyed top first; stop is left to onStop, which runs before onDestroy in
        // the normal lifecycle.
        for (int i = mPages.size() - 1; i >= 0; i--) {
            mPages.get(i).destroy();
        }
        mPages.clear();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other activities go to the current top page only.
        if (!mPages.isEmpty()) {
            mPages.get(mPages.size() - 1).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The top page may consume the back key by returning true; otherwise it is popped as
        // cancelled, and popping the last page finishes the activity.
        if (!mPages.isEmpty() && mPages.get(mPages.size() - 1).onBackPress()) {
            return;
        }
        backView();
    }
}
