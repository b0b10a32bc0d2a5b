/*
 * Wraps one account together with the package names bound to it and a bounded store of key/value
 * user data, and converts all of it to and from a JSON object. The JSON constructor and buildJSON
 * are the two ends of persistence: reading keeps only packages installed under the recorded uid,
 * and writing records each kept package with its current uid. User data sits in a priority queue
 * capped at 64 entries, ordered by timestamp, so the head is the least recently set or read entry
 * and is the one evicted. Equality and hashing depend only on the wrapped account.
 */
package com.qihoo360.accounts.sso.svc.m;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonAccount {

    private static final String TAG = "ACCOUNT.JsonAccount";

    private QihooAccount account;

    /**
     * Package names bound to this account; add keeps the list free of duplicates, and the JSON
     * constructor fills it from a set.
     */
    private final ArrayList<String> packages;

    /**
     * Ordered so poll returns the entry with the smallest timestamp; the constructor argument is
     * only an initial capacity, so the 64 limit is kept by addUserData and initUserData, not by
     * the queue.
     */
    private final PriorityBlockingQueue<UserDataEntry> mUserDataQueue = new PriorityBlockingQueue<UserDataEntry>(MAX_USER_DATA_COUNT);
    private static final int MAX_USER_DATA_COUNT = 64;

    public JsonAccount(QihooAccount account, String pkg) {

        this.account = account;

        packages = new ArrayList<String>();
        // An empty or null name leaves the account with no packages.
        if (!TextUtils.isEmpty(pkg)) {
            packages.add(pkg);
        }
    }

    public JsonAccount(List<PackageInfo> pkgs, JSONObject o) {

        account = new QihooAccount(o);

        // init user data
        initUserData(o.optJSONArray("userdata"));

        // The set drops a package that appears more than once in the stored array.
        HashSet<String> set = new HashSet<String>();
        JSONArray a = o.optJSONArray("packages");
        if (a != null) {
            JSONObject pkg;
            String pkgname;
            int uid;
            for (int i =0; i < a.length(); i++) {
                pkg = a.optJSONObject(i);
                if (pkg != null) {
                    pkgname = pkg.optString("pkg");
                    // A missing uid reads as 0, which matches only an installed package whose uid
                    // is 0.
                    uid = pkg.optInt("uid");
                    // Without an installed-package list nothing can be confirmed, so every stored
                    // package is skipped.
                    if (TextUtils.isEmpty(pkgname) || pkgs == null) {
                        continue;
                    }

                    for (PackageInfo p : pkgs) {
                        // A package is kept only if it is installed under the recorded uid; e.g. a
                        // stored uid of 10085 against an installed uid of 10112 drops it.
                        if (pkgname.equals(p.packageName) && p.applicationInfo != null && p.applicationInfo.uid == uid) {
                            set.add(pkgname);
                            break;
                        }
                    }
                }
            }
        }

        packages = new ArrayList<String>();
        packages.addAll(set);
    }

    @Override
    public int hashCode() {
        // Built from the account alone, matching equals, so two wrappers with the same account but
        // different packages hash alike.
        int result = 17;
        result = 31 * result + account.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o == this) {
            return true;
        }

        // Equality also holds against the bare account object, not just another wrapper.
        if (o instanceof QihooAccount) {
            QihooAccount acc = (QihooAccount) o;
            return account.equals(acc);
        } else if (o instanceof JsonAccount) {
            JsonAccount acc = (JsonAccount) o;
            return account.equals(acc.account);
        } else {
            return false;
        }
    }

    public final QihooAccount getAccount() {
        return account;
    }

    /**
     * Returns the number of bound packages, not the packages themselves.
     */
    public final int getPackages() {
        return packages.size();
    }

    public final boolean lookup(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }

        for (int i = 0; i < packages.size(); ++i) {
            if (packages.get(i).equals(pkg)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Replaces the account but keeps the bound packages and user data.
     */
    public final void update(QihooAccount acc) {
        account = acc;
    }

    public final void add(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }

        // The lookup check keeps each name at most once.
        if (!lookup(pkg)) {
            packages.add(pkg);
        }
    }

    public final boolean remove(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }

        for (int i = 0; i < packages.size(); ++i) {
            if (packages.get(i).equals(pkg)) {
                // Only the first match is removed; add and both constructors never store a name
                // twice, so it is the only one.
                packages.remove(i);
                return true;
            }
        }

        return false;
    }

    public final JSONObject buildJSON(List<PackageInfo> pkgs) {
        JSONObject o = account.toJSONObject();
        try {
            o.put("userdata", buildJSONObjectFromUserData(mUserDataQueue));
            final JSONArray a = new JSONArray();
            for (String p : packages) {
                JSONObject pkg;
                // A bound package that is no longer installed gets no entry and so is lost at the
                // next load; the uid written is the one installed now.
                for (PackageInfo q : pkgs) {
                    if (p.equals(q.packageName) && q.applicationInfo != null) {
                        pkg = new JSONObject();
                        pkg.put("pkg", p);
                        pkg.put("uid", q.applicationInfo.uid);
                        a.put(pkg);
                    }
                }
            }
            o.put("packages", a);
        } catch (JSONException e) {
            // Never go here
        }
        return o;
    }

    private JSONArray buildJSONObjectFromUserData(PriorityBlockingQueue<UserDataEntry> queue) throws JSONException {

        JSONArray userdata = new JSONArray();
        if (queue == null) {
            return userdata;
        }

        for (UserDataEntry entry : queue) {
            userdata.put(entry.toJSONObject());
        }

        return userdata;
    }

    /**
     * 把数据添加进队列中
     *
     * @param key
     *            用户属性的key
     * @param value
     *            用户属性的value
     */

    public void addUserData(String key, String value) {
        UserDataEntry entry = new UserDataEntry(key, value);

        // contains and remove match by key, so setting an existing key replaces its entry rather
        // than adding a second one.
        if (mUserDataQueue.contains(entry)) {
            mUserDataQueue.remove(entry);
        }

        // At the limit the entry with the oldest timestamp is polled out; e.g. with 64 entries
        // held, setting a new key drops the one least recently set or read.
        if (mUserDataQueue.size() >= MAX_USER_DATA_COUNT) {
            mUserDataQueue.poll();
        }

        mUserDataQueue.offer(entry);
    }

    /**
     * 通过属性key获取属性value
     *
     * @param key
     *            属性key
     * @return 属性的value
     */

    public String getUserData(String key) {

        if (key == null) {
            return null;
        }

        PriorityBlockingQueue<UserDataEntry> queue = mUserDataQueue;

        UserDataEntry targetEntry = null;
        for (UserDataEntry entry : queue) {
            if (key.equals(entry.mKey)) {
                targetEntry = entry;
                break;
            }
        }

        // The entry is taken out before its timestamp changes and offered back after, because
        // changing it while it sits in the heap would leave it out of order; a read thus makes it
        // the newest and the last to be evicted.
        if (targetEntry != null) {
            // 更新属性的时间戳
            queue.remove(targetEntry);
            targetEntry.updateTimestamp();
            queue.offer(targetEntry);
            return targetEntry.mValue;
        }

        return null;
    }

    private void initUserData(JSONArray array) {

        if (array == null) {
            return;
        }

        UserDataEntry entry;
        JSONObject record;

        for (int i = 0; i < array.length(); i++) {
            try {
                // A record that is not an object is skipped without stopping the loop.
                record = array.getJSONObject(i);
                entry = new UserDataEntry(record);
                mUserDataQueue.offer(entry);
            } catch (JSONException e) {
                // ignore
            }
        }

        // The stored array may hold more than 64 records, so the oldest are polled until the limit
        // holds.
        while (mUserDataQueue.size() > MAX_USER_DATA_COUNT) {
            mUserDataQueue.poll();
        }
    }
}
