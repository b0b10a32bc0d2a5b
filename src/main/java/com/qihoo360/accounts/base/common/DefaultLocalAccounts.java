/*
 * Implements the local account store by reading the whole list from preferences on each call,
 * changing it in memory and writing it back. Accounts are matched by mAccount, so adding a known
 * name replaces its entry and moves it to the end of the list. Every public method synchronizes on
 * the instance, so on one object a read-change-write is never interleaved with another.
 */
package com.qihoo360.accounts.base.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo360.accounts.QihooAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the host's copy of the accounts as a JSON array in the app's preferences, one entry per
 * account name.
 */
public class DefaultLocalAccounts implements ILocalAccountsCallback {
    private static final String PREFS = "qihoo360_accounts_local";
    private static final String KEY = "accounts";

    @Override
    public synchronized void addAccount(Context context, QihooAccount account) {
        if (account == null) {
            return;
        }
        List<QihooAccount> accounts = load(context);
        int index = indexOf(accounts, account);
        if (index >= 0) {
            accounts.remove(index);
        }
        accounts.add(account);
        save(context, accounts);
    }

    @Override
    public synchronized void removeAccount(Context context, QihooAccount account) {
        List<QihooAccount> accounts = load(context);
        int index = indexOf(accounts, account);
        if (index >= 0) {
            // Writes only when an entry was removed, so removing an unknown account costs no
            // write.
            accounts.remove(index);
            save(context, accounts);
        }
    }

    @Override
    public synchronized QihooAccount[] getSavedAccounts(Context context) {
        List<QihooAccount> accounts = load(context);
        return accounts.toArray(new QihooAccount[accounts.size()]);
    }

    @Override
    public synchronized boolean isAccountSaved(Context context, QihooAccount account) {
        return indexOf(load(context), account) >= 0;
    }

    private static int indexOf(List<QihooAccount> accounts, QihooAccount account) {
        // A null account matches nothing and gives -1; otherwise the first entry with an equal
        // mAccount wins.
        for (int i = 0; account != null && i < accounts.size(); i++) {
            if (accounts.get(i).mAccount.equals(account.mAccount)) {
                return i;
            }
        }
        return -1;
    }

    private static List<QihooAccount> load(Context context) {
        List<QihooAccount> accounts = new ArrayList<QihooAccount>();
        try {
            // A missing key reads as an empty array. Bad JSON ends the load early and returns the
            // accounts read before the error, which is an empty list if the array itself does not
            // parse.
            JSONArray array = new JSONArray(prefs(context).getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                accounts.add(new QihooAccount(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
        }
        return accounts;
    }

    private static void save(Context context, List<QihooAccount> accounts) {
        JSONArray array = new JSONArray();
        for (QihooAccount account : accounts) {
            array.put(account.toJSONObject());
        }
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // the next load in this process sees the new list.
        prefs(context).edit().putString(KEY, array.toString()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
