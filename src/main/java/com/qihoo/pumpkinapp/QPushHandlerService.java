/*
 * Receives push SDK callbacks for connection changes, pass-through messages, notification arrival
 * and clicks, token registration and alias changes. Each callback logs a text line and then passes
 * a string to sendMessage, which broadcasts it to this app's own package. The two notification
 * callbacks broadcast only the message's jumpData and keep the formatted summary for the log. The
 * other callbacks broadcast the whole formatted text, or a fixed word for the connection events.
 * onConnected also writes to the SDK's LogUtils.
 */
package com.qihoo.pumpkinapp;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.manufacturer.PushIntentService;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.utils.LogUtils;

public class QPushHandlerService extends PushIntentService {

    private final static String TAG = QPushHandlerService.class.getSimpleName();

    public QPushHandlerService() {
    }

    // 跟push server建立连接成功
    @Override
    public void onConnected() {
        // Broadcasts the fixed word "onConnected", so receivers can tell this event apart from
        // message text.
        sendMessage("onConnected");
        Log.d(TAG, "QPushHandlerService onConnected");
        LogUtils.d(TAG, "QPushHandlerService onConnected");
    }

    // 跟push server和外部连接断开
    @Override
    public void onDisconnected() {
        sendMessage("onDisconnected");
        Log.d(TAG, "QPushHandlerService onDisconnected");
    }

    // 接收到push server推送的透传消息
    @Override
    public void onReceivePassThroughMessage(PushMessageModel model) {


        // The same three-line text, with messageId, content and source, is logged and also
        // broadcast.
        StringBuilder sb = new StringBuilder("接收到透传消息，开发者可自定义格式").append("\n");

        sb.append("messageId:").append(model.messageId).append("\n");
        sb.append("content:").append(model.content).append("\n");
        sb.append("source:").append(model.messageSource);

        Log.d(TAG, sb.toString());
        sendMessage(sb.toString());

    }

    // 通知栏消息被点击
    @Override
    public void onNotificationMessageClicked(PushMessageModel model) {

        StringBuilder sb = new StringBuilder("接收到通知栏消息被点击").append("\n");
        sb.append("messageId:").append(model.messageId).append("\n");
        sb.append("title:").append(model.title).append("\n");
        sb.append("description:").append(model.description).append("\n");
        sb.append("source:").append(model.messageSource).append("\n");
        sb.append("jumpData:").append(model.jumpData);
        Log.d(TAG, sb.toString());
        // Only jumpData goes out in the broadcast, so receivers get the click target and not the
        // summary. A null jumpData goes out as a null "msg" extra.
        sendMessage(model.jumpData);

    }

    // 接收到通知栏消息
    @Deprecated
    @Override
    public void onNotificationMessageArrived(PushMessageModel model) {

        StringBuilder sb = new StringBuilder("接收到通知栏消息").append("\n");
        sb.append("messageId:").append(model.messageId).append("\n");
        sb.append("title:").append(model.title).append("\n");
        sb.append("description:").append(model.description).append("\n");
        sb.append("source:").append(model.messageSource).append("\n");
        sb.append("jumpData:").append(model.jumpData);
        Log.d(TAG, sb.toString());
        // This deprecated arrival callback sends the same jumpData-only broadcast as the click
        // callback. Receivers therefore cannot tell arrival and click apart by the extra alone.
        sendMessage(model.jumpData);
    }

    @Override
    public void onToken(PushMessageModel model) {

        StringBuilder sb = new StringBuilder(model.messageSource);
        // The token part is added only when a token is present, so an empty token yields just the
        // source text.
        if (!TextUtils.isEmpty(model.token)) {

            sb.append(" \n ");
            sb.append("注册成功的Token:");
            sb.append(model.token);
            sb.append("\n");
        }

        Log.d(TAG, sb.toString());

        sendMessage(sb.toString());
    }

    @Override
    public void onSetAlias(PushMessageModel model) {

        StringBuilder sb = new StringBuilder(model.messageSource);
        // An empty alias is reported as an unset. For example, source "S" with alias "a1" and
        // aliasSuccess true gives "S  set-alias :a1  Success".
        if (TextUtils.isEmpty(model.alias)) {
            //清空别名
            sb.append("  unset-alias ");
        } else {
            //设置别名
            sb.append("  set-alias :").append(model.alias);
        }

        if (model.aliasSuccess) {
            sb.append("  Success");
        } else {
            sb.append("  Fail");
        }

        Log.d(TAG, sb.toString());

        sendMessage(sb.toString());
    }

    /**
     * The action is prefixed with this package name and the broadcast is addressed to this package,
     * so only this app's receivers registered for that exact action get the "msg" extra.
     */
    private void sendMessage(String msg) {
        Intent intent = new Intent();
        intent.setAction(getPackageName() + ".action.updateUI");
        intent.setPackage(getPackageName());
        // String.valueOf makes a null msg log as "null" rather than throwing.
        Log.d("QPushSendMessage", String.valueOf(msg));
        intent.putExtra("msg", msg);
        sendBroadcast(intent);
    }

}
