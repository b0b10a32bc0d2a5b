/*
 * Wraps a QihooAccountManager connection to the SSO service in a process-wide singleton.
 * Construction starts a HandlerThread that receives the connection callbacks and binds the manager
 * from a separate thread; each account call works only if a connection has already been reported,
 * and otherwise returns null or false. When the connection has ended or never existed, the call
 * reports the event, closes the binding and starts a new one, so callers must retry. destroy
 * closes the connection, stops the thread and clears the singleton.
 */
package com.qihoo360.accounts.sso.cli;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.AccountReportUtils;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.sso.cli.m.Report;
import com.qihoo360.sso.IQihooSsoListener;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 360的QihooSsoAPI
 */
public class QihooSsoAPI {

    /**
     * Process-wide singleton; destroy clears it so the next getInstance builds a new one.
     */
    private static QihooSsoAPI instance = null;

    private final String TAG = "ACCOUNT.QihooSsoAPI";

    private Context mContext;
    private HandlerThread mHandlerThread;
    /**
     * volatile so caller and binding threads see a new or cleared connection; createAm sets it
     * under mutex, while close clears it without the lock.
     */
    private volatile LocalAm mLocalAm = null;
    /**
     * Used only as a lock; its integer value is never read or changed.
     */
    private AtomicInteger mutex = new AtomicInteger();

    /**
     * 获取QihooSsoAPI实例
     *
     * @param context 应用程序的上下文
     * @return QihooSsoAPI实例
     */
    public static synchronized QihooSsoAPI getInstance(Context context) {
        // Only the first context is kept; later calls return the existing instance whatever
        // context they pass, until destroy clears it.
        if (instance == null) {
            instance = new QihooSsoAPI(context);
            Log.d("TAG", "instance is null");
        } else {
            Log.d("TAG", "instance is not null");
        }
        return instance;
    }

    @Deprecated
    public static QihooSsoAPI getInstance(Context context, String appKey, String appSecret, String authExtra) {
        // The keys are set on every call, even when an existing instance is returned.
        ClientAuthKey.initialize(appKey, appSecret, authExtra);
        return getInstance(context);
    }

    private QihooSsoAPI(Context context) {
        mContext = context;
        // Connection callbacks are delivered on this thread's looper, not the caller's, so
        // LocalAm's flags are read across threads.
        mHandlerThread = new HandlerThread("sso_account_thread");
        mHandlerThread.start();
        createAm(context);
    }

