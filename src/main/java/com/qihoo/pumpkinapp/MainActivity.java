/*
 * Flutter host activity that connects Dart code to the native login, push and statistics
 * libraries. A method channel handles login, logout, user info, device ID and event logging calls.
 * Two event channels stream login results and push messages to Dart; each registers a broadcast
 * receiver while Dart listens and unregisters it on cancel. onCreate also requests the phone-state
 * and storage permissions when any is missing, makes the status bar transparent and starts the
 * push client. Login itself runs in the account UI, whose listener broadcasts the result that the
 * login event channel forwards.
 */
package com.qihoo.pumpkinapp;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.qihoo.pushsdk.cx.PushClientAgent;
import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.AddAccountsUtils;
import com.qihoo360.accounts.ui.base.LogoutManager;
import com.qihoo360.accounts.ui.base.tools.AccountLoginParamsBuilder;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.HashMap;

import permission.Permission;
import permission.PermissionManager;
import permission.RequestPermissionCallback;

public class MainActivity extends FlutterActivity {
    public static final int REQUEST_CODE_ACCOUNT_LOGIN = 162;
    private static final String METHOD_CHANNEL = "com.qihoo.pumpkinapp/methodchannel";
    private static final String EVENT_CHANNEL = "com.qihoo.pumpkinapp/eventchannel";
    private final String TAG = "BroadcastService";
    private BroadcastReceiver receiver;
    private PermissionManager mPermissionManager;
    /**
     * All three must be granted for isGranted to return true, and a single missing one triggers a
     * request for the whole list.
     */
    private String[] mPermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissionManager = new PermissionManager(this);
        // Runs on every creation, so the prompt repeats after a restart until all permissions are
        // granted.
        if (!isGranted()) {
            requestPermission();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qihoo.pumpkinapp.action.updateUI");
        // Kept in a field so onDestroy can unregister it.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String msg = intent.getStringExtra("msg");

                } catch (Exception e) {
                }
            }
        };
        // Not exported, so other apps cannot deliver broadcasts to it.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        //状态栏透明化
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
        }


        // Dispatches on the method name; names not listed here reply notImplemented, so the Dart
        // side must use these exact strings.
        new MethodChannel(getFlutterView(), METHOD_CHANNEL).setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
                switch (methodCall.method) {
                    case "login":
                        // Replies success right after launching the login screen, before the user
                        // finishes; the account arrives later through the login event channel.
                        login();
                        result.success(null);
                        break;
                    case "logout":
                        // Also replies at once; logout runs asynchronously and its outcome is not
                        // reported back over this channel.
                        logout();
                        result.success(null);
                        break;
                    case "getUserInfo":
                        getUserInfo(result);
                        break;
                    case "getDeviceId":
                        getDeviceId(result);
                        break;
                    case "sendLog":
                        // Both arguments are read by key from the call; a missing key gives null,
                        // which is passed on as is to the statistics agent.
                        sendLog(methodCall.<String>argument("eventId"), methodCall.<HashMap<String, String>>argument("params"));
                        result.success(null);
                        break;
                    default:
                        result.notImplemented();
                        break;

                }
            }
        });


        new EventChannel(getFlutterView(), EVENT_CHANNEL)
                .setStreamHandler(new EventChannel.StreamHandler() {
                    // Holds the receiver for the current listen so onCancel can unregister that
                    // same instance.
                    private BroadcastReceiver loginStateChangeReceiver;

                    @Override
                    public void onListen(Object args, EventChannel.EventSink events) {
                        loginStateChangeReceiver = createLoginStateChangeReceiver(events);
                        // The action must match the one MainAccountListener broadcasts after a
                        // successful login.
                        ContextCompat.registerReceiver(MainActivity.this, loginStateChangeReceiver, new IntentFilter("com.qihoo.pumpkinapp/login.success"), ContextCompat.RECEIVER_NOT_EXPORTED);
                    }

                    @Override
                    public void onCancel(Object args) {
                        unregisterReceiver(loginStateChangeReceiver);
                        loginStateChangeReceiver = null;
                    }
                });

        new EventChannel(getFlutterView(), "com.qihoo.pumpkinapp/qpush").setStreamHandler(
                new EventChannel.StreamHandler() {
                    private BroadcastReceiver qpushReceiver;

                    @Override
                    public void onListen(Object args, EventChannel.EventSink events) {
                        Log.d("qpush listen", "qpush listen");
                        qpushReceiver = createQPushReceiver(events);
                        // Listens for the same action as the receiver registered earlier in
                        // onCreate, so each such broadcast reaches both.
                        ContextCompat.registerReceiver(MainActivity.this, qpushReceiver, new IntentFilter("com.qihoo.pumpkinapp.action.updateUI"), ContextCompat.RECEIVER_NOT_EXPORTED);
                    }

                    @Override
                    public void onCancel(Object args) {
                        unregisterReceiver(qpushReceiver);
                        qpushReceiver = null;
                    }
                });

        // Any exception from push setup is discarded, so a push failure does not stop the rest of
        // onCreate.
        try {

            PushClientAgent.getInstance().activeStatistics(getApplicationContext());

            PushClientAgent.getInstance().registerPushIntentService(getApplicationContext(), QPushHandlerService.class);

            PushClientAgent.getInstance().start(getApplicationContext());
        } catch (Exception e) {
        }


        GeneratedPluginRegistrant.registerWith(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration of receiver in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Sends the JSON extra from each login broadcast, or null if it is absent, to Dart through the
     * captured sink.
     */
    private BroadcastReceiver createLoginStateChangeReceiver(EventChannel.EventSink events) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("BroadcastReceiver", "BroadcastReceiver");
                String userInfo = intent.getStringExtra("com.qihoo.pumpkinapp.userinfo");
                events.success(userInfo);
            }
        };
    }

    /**
     * Forwards the msg extra, possibly null, to Dart; String.valueOf lets the log line print null
     * without throwing.
     */
    private BroadcastReceiver createQPushReceiver(EventChannel.EventSink events) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = intent.getStringExtra("msg");
                Log.d("BroadcastReceiverQPush", String.valueOf(msg));
                events.success(msg);
            }
        };
    }

    private void logout() {
        // With no stored account the user sees a toast and no logout request is made.
        QihooAccount qihooAccount = ManageLogin.get(this);
        if (qihooAccount == null) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        LogoutManager logoutManager = new LogoutManager();
        logoutManager.logout(this, qihooAccount, new LogoutManager.ILogoutListener() {
            @Override
            public void onStart() {
                ProgressDialogUtils.show(MainActivity.this);
            }

            @Override
            public void onSuccess() {
                // Both success and error dismiss the progress dialog shown in onStart; only
                // success clears the stored account.
                ProgressDialogUtils.dismiss();
                ManageLogin.clear(MainActivity.this);
            }

            @Override
            public void onError(int type, int errno, String errmsg, RpcResponseInfo info) {
                ProgressDialogUtils.dismiss();
                Toast.makeText(MainActivity.this, errmsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean isForceLogout() {
                return false;
            }
        });
    }

    private void login() {
        // Login options come from the settings IntentAdapter has saved, read fresh at each call.
        AccountLoginParamsBuilder initParams = IntentAdapter.getInitParams(MainActivity.this);
        AddAccountsUtils.startAccountLogin(this, initParams.build(), new MainAccountListener(), REQUEST_CODE_ACCOUNT_LOGIN);
    }

    private void getUserInfo(MethodChannel.Result result) {
        QihooAccount account = ManageLogin.get(this);
        // Replies with the account as a JSON string, or null when none is stored, so Dart must
        // handle null.
        if (account != null) {
            result.success(account.toJSONObject().toString());
        } else {
            result.success(null);
        }

    }

    private void getDeviceId(MethodChannel.Result result) {
        // A null device ID is passed to Dart as null; either way the call replies success.
        String deviceId = PushClientConfig.getDeviceId(getApplicationContext());
        if (deviceId != null) {
            result.success(deviceId);
        } else {
            result.success(null);
        }

    }

    private void sendLog(String eventId, HashMap<String, String> params) {
        QHStatAgent.onEvent(this, eventId, params);
    }

    private void requestPermission() {
        mPermissionManager.requestPermission(new RequestPermissionCallback() {
            @Override
            public void onCallback(final Permission permission) {
                // Checks all permissions again rather than the single callback argument, and shows
                // a toast if any is still missing.
                if (!MainActivity.this.isGranted()) {
                    Toast.makeText(MainActivity.this, "请授权", Toast.LENGTH_SHORT).show();
                }
            }
        }, mPermissions);
    }

    private boolean isGranted() {
        for (String permission : mPermissions) {
            if (!mPermissionManager.isGranted(permission)) {
                return false;
            }
        }
        return true;
    }


}
