package testing;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.pumpkinapp.MainAccountListener;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.a.AddAccountActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the account activity as a user would: the page on top, typing, tapping.
 */
public final class Pages {
    private Pages() {
    }

    /** The account activity opened with this bundle and the app's listener, as the app opens it. */
    public static AddAccountActivity open(Bundle args) {
        // The callback listener travels as a Serializable extra, the way the app passes it.
        args.putSerializable("qihoo_account_callback_listener", new MainAccountListener());
        return open(new Intent(RuntimeEnvironment.getApplication(), AddAccountActivity.class).putExtras(args));
    }

    public static AddAccountActivity open(Intent intent) {
        // setup() runs create, start and resume, so the first page is laid out on return.
        return Robolectric.buildActivity(AddAccountActivity.class, intent).setup().get();
    }

    /** The root view of the page on top. */
    public static View top(AddAccountActivity activity) {
        // Pages stack as children of the first content child, and the last child is the page on
        // top.
        ViewGroup container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return container.getChildAt(container.getChildCount() - 1);
    }

    public static void type(AddAccountActivity activity, int id, String text) {
        ((EditText) top(activity).findViewById(id)).setText(text);
    }

    public static void tap(AddAccountActivity activity, int id) {
        top(activity).findViewById(id).performClick();
    }

    /** Ticks the protocol box of the page on top. */
    public static void agree(AddAccountActivity activity) {
        ((CheckBox) top(activity).findViewById(R.id.protocol_checkbox)).setChecked(true);
    }

    public static void waitForToast(String text) {
        Env.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The showing dialog with this title, once it is there. */
    public static Dialog latestDialog(String title) {
        final Dialog[] found = new Dialog[1];
        Env.until(() -> {
            // Scans every dialog shown so far and keeps the last one still showing with this
            // title. Dismissed dialogs with the same title are passed over.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView t = d.findViewById(R.id.qihoo_accounts_dialog_title);
                if (d.isShowing() && t != null && title.equals(t.getText().toString())) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static void press(Dialog dialog, int button) {
        ((LinearLayout) dialog.findViewById(R.id.qihoo_accounts_dialog_buttons)).getChildAt(button).performClick();
    }
}
