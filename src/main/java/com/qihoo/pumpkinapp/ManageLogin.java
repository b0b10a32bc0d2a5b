/*
 * Keeps one QihooAccount under the key "account" in the saver named "pumpkin_login". It is stored
 * as the text of toJSONObject() and read back through the JSONObject constructor of QihooAccount.
 * Each static call builds a fresh, short-lived instance.
 */
package com.qihoo.pumpkinapp;

import android.content.Context;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.ui.base.tools.saver.BasicLocalSaveInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in account, kept across restarts.
 */
public class ManageLogin extends BasicLocalSaveInfo<QihooAccount> {

    private ManageLogin(Context context) {
        super(context, "pumpkin_login");
    }

    public static QihooAccount get(Context context) {
        return new ManageLogin(context).getData();
    }

    public static void store(Context context, QihooAccount account) {
        new ManageLogin(context).saveData(account);
    }

    public static void clear(Context context) {
        new ManageLogin(context).clearData();
    }

    @Override
    protected QihooAccount convert(String content) {
        try {
            return new QihooAccount(new JSONObject(content));
        } catch (JSONException e) {
            // Saved text that is not valid JSON converts to null instead of throwing.
            return null;
        }
    }

    @Override
    protected String getSaveContent(QihooAccount content) {
        // store needs a non-null account, since this line dereferences it.
        return content.toJSONObject().toString();
    }

    @Override
    protected String getSaveKey() {
        return "account";
    }
}
