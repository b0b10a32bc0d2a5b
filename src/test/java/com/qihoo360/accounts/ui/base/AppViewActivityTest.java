/*
 * Exercises the page-stack activity base and the shared dialog and input-check tools through a
 * minimal subclass whose pages are plain text views. PagesActivity builds a Page for any key it is
 * asked for. Each Page shows its key, and its presenter writes lifecycle calls into the static
 * events list, so a test can read which page is on top and what that page was told. start() clears
 * that list and launches the activity with "first" as the first page; the other tests use it only
 * as a host for dialogs and toasts.
 */
package com.qihoo360.accounts.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.p.AbsBasePresenter;
import com.qihoo360.accounts.ui.base.tools.AccountCheckUtil;
import com.qihoo360.accounts.ui.base.tools.AccountLoginParamsBuilder;
import com.qihoo360.accounts.ui.base.tools.ErrorDialogManager;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.PasswordCheckUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppViewActivityTest {
    /**
     * Static so the anonymous presenters can write to it without a reference to the test; start()
     * clears it, so each test sees only its own entries.
     */
    static final List<String> events = new ArrayList<String>();

    /** A page that shows its key and records what its presenter is told. */
    public static class Page extends ViewFragment {
        final String key;

        Page(String key) {
            this.key = key;
        }

        @Override
        protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
            // The view's only content is the key, which is what shownPage reads back.
            TextView v = new TextView(getAppViewActivity());
            v.setText(key);
            return v;
        }

        @Override
        protected AbsBasePresenter<?> createPresenter() {
            return new AbsBasePresenter<Page>() {
                @Override
                public void onCreate(Bundle args) {
                    // The first-page value comes from the arguments the presenter receives, so the
                    // entry shows whether the launch bundle reached it; for start() it reads
                    // "first created, first page first".
                    events.add(key + " created, first page " + args.getString("qihoo_account_first_page"));
                }

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Entries take the form key got requestCode/resultCode/extra r; data has to be
                    // non-null here because getStringExtra is called on it.
                    events.add(key + " got " + requestCode + "/" + resultCode + "/" + data.getStringExtra("r"));
                }
            };
        }
    }

    public static class PagesActivity extends AppViewActivity {
        @Override
        protected ViewFragment createViewFragment(String viewKey) {
            // Any key maps to a Page, so jump() to an arbitrary key such as "second" needs no
            // registration.
            return new Page(viewKey);
        }
    }

    private PagesActivity start() {
        events.clear();
        // The builder puts the first-page key into a Bundle, which becomes the intent extras the
        // activity reads when it is created.
        Bundle args = new AccountLoginParamsBuilder().firstPage("first").build();
        ActivityController<PagesActivity> c = Robolectric.buildActivity(PagesActivity.class,
                new Intent().putExtras(args)).setup();
        return c.get();
    }

    private static String shownPage(Activity activity) {
        // Takes the first child of the content frame as the container that the pages are stacked
        // in.
        ViewGroup container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Scans from the last child down, so when several pages are visible the one added last
        // wins; returns null if none is visible.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
                return ((TextView) container.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void firstPageShowsAndAResultGoesBackToThePageThatJumped() {
        PagesActivity activity = start();
        assertEquals("first", shownPage(activity));
        assertEquals("first created, first page first", events.get(0));

        // Jumps with null arguments and request code 17, which is the code the result is later
        // tagged with.
        activity.jump("second", null, 17);
        assertEquals("second", shownPage(activity));
        // RESULT_OK is -1, so once the second page is popped the first page's presenter logs
        // "first got 17/-1/picked".
        activity.backView(Activity.RESULT_OK, new Intent().putExtra("r", "picked"));
        assertEquals("first", shownPage(activity));
        assertTrue(events.contains("first got 17/-1/picked"));

        // With only the first page left, back finishes the activity instead of popping a page.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorDialogShowsTheMessageAndReportsItsButtons() {
        PagesActivity activity = start();
        final List<Integer> clicks = new ArrayList<Integer>();
        // The numeric arguments select the error to show; this combination gives the notice title
        // (提示) and the network-unavailable message checked below.
        ErrorDialogManager.getInstance().showErrorDialog(activity, new ErrorDialogManager.ErrorDialogOnClickListener() {
            @Override
            public void onClick(Dialog dialog, int id) {
                clicks.add(id);
            }
        }, 1, 10002, 20100, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.qihoo_accounts_dialog_title)).getText().toString());
        assertEquals("网络不可用，请检查网络连接",
                ((TextView) dialog.findViewById(R.id.qihoo_accounts_dialog_message)).getText().toString());
        // Buttons are found by position in the button row: child 0 is cancel (取消), child 1 is the
        // ok button, and each click reports its own view id to the listener.
        LinearLayout buttons = dialog.findViewById(R.id.qihoo_accounts_dialog_buttons);
        assertEquals("取消", ((Button) buttons.getChildAt(0)).getText().toString());
        buttons.getChildAt(0).performClick();
        buttons.getChildAt(1).performClick();
        assertEquals(R.id.qihoo_accounts_dialog_cancel, (int) clicks.get(0));
        assertEquals(R.id.qihoo_accounts_dialog_ok, (int) clicks.get(1));
    }

    @Test
    public void loadingDialogTimesOut() {
        PagesActivity activity = start();
        final List<Dialog> timedOut = new ArrayList<Dialog>();
        // The callback receives the dialog that timed out, and that dialog is compared below with
        // the one returned here.
        Dialog dialog = LoadingDialogManager.getInstance().showDoingDialog(activity, 4, timedOut::add);
        assertNotNull(dialog);
        // Main-looper time is advanced by hand: after 2 seconds nothing has timed out, and after 4
        // seconds in total the first reported dialog is this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(timedOut.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(dialog, timedOut.get(0));
    }

    @Test
    public void inputChecksToastTheirMessages() {
        PagesActivity activity = start();
        // Each failing check also toasts its reason, so every false result is followed by a check
        // of the latest toast; an empty input asks for a password, and "abc" is under the
        // 6-character minimum.
        assertTrue(!PasswordCheckUtil.isLoginPasswordValid(activity, ""));
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertTrue(!PasswordCheckUtil.isLoginPasswordValid(activity, "abc"));
        assertEquals("密码长度不能少于6位", ShadowToast.getTextOfLatestToast());
        // isPasswordValid adds rules beyond length: six identical characters and a run like 123456
        // are both refused, while abc12345 passes.
        assertTrue(!PasswordCheckUtil.isPasswordValid(activity, "aaaaaa"));
        assertEquals("密码不能全部是相同字符", ShadowToast.getTextOfLatestToast());
        assertTrue(!PasswordCheckUtil.isPasswordValid(activity, "123456"));
        assertEquals("密码不能是连续的字符", ShadowToast.getTextOfLatestToast());
        assertTrue(PasswordCheckUtil.isPasswordValid(activity, "abc12345"));
        // The pattern is supplied by the caller; 1380000 has 7 digits and cannot match 11, so the
        // phone-format message appears.
        assertTrue(!AccountCheckUtil.isPhoneNumberValid(activity, "1380000", "\\s*[0-9]{11}"));
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        // An email address with a space in it is refused with its own message.
        assertTrue(!AccountCheckUtil.isEmailValid(activity, "a b@x.cn"));
        assertEquals("邮箱不能包含空格", ShadowToast.getTextOfLatestToast());
    }
}
