/*
 * Keeps two things in a private SharedPreferences file: the last logged-in user name and a usage
 * count for each mail domain, used to rank domain suggestions. The constructor loads the domain
 * list, falling back to a built-in list with zero counts when nothing is stored. It then moves
 * domains with positive counts to the front in descending count order. saveAccountsInfo stores the
 * account, bumps or appends the domain after '@' and writes the whole list back; the in-memory
 * list is not re-sorted until the next construction.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class QAccountInfoLocalManager {
    private final Context mContext;

    private final String SEPARATOR = "@";

    private final String[] defaultMailList = { "qq.com", "163.com",
            "126.com", "sina.com", "vip.sina.com", "sina.cn", "hotmail.com",
            "gmail.com", "sohu.com", "139.com", "189.cn" };

    private final String ACCOUNT_INFO = "account_info";
    private final String MAIL_LIST = "LoginMailList";
    private final String LAST_ACCOUNT = "Account";

    private SharedPreferences mSharedPreferences = null;
    /**
     * Replaced in the constructor. getMailList returns this same list object, so a caller that
     * changes it also changes what saveMailList writes.
     */
    protected ArrayList<EmailCount> mMailList = new ArrayList<EmailCount>();

    public QAccountInfoLocalManager(Context ctx) {
        mContext = ctx;
        mMailList = readMailList();
        sort(mMailList);
    }

    /**
     * Non-static inner class, so each instance keeps a reference to its manager.
     */
    public class EmailCount {
        public String email;
        public int count;

        public EmailCount(String email, int count) {
            this.email = email;
            this.count = count;
        }
    }

    /**
     * Opens the preferences file lazily; every reader and writer calls this first, so
     * mSharedPreferences is never used while null.
     */
    private void checkAccountInfoSP() {
        if (null == mSharedPreferences) {
            mSharedPreferences = mContext.getSharedPreferences(ACCOUNT_INFO,
                    Context.MODE_PRIVATE);
        }
    }

    /**
     * After a success of the user login, which login account saved mailList
     */
    public void saveAccountsInfo(String accUserName) {
        // save the user name
        saveLoggedAccount(accUserName);

        int s = accUserName.indexOf(SEPARATOR);
        if (s == -1) {
            return;
        }

        String mail = accUserName.substring(s + 1, accUserName.length());

        int maxNum = mMailList.size();
        boolean isFind = false;
        // The domain match is case-sensitive, so "Example.org" and "example.org" are counted
        // separately.
        for (int i = 0; i < maxNum; i++) {
            EmailCount elem = mMailList.get(i);
            if (mail.equals(elem.email)) {
                elem.count++;
                isFind = true;
                break;
            }
        }

        if (!isFind) {
            EmailCount e = new EmailCount(mail, 1);
            mMailList.add(e);
        }

        saveMailList();
    }

    private void saveLoggedAccount(String userName) {
        checkAccountInfoSP();

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(LAST_ACCOUNT, userName);
        // commit writes synchronously and blocks the calling thread until the file is written.
        editor.commit();
    }

    public void clearLastLoggedAccount(String accUserName) {
        // Clears only on an exact match, so logging out of a different account keeps the
        // remembered one.
        if (readLoggedAccount().equals(accUserName)) {
            saveLoggedAccount("");
        }
    }

    public String readLoggedAccount() {
        String ret = "";

        checkAccountInfoSP();
        ret = mSharedPreferences.getString(LAST_ACCOUNT, "");
        return ret;
    }

    public ArrayList<EmailCount> getMailList() {
        return mMailList;
    }

    /**
     * Entries are written as "domain|count" joined by "||"; e.g. [a.com:2, b.com:0] becomes
     * "a.com|2||b.com|0" once the trailing "||" is cut. An empty list gives "", which reading
     * turns back into the default list.
     */
    private String serialize(ArrayList<EmailCount> mailList) {
        String ret = "";
        if (mailList.isEmpty()) {
            return ret;
        }
        for (EmailCount elem : mailList) {
            ret += elem.email + "|" + elem.count + "||";
        }
        ret = ret.substring(0, ret.length() - 2);
        return ret;
    }

    /**
     * Each entry must contain '|' followed by an integer, otherwise indexing or Integer.valueOf
     * throws; a domain containing '|' would not round-trip.
     */
    private ArrayList<EmailCount> unSerialize(String str) {
        if (null == str || "".equals(str)) {
            return getDefaultMailList();
        }

        ArrayList<EmailCount> rec = new ArrayList<EmailCount>();

        String[] elems = str.split("\\|\\|");
        for (String s : elems) {
            String[] emailAndCount = s.split("\\|");
            EmailCount elem = new EmailCount(emailAndCount[0],
                    Integer.valueOf(emailAndCount[1]));
            rec.add(elem);
        }
        return rec;
    }

    private ArrayList<EmailCount> getDefaultMailList() {
        ArrayList<EmailCount> rec = new ArrayList<EmailCount>();

        int n = defaultMailList.length;
        for (int i = 0; i < n; i++) {
            EmailCount elem = new EmailCount(defaultMailList[i], 0);
            rec.add(elem);
        }

        return rec;
    }

    private void saveMailList() {
        checkAccountInfoSP();

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(MAIL_LIST, serialize(mMailList));
        editor.commit();
    }

    private ArrayList<EmailCount> readMailList() {
        checkAccountInfoSP();

        String content = mSharedPreferences.getString(MAIL_LIST, "");
        return unSerialize(content);
    }

    /**
     * Insertion sort over positive counts only. Each such entry is removed from mailList and
     * inserted into sortList before the first element whose count is not greater, so later equal
     * counts land ahead of earlier ones, and zero-count entries keep their order at the back.
     * Example: [a:0, b:2, c:5, d:2] becomes [c:5, d:2, b:2, a:0].
     */
    private ArrayList<EmailCount> sort(ArrayList<EmailCount> mailList) {
        ArrayList<EmailCount> sortList = new ArrayList<EmailCount>();
        int n = mailList.size();

        for (int i = 0; i < n; i++) {
            EmailCount e = mailList.get(i);
            if (e.count <= 0) {
                continue;
            }

            int j = sortList.size();
            for (int k = 0; k < j; k++) {
                EmailCount se = sortList.get(k);
                if (se.count > e.count) {
                    continue;
                }

                j = k;
                break;
            }

            sortList.add(j, e);
            // Removing shifts later elements left, so i and n step back to revisit the slot that
            // now holds the next element.
            mailList.remove(i);
            i--;
            n--;
        }
        // The sorted entries are prepended to the same list object; the constructor ignores the
        // return value because the list is changed in place.
        mailList.addAll(0, sortList);
        return mailList;
    }
}
