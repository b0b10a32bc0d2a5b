/*
 * Handles intents sent to this service by turning their extras into PushMessageModel events for
 * PushMessageManager. The extras are tested in a fixed order: "message", "restart", "bindSuccess",
 * "connectCanceled", "set_alias" and "unset_alias". Only the first key found is handled. An
 * incoming message is verified first. It is then passed on raw when SDK parsing is turned off, or
 * else split by type into pass-through content or a notification, which is also shown and
 * reported. Every path returns START_STICKY, and binding is not supported.
 */
package com.qihoo.pushsdk.cx;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.message.MessageParser;
import com.qihoo.pushsdk.safe.PushMessageVerify;
import com.qihoo.pushsdk.utils.NotificationUtil;
import com.qihoo.qdas.QDasManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDk内部使用,请勿调用。
 */
public class PushLocalService extends Service {
    private static final String TAG = "PushLocalService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the system delivers when it recreates a sticky service, or an
        // intent with no extras, does nothing.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.containsKey("message")) {
                    // getLong yields 0 when "message_id" is absent, so the model's id becomes "0".
                    Long messageId = extras.getLong("message_id");
                    String message = extras.getString("message");

                    //message校验
                    boolean qpushMessageVerifySuccess = PushMessageVerify.qpushMessageVerify(message);
                    // A message that fails verification is dropped with no callback, and the
                    // service stays sticky.
                    if (!qpushMessageVerifySuccess) {
                        return START_STICKY;
                    }

                    //关闭SDK解析时 不进行消息解析 所有解析交给app进行
                    if (PushClientConfig.getCloseSdkParseMessage(this)) {
                        //透传消息 只提供message内容给开发者
                        PushMessageModel pushMessageModel = new PushMessageModel();
                        pushMessageModel.messageId = String.valueOf(messageId);
                        pushMessageModel.messageSource = "qihoo";
                        pushMessageModel.passThrough = 1;
                        // The whole raw string is delivered unchanged, wrapper and type included,
                        // for the app to parse itself.
                        pushMessageModel.content = message;
                        pushMessageModel.messageType = "key_receive_through_message";
                        PushMessageManager.getInstance().sendMessage(this, pushMessageModel);
                    } else {
                        //先进行message type 的解析，根据不同的message type 发送相应的结果
                        String messageType = MessageParser.getMessageType(message);

                        //对于透传消息，只取出content，直接交由app处理
                        if (TextUtils.equals(messageType, "transmission")) {
                            try {
                                //透传消息 只提供message内容给开发者
                                JSONObject jsonObject = new JSONObject(message);
                                // getJSONObject throws when "transmission" is absent or is not an
                                // object, and the catch below then drops the message.
                                JSONObject transmissionObject = jsonObject.getJSONObject("transmission");
                                if (transmissionObject != null) {
                                    // optString gives "" when "content" is missing, so an empty
                                    // pass-through is still delivered.
                                    String encryptedMessage = transmissionObject.optString("content");
                                    PushMessageModel pushMessageModel = new PushMessageModel();
                                    pushMessageModel.messageId = String.valueOf(messageId);
                                    pushMessageModel.content = encryptedMessage;
                                    pushMessageModel.messageSource = "qihoo";
                                    pushMessageModel.passThrough = 1;
                                    pushMessageModel.messageType = "key_receive_through_message";
                                    PushMessageManager.getInstance().sendMessage(this, pushMessageModel);
                                }
                            } catch (JSONException e) {
                                // Parse failures are only printed; no event reaches the app.
                                e.printStackTrace();
                            }
                        } else if (TextUtils.equals(messageType, "notification")) {
                            //对于通知消息 才交由 SDK 内部解析
                            try {
                                JSONObject jsonObject = new JSONObject(message);
                                // A missing key yields "" and is skipped; if "notification" is a
                                // JSON object, optString returns its text for parseNotification.
                                String notification = jsonObject.optString("notification");
                                if (!TextUtils.isEmpty(notification)) {
                                    PushMessageModel pushMessageModel = new PushMessageModel();
                                    pushMessageModel.parseNotification(notification);
                                    // These fields are set after parseNotification, so they
                                    // override whatever the parse placed in them.
                                    pushMessageModel.messageId = String.valueOf(messageId);
                                    pushMessageModel.messageSource = "qihoo";
                                    pushMessageModel.passThrough = 0;
                                    pushMessageModel.messageType = "key_notification_arrived";
                                    PushMessageManager.getInstance().sendMessage(this, pushMessageModel);

                                    //除回调外，SDK 内部还会对通知消息进行展示
                                    NotificationUtil.showNotification(getApplicationContext(), pushMessageModel);
                                    QDasManager.notificationEnableEvent(getApplicationContext(), pushMessageModel);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (extras.containsKey("restart")) {
                    // Starts again only when the agent says a restart is needed; exceptions from
                    // start are printed and swallowed, so the service keeps running.
                    if (PushClientAgent.getInstance().getNeedRestart()) {
                        try {
                            PushClientAgent.getInstance().start(this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (extras.containsKey("bindSuccess")) {
                    // Connection events carry only a source and a type, with no id or content.
                    PushMessageModel pushMessageModel = new PushMessageModel();
                    pushMessageModel.messageSource = "qihoo";
                    pushMessageModel.messageType = "key_on_connected";
                    PushMessageManager.getInstance().sendMessage(this, pushMessageModel);
                } else if (extras.containsKey("connectCanceled")) {
                    PushMessageModel pushMessageModel = new PushMessageModel();
                    pushMessageModel.messageSource = "qihoo";
                    pushMessageModel.messageType = "key_on_disconnected";
                    PushMessageManager.getInstance().sendMessage(this, pushMessageModel);
                } else if (extras.containsKey("set_alias")) {
                    PushMessageModel pushMessageModel = new PushMessageModel();
                    pushMessageModel.messageSource = "qihoo";
                    pushMessageModel.messageType = "key_on_set_alias";
                    pushMessageModel.alias = extras.getString("set_alias");
                    // getBoolean gives false when "set_alias_success" is absent.
                    pushMessageModel.aliasSuccess = extras.getBoolean("set_alias_success");
                    PushMessageManager.getInstance().sendMessage(this, pushMessageModel);
                } else if (extras.containsKey("unset_alias")) {
                    PushMessageModel pushMessageModel = new PushMessageModel();
                    pushMessageModel.messageSource = "qihoo";
                    // Unsetting reuses the set-alias type with an empty alias, so receivers tell
                    // the two apart only by the empty string.
                    pushMessageModel.messageType = "key_on_set_alias";
                    pushMessageModel.alias = "";
                    pushMessageModel.aliasSuccess = extras.getBoolean("set_alias_success");
                    PushMessageManager.getInstance().sendMessage(this, pushMessageModel);
                }
            }
        }
        // Asks the system to recreate the service after it is killed; that restart arrives with a
        // null intent, which is handled above.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: returning null refuses any bind request.
        return null;
    }
}
