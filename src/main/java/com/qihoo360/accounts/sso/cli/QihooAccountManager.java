/*
 * Connects an app to a bound account service over Android service binding and exposes account
 * reads and writes on it. All steps run as messages on one looper. Construction loads a stored
 * blacklist and posts a server-auth step. That step checks the installed services off-thread,
 * sends them for remote auth, and then asks to bind. Binding tries candidate services until one
 * binds. The connection then triggers client auth, and only its result reports "connected" to the
 * listener. Each account call first checks that the service is alive, with a one-second limit.
 * Reading accounts also removes duplicates and starts a token refresh per account, whose outcome
 * can attach, detach or remove accounts.
 */
package com.qihoo360.accounts.sso.cli;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo360.accounts.IQihooAccountManager;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.AccountReportUtils;
import com.qihoo360.accounts.api.auth.CSAuth;
import com.qihoo360.accounts.api.auth.RefreshUser;
import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.CsAuthResult;
import com.qihoo360.accounts.sso.QihooServicesCache;
import com.qihoo360.accounts.sso.cli.impl.CsStore;
import com.qihoo360.accounts.sso.cli.impl.SSOServerInfo;
import com.qihoo360.accounts.sso.cli.m.AuthReport;
import com.qihoo360.accounts.sso.cli.m.Report;
import com.qihoo360.accounts.sso.cli.m.Reports;
import com.qihoo360.accounts.sso.svc.QihooServiceController;
import com.qihoo360.sso.IQihooSsoListener;
import com.qihoo360.sso.QihooServiceDescription;
import com.qihoo360.sso.RegisteredServicesCache;
import com.qihoo360.sso.extra.AppPermissionInfo;
import com.qihoo360.sso.extra.SignatureParser;
import com.qihoo360.sso.utils.CertUtils;
import com.qihoo360.sso.utils.ServiceSearchTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A helper class that manage to bind to AccountManagerService.
 *
 */
public class QihooAccountManager {
    private static final String TAG = "ACCOUNT" + QihooAccountManager.class.getSimpleName();
    /**
     * Message codes for mLogicHandler only; they share values with the UI codes below (both use
     * 1), so each set must be posted only to its own handler.
     */
    private static final int MSG_REQ_BIND = 1;
    private static final int MSG_CONNECTED = 11;
    private static final int MSG_DISCONNECTED = 12;
    private static final int MSG_AUTH_SERVER = 21;
    private static final int MSG_AUTH_CLIENT = 22;
    private static final int MSG_AUTH_CLIENT_ERROR = 23;
    private static final int MSG_AUTH_CLIENT_SUCCESS = 24;
    
    /**
     * Codes for mCallbackHandler, which forwards each one to mListener.
     */
    private static final int UI_MSG_CONNECTED = 1;
    private static final int UI_MSG_DISCONNECTED = 2;
    private static final int UI_MSG_ERROR = 3;
    
    /**
     * Always true, so the constructor always posts MSG_AUTH_SERVER, and bindServices always draws
     * candidates from mAvailableServices rather than the raw cache.
     */
    private static boolean isAuthServer() {
        return true;
    }
    
    /**
     * Always true, so handleConnected always runs client auth before the listener hears that the
     * service is connected.
     */
    private static boolean isAuthClient() {
        return true;
    }
    