    private final void createAm(final Context context) {
        // Binding runs on its own thread, so the constructor and retried calls return at once;
        // until it finishes mLocalAm is null and isConnected reports false.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mutex) {
                    // Checking under the lock keeps two queued rebinds from creating two managers.
                    if (mLocalAm == null) {
                        try {
                            mLocalAm = new LocalAm(context, mHandlerThread.getLooper());
                        } catch (Exception e) {
                            // A failed construction leaves no connection; the next account call
                            // sees disconnected and tries again.
                            mLocalAm = null;
                        }
                    }
                }
            }
        }).start();
    }

    private final boolean isConnected() {
        if (mLocalAm != null) {
            return mLocalAm.isConnected();
        } else {
            return false;
        }
    }

    /**
     * True when no manager exists or its callback reported an end or error; false while a bind is
     * still pending, so a bind that may yet succeed is not restarted.
     */
    private final boolean disconnected() {
        if (mLocalAm != null) {
            return (mLocalAm.isDone() && !mLocalAm.isConnected());
        } else {
            return true;
        }
    }

    /**
     * 关闭
     */
    public final void close() {
        // disConnect marks the old LocalAm as ended, so a thread still holding it sees it as done
        // and not connected.
        if (mLocalAm != null && mLocalAm.getAm() != null) {
            mLocalAm.getAm().close();
            mLocalAm.disConnect();
            mLocalAm = null;
        }
    }

    public final void destroy() {
        close();
        if (mHandlerThread != null) {
            // The reference is nulled afterwards, so a second destroy skips this block.
            mHandlerThread.getLooper().quit();
            mHandlerThread.quit();
            mHandlerThread = null;
        }
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * 获取当前登录的帐号（所有版本360应用帐号，不对待处理帐号）
     * <p>
     * 注意：SSO服务未启动时进行请求的方法，由于SSO还在和应用绑定过程中，所以返回为null
     *
     * @return 当前登录用户帐号
     */
    public final QihooAccount[] getAccounts() {
        QihooAccount[] accounts = null;
        try {
            QihooAccount[] connectedAccounts = null;
            // Example: right after getInstance, mLocalAm may still be null, so isConnected is
            // false and disconnected is true; the call reports, closes, starts another bind and
            // returns null. Once onServiceConnected has run, the accounts are read.
            if (isConnected()) {
                connectedAccounts = mLocalAm.getAm().getAccounts();
            }
            // Checked after the read as well, so a connection that ended during the read still
            // triggers a rebind.
            if (disconnected()) {
                AccountReportUtils.report(mContext, "getAccounts", new Report(null,
                        "unconnected", "正在建立连接或连接失败"));
                close();
                createAm(mContext);
            }
            accounts = connectedAccounts;
        } catch (Exception e) {
            // Any failure drops the connection; the next call finds mLocalAm null and rebinds.
            close();
        }
        return accounts;
    }

    /**
     * 删除帐号
     *
     * @param account 要删除的帐号对象
     * @return 帐号删除是否成功
     */
    public final boolean removeAccount(QihooAccount account) {
        boolean ret = false;
        try {
            if (isConnected()) {
                mLocalAm.getAm().removeAccount(account);
                // True once the call returns without throwing; no result from the manager is read.
                ret = true;
            }
            if (disconnected()) {
                AccountReportUtils.report(mContext, "removeAccount", new Report(null,
                        "unconnected", "正在建立连接或连接失败"));
                close();
                createAm(mContext);
            }
        } catch (Exception e) {
            close();
            ret = false;
        }
        return ret;
    }

    /**
     * 登陆帐号
     *
     * @param account 要登陆的帐号对象
     * @return 帐号登陆是否成功
     */
    public final boolean attachAccount(QihooAccount account) {
        boolean ret = false;
        try {
            if (isConnected()) {
                mLocalAm.getAm().attachAccount(account);
                ret = true;
            }
            // Same rebind-on-disconnect step as in getAccounts.
            if (disconnected()) {
                AccountReportUtils.report(mContext, "attachAccount", new Report(null,
                        "unconnected", "正在建立连接或连接失败"));
                close();
                createAm(mContext);
            }
        } catch (Exception e) {
            close();
            ret = false;
        }
        return ret;
    }

    /**
     * 退出帐号
     *
     * @param account 要退出的帐号对象
     * @return 帐号退出是否成功
     */
    public final boolean detachAccount(QihooAccount account) {
        boolean ret = false;
        try {
            if (isConnected()) {
                mLocalAm.getAm().detachAccount(account);
                ret = true;
            }
            if (disconnected()) {
                AccountReportUtils.report(mContext, "detachAccount", new Report(null,
                        "unconnected", "正在建立连接或连接失败"));
                close();
                createAm(mContext);
            }
        } catch (Exception e) {
            close();
            ret = false;
        }
        return ret;
    }

    private class LocalAm implements IQihooSsoListener {

        private final QihooAccountManager mAm;
        /**
         * volatile because the callbacks write these on the HandlerThread while the account
         * methods read them on caller threads.
         */
        private volatile boolean mDone;
        private volatile boolean mSuccess;

        LocalAm(Context context, Looper looper) {
            mDone = false;
            mSuccess = false;
            mAm = new QihooAccountManager(context, this, looper);
        }

        public boolean isConnected() {
            return mSuccess;
        }

        /**
         * Sets the same state a disconnect callback would, so disconnected() reports true for this
         * object.
         */
        public void disConnect() {
            mSuccess = false;
            mDone = true;
        }

        public boolean isDone() {
            return mDone;
        }

        QihooAccountManager getAm() {
            return mAm;
        }

        @Override
        public void onServiceError(int reason) {
            mDone = true;
            mSuccess = false;
        }

        @Override
        public void onServiceDisconnected() {
            mDone = true;
            mSuccess = false;
        }

        @Override
        public void onServiceConnected() {
            // mSuccess first, so a thread that sees mDone sees the connection too.
            mSuccess = true;
            mDone = true;
        }

    }

}