    @SuppressLint("HandlerLeak")
    private class CallbackHandler extends Handler {
        CallbackHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UI_MSG_CONNECTED:
                    mListener.onServiceConnected();
                    break;
                case UI_MSG_DISCONNECTED:
                    mListener.onServiceDisconnected();
                    break;
                case UI_MSG_ERROR:
                    mListener.onServiceError(msg.arg1);
                    break;
            };
            super.handleMessage(msg);
        }
    }

    /**
     * Application context, so the manager does not hold on to the Context passed to the
     * constructor.
     */
    private final Context mContext;
    private final IQihooSsoListener mListener;
    private final Looper mCallbackLooper;

    private final ClientAuthKey mAuthKey;
    private final QihooServicesCache mServicesCache;
    private final QihooAmMonitor mAmMonitor;
    private final Intent mBindIntent;
    private final CallbackHandler mCallbackHandler;
    private final LocalHandler mLogicHandler;
    
    /**
     * Set only after bindService succeeds and cleared by unbind; it stops a second bind and gates
     * onAccountsChanged.
     */
    private boolean mBinded;
    /**
     * Null until handleConnected converts the binder, and reset to null by unbind; every account
     * call checks it first.
     */
    private IQihooAccountManager mService;

    /**
     * Rebuilt by doAuth: services that passed the signature, permission and blacklist checks;
     * these are the binding candidates.
     */
    private List<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> mAvailableServices;
    /**
     * Keyed by package-name hashCode; filled before the blacklist check, so blacklisted but
     * permitted services are still sent for server auth and can be judged again.
     */
    private HashMap<Integer, RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> mServiceInfoMap;
    
    /**
     * Holds only the last RefreshUser created by checkQTValid; each account overwrites it.
     */
    private RefreshUser mRefreshUser;

    /**
     * Both handlers use the same looper, so auth, bind, connection handling and listener callbacks
     * never run at the same time as one another.
     */
    public QihooAccountManager(Context context, IQihooSsoListener listener, Looper looper) {
        this.mContext = context.getApplicationContext();
        Context applicationContext = context.getApplicationContext();
        this.mCallbackLooper = looper;
        
        this.mListener = listener;
        
        this.mAuthKey = ClientAuthKey.getInstance();
        this.mServicesCache = new QihooServicesCache(mContext);
        this.mAmMonitor = new QihooAmMonitor(mContext, mAmMonListener);
        this.mBindIntent = new Intent("com.qihoo360.accounts.action.START_SERVICE");
        // The bind intent always carries sdk_version 2 to whichever service it ends up targeting.
        mBindIntent.putExtra("sdk_version", 2);
        
        this.mCallbackHandler = new CallbackHandler(looper);
        this.mLogicHandler = new LocalHandler(looper);

        boolean needAuth = isAuthServer();
        
        // Must run before the MSG_AUTH_SERVER message is handled, because doAuth reads
        // mBlackListMap; the map itself exists already, since field initializers run before the
        // constructor body.
        CsStore.loadBlackList(mContext, mBlackListMap);
        
        if (needAuth) {
            mLogicHandler.obtainMessage(MSG_AUTH_SERVER).sendToTarget();
        } else {
            mLogicHandler.obtainMessage(MSG_REQ_BIND).sendToTarget();
        }
    }
    
    /**
     * Static broadcast that needs no binding; the request serial lets the cancel refer to one
     * specific add request.
     */
    public static final void notifyAddAccountFail(Context context, long requestSn) {
        Intent intent = new Intent("com.qihoo360.accounts.action.OPERATION_CANCELED");
        intent.putExtra("request_sn", requestSn);
        context.sendBroadcast(intent);
    }
    
    /**
     * Connect to the account service again
     * 
     */
    public final void reconnect() {
        // Dropping queued bind requests first means repeated calls queue only one; bind returns at
        // once while still bound, so this does nothing until an unbind has happened.
        mLogicHandler.removeMessages(MSG_REQ_BIND);
        mLogicHandler.obtainMessage(MSG_REQ_BIND).sendToTarget();
    }
    
    /**
     * Unbind from service and close monitor and cache.
     * 
     */
    public final void close() {
        // Unbinding first clears mService, so account calls made afterwards return early instead
        // of using a service whose monitor and cache are closing.
        unbind();
        mAmMonitor.close();
        mServicesCache.close();
    }

    /**
     * Get the accounts currently logged in and check their tokens. Returns null if the service
     * is not connected or does not respond.
     * 
     * @return an array of accounts
     */
    public QihooAccount[] getAccounts() {
        return getAccounts(true);
    }

    /**
     * Returns a new array without accounts whose value is the default; null or empty input comes
     * back as is. Example: [a (default), b] becomes [b].
     */
    public static QihooAccount[] filter360UDefault(QihooAccount[] accounts) {
        if (accounts != null && accounts.length > 0) {
            ArrayList<QihooAccount> arraList = new ArrayList<QihooAccount>();

            for (QihooAccount qihooAccount : accounts) {
                if (!qihooAccount.accountValueIsDefault()) {
                    arraList.add(qihooAccount);
                }
            }

            return arraList.toArray(new QihooAccount[arraList.size()]);
        } else {
            return accounts;
        }
    }


    /**
     * Only "default_360" accounts are accepted; other platforms return false before anything is
     * notified. A RemoteException is reported and then rethrown as a RuntimeException.
     */
    public boolean attachAccount(QihooAccount account) {
        if (account == null) {
            throw new IllegalArgumentException("account is null");
        }
        if(!account.getPlatform().equals("default_360")) {
            return false;
        }
        // The host callback receives the account before the service checks, so the host is updated
        // even when the service call below is skipped or returns false.
        if (QihooServiceController.sServiceHostCallback != null) {
            QihooServiceController.sServiceHostCallback.addAccount(mContext, account);
        }
        if (mService == null) {
            return false;
        }
        if (!checkService()) {
            reportException("attachAccount", "timeOut", "添加帐号超时");
            return false;
        }
        try {
            return mService.attachAccount(account, mContext.getPackageName(), null);
        } catch (RemoteException e) {
            reportException("attachAccount", "exception", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike attachAccount, there is no platform check, so any account is passed to the host and
     * the service.
     */
    public boolean detachAccount(QihooAccount account) {
        if (account == null) {
            throw new IllegalArgumentException("account is null");
        }
        if (QihooServiceController.sServiceHostCallback != null) {
            QihooServiceController.sServiceHostCallback.removeAccount(mContext, account);
        }
        if (mService == null) {
            return false;
        }
        if (!checkService()) {
            reportException("detachAccount", "timeOut", "删除帐号超时");
            return false;
        }
        try {
            return mService.detachAccount(account, mContext.getPackageName(), null);
        } catch (RemoteException e) {
            reportException("detachAccount", "exception", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Removes an account from its store.
     * 
     * @param account the account to remove
     */
    public final void removeAccount(QihooAccount account) {
        // Returns silently when there is no live service; only a remote failure is both reported
        // and rethrown.
        if (account == null) {
            throw new IllegalArgumentException("account is null");
        }
        if (mService == null) {
            return;
        }
        if (!checkService()) {
            reportException("removeAccount", "timeOut", "删除帐号超时");
            return;
        }
        try {
            mService.removeAccount(account, mContext.getPackageName(), null);
        } catch (RemoteException e) {
            reportException("removeAccount", "exception", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null when there is no live service, with no report, unlike the account-changing
     * calls.
     */
    public String getUserData(QihooAccount account, String key) {
        if (mService == null) {
            return null;
        }
        if (!checkService()) {
            return null;
        }
        try {
            return mService.getUserData(account, key, mContext.getPackageName(), null);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Silently does nothing when there is no live service.
     */
    public void setUserData(QihooAccount account, String key, String value) {
        if (mService == null) {
            return;
        }
        if (!checkService()) {
            return;
        }
        try {
            mService.setUserData(account, key, value, mContext.getPackageName(), null);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Blocks the calling thread for up to one second. A timeout, interrupt or remote exception
     * counts as a dead service: the manager unbinds and tells the listener it is disconnected. If
     * isAlive returns false, the result is only false, without unbinding.
     */
    private boolean checkService() {
        if (mService == null) {
            return false;
        }
        boolean result = true;
        // A single-thread pool is created per call so the isAlive call can be abandoned when it
        // exceeds the wait.
        ExecutorService fixedThreadPool = Executors.newFixedThreadPool(1);
        Future<Boolean> submit = fixedThreadPool.submit(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                return mService.isAlive();
            }
        });
        try {
            result = submit.get(1, TimeUnit.SECONDS);
        } catch (Exception e) {
            fixedThreadPool.shutdownNow();
            // Disconnect service
            unbind();
            mCallbackHandler.obtainMessage(UI_MSG_DISCONNECTED).sendToTarget();
            result = false;
        } finally {
            // Shuts the pool down on every path; shutdownNow also interrupts an isAlive call that
            // is still running.
            fixedThreadPool.shutdownNow();
        }
        return result;
    }
    
    /**
     * With filter true, each returned account also starts a token refresh; the monitor listener
     * passes false so that looking up accounts does not start refreshes.
     */
    private QihooAccount[] getAccounts(boolean filter) {
        if (mService == null) {
            return null;
        }
        if (!checkService()) {
            reportException("getAccounts", "timeout", "Server响应超时");
            return null;
        }
        try {
            QihooAccount[] accounts = mService.getAccounts(mContext.getPackageName(), null);
            // Deduplication may issue remote removeAccount calls, whose RuntimeException escapes
            // this method.
            accounts = getUniqueAccounts(accounts);
            if (filter) {
                checkQTValid(accounts);
            }
            return accounts;
        } catch (RemoteException e) {
            reportException("getAccounts", "exception", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Keeps only "default_360" accounts and, among those sharing mAccount, only the last one; each
     * earlier duplicate is also removed from the service. Example: [A1, B, A2] where A1 and A2
     * share mAccount. Index 0 finds a match at 2, so A1 is removed and skipped. B reaches
     * compareIndex 3 and is added. A2 reaches 3 and is added. The result is [B, A2].
     */
    private QihooAccount[] getUniqueAccounts(QihooAccount[] accounts) {
        if (accounts == null || accounts.length <= 0) {
            return accounts;
        }

        ArrayList<QihooAccount> arraList = new ArrayList<QihooAccount>();

        count: for (int index = 0; index < accounts.length; index++) {
            if (!accounts[index].getPlatform().equals("default_360")) {
                continue count;
            }

            // compareIndex runs one past the last index; reaching that position means no later
            // duplicate exists, so the current account is kept.
            for (int compareIndex = index + 1; compareIndex <= accounts.length; compareIndex++) {
                if (compareIndex > accounts.length - 1) {
                    arraList.add(accounts[index]);
                    break;
                }
                if (accounts[compareIndex].mAccount.equals(accounts[index].mAccount)) {
                    removeAccount(accounts[index]);
                    continue count;
                }
            }
        }

        return arraList.toArray(new QihooAccount[arraList.size()]);
    }
    
    /**
     * Signature and permission checks run in an AsyncTask; onPostExecute runs on the main thread.
     * Binding is requested in every case, with or without services and whatever the server auth
     * result. That result only saves a blacklist, which is read again only by a later constructor.
     */
    private final void auth() {
        final List<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> infos =
                mServicesCache.getAllServices();
        if (infos != null && infos.size() > 0) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    doAuth(infos);
                    return null;
                }
                
                @Override
                protected void onPostExecute(Void result) {
                    if (mServiceInfoMap.size() > 0) {
                        new CSAuth(mContext, mAuthKey, mAuthListener)
                                .authServer(generateJsonString(mServiceInfoMap));
                    }
                    mLogicHandler.obtainMessage(MSG_REQ_BIND).sendToTarget();
                }
            }.execute();
        } else {
            mLogicHandler.obtainMessage(MSG_REQ_BIND).sendToTarget();
        }
    }
    
    /**
     * Builds fresh collections on each run. Each service gets a report entry for a failed
     * signature ("sign"), a missing server permission ("permission") or a blacklist hit ("black");
     * otherwise it becomes a binding candidate. The reports are sent under "auth" only if any
     * exist.
     */
    private final void doAuth(List<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> allServices) {
        mAvailableServices = new ArrayList<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>>();
        mServiceInfoMap = new HashMap<Integer, RegisteredServicesCache.ServiceInfo<QihooServiceDescription>>();
        
        Reports reports = new Reports();
        
        for (int i = 0; i < allServices.size(); i++) {
            RegisteredServicesCache.ServiceInfo<QihooServiceDescription> info = allServices.get(i);
            final String pkgName = info.componentName.getPackageName();
            SignatureParser parser = new SignatureParser(pkgName);
            if (!parser.verify(mContext)) {
                reports.add(new AuthReport(info, "sign"));
                continue;
            }
            AppPermissionInfo permissionInfo = parser.getAppPermissionInfo();
            if (!permissionInfo.hasServerPermission()) {
                reports.add(new AuthReport(info, "permission"));
                continue;
            }
            // Packages whose names share a hashCode map to one key, and the later service wins.
            mServiceInfoMap.put(pkgName.hashCode(), info);
            if (mBlackListMap.containsKey(pkgName)) {
                reports.add(new AuthReport(info, "black"));
                continue;
            }
            
            mAvailableServices.add(info);
        }
        if (reports.hasData()) {
            AccountReportUtils.report(mContext, "auth", reports);
        }
    }
    
    /**
     * Connect to AccountManagerService.
     */
    private final void bind() {
        if (mBinded) {
            // Already bound, do nothing now.
            return;
        }
        if (!bindServices()) {
            // Bind failure.
            mCallbackHandler
                    .obtainMessage(UI_MSG_ERROR, 20013, 0)
                    .sendToTarget();
            return;
        }
        mBinded = true;
    }
    
    /**
     * Asks searchTools for the next candidate until a bind succeeds. When lookup returns null, the
     * app's own AccountService component is tried once, and the loop then ends whatever that bind
     * returns.
     */
    private boolean bindServices() {
        List<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> availableServices =
                (isAuthServer() ? mAvailableServices : mServicesCache.getAllServices());
        ServiceSearchTools searchTools = new ServiceSearchTools(mContext, availableServices, new ArrayList());
        
        Reports reports = new Reports();

        RegisteredServicesCache.ServiceInfo<QihooServiceDescription> info = null;
        boolean bindResult = false;

        do {
            info = searchTools.lookupService();
            ComponentName defaultAccountService = null;
            if (info != null && info.componentName != null) {
                defaultAccountService = info.componentName;
            }

            // For a candidate in another package, the service is first started through an "am
            // startservice" shell command for user 0; any failure there is ignored and binding is
            // tried anyway.
            if (defaultAccountService != null &&
                    !mContext.getPackageName().equals(defaultAccountService.getPackageName())) {
                try {
                    Runtime.getRuntime().exec(
                            "am startservice --user 0 -n " +
                                    defaultAccountService.getPackageName() + "/"
                                    + defaultAccountService.getClassName());
                } catch (Throwable t) {
                }
            }
            if (defaultAccountService == null) {
                defaultAccountService = new
                        ComponentName(mContext.getPackageName(), "com.qihoo360.accounts.sso.svc.AccountService");
            }
            // The same intent object is retargeted on each pass, so its extras stay the same and
            // only the component changes.
            mBindIntent.setComponent(defaultAccountService);

            try {
                bindResult = mContext.bindService(mBindIntent, mConnection, Context.BIND_AUTO_CREATE);
                
                if (!bindResult) {
                    reports.add(new AuthReport(info, "unknow_bind_error"));
                }else {
                    // Records which service bound so reportException can attach it. When binding
                    // used the own-package fallback, info is null and so is this field.
                    mCurrentBindService = info;
                }
                
            } catch (Exception e) {
                reports.add(new AuthReport(info, e.getMessage()));
            }
            
        } while (info != null && !bindResult);

        // Failed attempts are reported together under "bind", and only if there were any.
        if (reports.hasData()) {
            AccountReportUtils.report(mContext, "bind", reports);
        }
        
        return bindResult;
    }

    /**
     * Unbind from AccountManagerService.
     */
    private final void unbind() {
        if (!mBinded) {
            return;
        }
        mService = null;
        mBinded = false;
        try {
            mContext.unbindService(mConnection);
        } catch (Exception e) {
        }
    }

    /**
     * Both callbacks only post messages, so connection handling happens on the logic looper in
     * order with the other steps.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder ibinder) {
            mLogicHandler.obtainMessage(MSG_CONNECTED, ibinder).sendToTarget();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Cleared right away on the callback thread, so reports made after a disconnect carry
            // no service.
            mCurrentBindService = null;
            mLogicHandler.obtainMessage(MSG_DISCONNECTED).sendToTarget();
        }
    };

    @SuppressLint("HandlerLeak")
    private class LocalHandler extends Handler {
        
        LocalHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTH_SERVER:
                    auth();
                    break;
                case MSG_REQ_BIND:
                    handleReqBind();
                    break;
                case MSG_CONNECTED:
                    handleConnected((IBinder) msg.obj);
                    break;
                case MSG_DISCONNECTED:
                    handleDisconnected();
                    break;
                case MSG_AUTH_CLIENT:
                    handleAuthClient();
                    break;
                case MSG_AUTH_CLIENT_SUCCESS:
                    handleAuthClientSuccess();
                    break;
                case MSG_AUTH_CLIENT_ERROR:
                    handleAuthClientFailed();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Exceptions from bind are swallowed so one failure does not stop the looper.
     */
    private final void handleReqBind() {
        try {
            this.bind();
        } catch (Exception e) {
        }
    }
    
    /**
     * If conversion throws, mService keeps its earlier value; if it ends up null, code 20014 is
     * sent and client auth is not attempted.
     */
    private final void handleConnected(IBinder ibinder) {
        try {
            mService = IQihooAccountManager.Stub.asInterface(ibinder);
        } catch (Throwable t) {}
        if (mService == null) {
            // Bind failure.
            mCallbackHandler
                    .obtainMessage(UI_MSG_ERROR, 20014, 0)
                    .sendToTarget();
            return;
        }
        if (isAuthClient()) {
            mLogicHandler.obtainMessage(MSG_AUTH_CLIENT).sendToTarget();
        } else {
            mCallbackHandler.obtainMessage(UI_MSG_CONNECTED).sendToTarget();
        }
    }

    /**
     * Service that last bound successfully; it is only context for reports.
     */
    private RegisteredServicesCache.ServiceInfo<QihooServiceDescription> mCurrentBindService = null;
    
    /**
     * unbind clears mService and mBinded, so account calls fail fast until reconnect binds again.
     */
    private final void handleDisconnected() {
        unbind();
        mCallbackHandler.obtainMessage(UI_MSG_DISCONNECTED).sendToTarget();
    }
    
    /**
     * Sends this app's package name; the answer comes back through mAuthClientListener. Code 20022
     * covers only the case where the call itself throws.
     */
    private final void handleAuthClient() {
        if (mService == null) {
            return;
        }
        try {
            String packageName = mContext.getApplicationInfo().packageName;
            mService.authClient(packageName, mAuthClientListener);
        } catch (RemoteException e) {
            reportException("authClient", "authClient", e.getMessage());
            mCallbackHandler
                    .obtainMessage(UI_MSG_ERROR, 20022, 0)
                    .sendToTarget();
        }
    }

    /**
     * Each report carries the currently bound service, or null if none is bound.
     */
    private void reportException(String module, String action, String message) {
        Report report = new Report(mCurrentBindService, action, message);
        AccountReportUtils.report(mContext, module, report);
    }
    
    private final void handleAuthClientSuccess() {
        mCallbackHandler.obtainMessage(UI_MSG_CONNECTED).sendToTarget();
    }
    
    /**
     * Uses the same code, 20013, as a bind failure, so the listener receives the same value in
     * both cases.
     */
    private final void handleAuthClientFailed() {
        mCallbackHandler
                .obtainMessage(UI_MSG_ERROR, 20013, 0)
                .sendToTarget();
    }
    
    /**
     * For each map entry, builds one server record: the first public key of the package, the map
     * key as id, the package name, and the version narrowed to int and written as text. Packages
     * with no public key are left out of the JSON.
     */
    private String generateJsonString(
            HashMap<Integer, RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> serviceInfoMap) {
        
        Iterator<Integer> iterator = serviceInfoMap.keySet().iterator();
        List<SSOServerInfo> serverList = new ArrayList<SSOServerInfo>();
        while (iterator.hasNext()) {
            int id = iterator.next();
            RegisteredServicesCache.ServiceInfo<QihooServiceDescription> info =
                    serviceInfoMap.get(id);
            SSOServerInfo authServer = new SSOServerInfo();
            String[] pubKeys = CertUtils.getPublicKeys(mContext,
                    info.type.packageName);
            if (pubKeys != null && pubKeys.length > 0) {
                authServer.sig = pubKeys[0];
                authServer.id = id;
                authServer.packageName = info.type.packageName;
                authServer.version = Integer.toString((int) info.type.svcVersion);
                serverList.add(authServer);
            }
        }
        return SSOServerInfo.toJson(serverList);
    }
    
    /**
     * Every mapped service without a positive server result goes into the returned list, including
     * those the server did not mention at all.
     */
    private ArrayList<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> generateBlackList(
            HashMap<Integer, RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> serviceInfoMap,
            List<CsAuthResult> results) {
        ArrayList<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> infos =
                new ArrayList<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>>();
        
        Iterator<Integer> iterator = serviceInfoMap.keySet().iterator();
        while (iterator.hasNext()) {
            int id = iterator.next();
            RegisteredServicesCache.ServiceInfo<QihooServiceDescription> info = serviceInfoMap
                    .get(id);
            if (!checkServerValid(info, results)) {
                infos.add(info);
            }
        }
        return infos;
    }
    
    /**
     * Matches on info.type.packageName.hashCode(), so it lines up with the ids from
     * generateJsonString only when that name matches the component's package. The first result
     * with a matching id decides; no match means invalid.
     */
    private boolean checkServerValid(
            RegisteredServicesCache.ServiceInfo<QihooServiceDescription> info,
            List<CsAuthResult> results) {
        int id = info.type.packageName.hashCode();
        for (int i = 0; i < results.size(); i++) {
            CsAuthResult result = results.get(i);
            if (id == result.id) {
                if (AppPermissionInfo.hasServerPermission(result.flags)) {
                    return true;
                } else {
                    break;
                }
            }
        }
        return false;
    }
    
    /**
     * Mirrors service-side account changes into the host callback: ops 1 and 3 add the account
     * with the given hashCode, and op 2 removes it. When op 2 cannot find the account, the host's
     * whole list is rebuilt. Nothing happens while unbound or with no host callback, and all
     * exceptions are ignored.
     */
    private final IQihooAmMonitorListener mAmMonListener = new IQihooAmMonitorListener() {
        
        @Override
        public void onOperationCanceled(long requestId) {
        }
        
        @Override
        public void onAccountsChanged(int op, int hashCode) {
            if (!mBinded) {
                return;
            }
            if (QihooServiceController.sServiceHostCallback == null) {
                return;
            }
            try {
                if (op == 1) {
                    QihooAccount specifyAccount = getSpecifyAccount(hashCode);
                    QihooServiceController.sServiceHostCallback
                            .addAccount(mContext, specifyAccount);
                } else if (op == 2) {
                    QihooAccount specifyAccount = getSpecifyAccount(hashCode);
                    if (specifyAccount == null) {
                        updateAllAccounts();
                    } else {
                        QihooServiceController.sServiceHostCallback.removeAccount(mContext,
                                specifyAccount);
                    }
                } else if (op == 3) {
                    QihooAccount specifyAccount = getSpecifyAccount(hashCode);
                    QihooServiceController.sServiceHostCallback
                            .addAccount(mContext, specifyAccount);
                }
            } catch (Exception e) {
            }
        }
        
        // Uses getAccounts(false), so no refresh starts; only deduplicated "default_360" accounts
        // can match the hashCode.
        private QihooAccount getSpecifyAccount(int hashCode) {
            QihooAccount[] accounts = getAccounts(false);
            if (accounts == null) {
                return null;
            }
            for (int i = 0; i < accounts.length; i++) {
                if (accounts[i].hashCode() == hashCode) {
                    return accounts[i];
                }
            }
            return null;
        }
        
        // Rebuilds the host's list: every saved account is removed first, then each account the
        // service currently returns is added.
        private void updateAllAccounts() {
            if (QihooServiceController.sServiceHostCallback == null) {
                return;
            }
            QihooAccount[] savedAccounts = QihooServiceController.sServiceHostCallback
                    .getSavedAccounts(mContext);
            if (savedAccounts != null && savedAccounts.length > 0) {
                for (int i = 0; i < savedAccounts.length; i++) {
                    QihooServiceController.sServiceHostCallback.removeAccount(mContext,
                            savedAccounts[i]);
                }
            }
            QihooAccount[] accounts = getAccounts(false);
            if (accounts != null && accounts.length > 0) {
                for (int k = 0; k < accounts.length; k++) {
                    QihooServiceController.sServiceHostCallback.addAccount(mContext, accounts[k]);
                }
            }
        }
    };

    /**
     * Turns the server auth results into a blacklist and stores it; null results or failure leave
     * the stored list as it was.
     */
    private final CSAuth.IAuthListener mAuthListener = new CSAuth.IAuthListener() {

        @Override
        public void onAuthSuccess(List<CsAuthResult> results) {
            if (results == null) {
                return;
            }
            ArrayList<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> blackList =
                    generateBlackList(mServiceInfoMap, results);
            CsStore.saveBlackList(mContext, blackList);
        }
        
        @Override
        public void onAuthFailed(int callbackType, int errorType, String errorMsg) {
        }
    };

    /**
     * Both outcomes are posted to the logic handler, so client-auth handling happens on its looper
     * in order with the other steps.
     */
    private final QihooAmResponse mAuthClientListener = new QihooAmResponse() {

        @Override
        public void onError(int errorCode, int subErrorCode, String message)
                throws RemoteException {
            reportException("authClient", "authClient", message);
            mLogicHandler.obtainMessage(MSG_AUTH_CLIENT_ERROR).sendToTarget();
        }

        @Override
        public void onResult(Bundle result) throws RemoteException {
            mLogicHandler.obtainMessage(MSG_AUTH_CLIENT_SUCCESS).sendToTarget();
        }
    };
    
    /**
     * Keyed by package name; it is filled once, from storage, in the constructor, and read by
     * doAuth.
     */
    private final Map<String, SSOServerInfo> mBlackListMap = new HashMap<String, SSOServerInfo>();

    /**
     * Tied to one account: a successful refresh may replace it, an invalid-token result with an
     * error code removes it, and other errors are ignored.
     */
    private class RefreshListener implements IRefreshListener {
        private QihooAccount account;

        public RefreshListener(QihooAccount account) {
            this.account = account;
        }

        @Override
        public void onRefreshError(int errorCode, int errNo, String message) {
        }

        @Override
        public void onRefreshSuccess(UserTokenInfo userTokenInfo) {
            handleRefreshSuccess(userTokenInfo);
        }

        @Override
        public void onInvalidQT(String message) {
        }

        @Override
        public void onInvalidQT(int errorCode, int errNo, String message) {
            try {
                removeAccount(account);
            } catch (RuntimeException re) {
            }
        }

        private final void handleRefreshSuccess(UserTokenInfo userTokenInfo) {
            if (userTokenInfo != null) {
                // An empty phone number in the refresh result is filled from the old account
                // before the new account is built.
                if (TextUtils.isEmpty(userTokenInfo.mSecPhoneNumber)) {
                    userTokenInfo.mSecPhoneNumber = account.getSecMobile();
                }
                refreshLoginName(userTokenInfo);
                QihooAccount newAccount = userTokenInfo.toQihooAccount();
                // When the refreshed account differs, the new account is attached and the old one
                // detached; remote failures are ignored.
                if (account.compareIfNeedUpdate(newAccount)) {
                    try {
                        attachAccount(newAccount);
                        detachAccount(account);
                    } catch (RuntimeException e) {
                    }
                }
            }
        }

        /**
         * Picks which field supplies the login name by login type: 2 uses the email, 1 the phone
         * number, 3 the username. u is overwritten only when the old mAccount differs from that
         * field and the field is non-empty. Example: type 1, mAccount "x", phone "y", so u becomes
         * "y".
         */
        private void refreshLoginName(UserTokenInfo userTokenInfo) {
            if (account.getLoginType() == 2
                    && !account.mAccount.equals(userTokenInfo.mLoginEmail)) {
                if (!TextUtils.isEmpty(userTokenInfo.mLoginEmail)) {
                    userTokenInfo.u = userTokenInfo.mLoginEmail;
                }
            } else if (account.getLoginType() == 1
                    && !account.mAccount.equals(userTokenInfo.mSecPhoneNumber)) {
                if (!TextUtils.isEmpty(userTokenInfo.mSecPhoneNumber)) {
                    userTokenInfo.u = userTokenInfo.mSecPhoneNumber;
                }
            } else if (account.getLoginType() == 3
                    && !account.mAccount.equals(userTokenInfo.mUsername)) {
                if (!TextUtils.isEmpty(userTokenInfo.mUsername)) {
                    userTokenInfo.u = userTokenInfo.mUsername;
                }
            }
        }
    }

    /**
     * Starts one refresh per account using its mAccount, mQ and mT. The results come back later
     * through RefreshListener, which may call attach, detach or remove, each of which checks the
     * service again.
     */
    private final void checkQTValid(QihooAccount[] accounts) {
        if (accounts == null || accounts.length <= 0) {
            return;
        }
        for (int i = 0; i < accounts.length; i++) {
            mRefreshUser = new RefreshUser(mContext, mAuthKey, new RefreshListener(accounts[i]));
            mRefreshUser.refresh(accounts[i].mAccount, accounts[i].mQ, accounts[i].mT);
        }
    }

}
