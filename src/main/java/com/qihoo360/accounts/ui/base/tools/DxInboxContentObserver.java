/*
 * Watches for SMS content changes and, two seconds after each change, looks up the newest unread
 * inbox message whose body has a 360 tag and the verification-code word. It takes the first
 * six-digit run from that body and passes it to the listener. Registering the observer with the
 * ContentResolver is left to the caller. Once a code has been delivered, the observer unregisters
 * itself, so it fills at most one code.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;


import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 观察短信数据库用于自动填充短信验证码
 */
public class DxInboxContentObserver extends ContentObserver {

    private static final String TAG = "SmsContentObserver";
    private static final String SMS_URI_INBOX = "MXFhenhzdzI0cmZ2Y2RlM2NvbnRlbnQ6Ly9zbXMvaW5ib3g5aWpubWtvMDV0Z2J2ZnI0";
    /**
     * Finds the first run of six digits. For example, "code 123456 valid 5 min" yields "123456",
     * and a seven-digit run yields its first six digits.
     */
    private final Pattern pattern = Pattern.compile("(\\d{6})");
    private OnFillSmsCodeListener mFillAction;
    private ContentResolver mResolver;
    private Handler mHandler;

    /**
     * ContentObserver 构造方法
     *
     * @param context
     * @param fillAction 自动填充短信验证码回调接口
     */
    public DxInboxContentObserver(Context context, OnFillSmsCodeListener fillAction) {
        // Both Handlers bind to the constructing thread's Looper, so the observer must be built on
        // a thread that has one.
        super(new Handler());
        this.mResolver = context.getContentResolver();
        this.mFillAction = fillAction;
        this.mHandler = new Handler();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // 延迟读取短信防止验证码未接收完全
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                readMsg();
            }
        }, 2 * 1000);
    }


    /**
     * 回调接口实现：短信填充操作
     */
    public interface OnFillSmsCodeListener {
        /**
         * 可用验证码回调接口
         *
         * @param smsCode 短信验证码
         */
        void fillSmsCode(String smsCode);
    }

    //读取收件箱短信并与设定标记匹配
    private void readMsg() {
        Cursor cursor = null;
        // A failed query is swallowed and leaves cursor null, so nothing further happens.
        try {
            // 获取收信箱里未读短信数据
            cursor = mResolver
                    .query(Uri.parse(SaverKeyTool.decodeKey(SMS_URI_INBOX)),
                            new String[]{"body", "read", "date"},
                            "( body like ? or body like ? ) and body like ? and read=? ",
                            new String[]{"%[360]%", "%【360】%", "%验证码%", "0"},
                            "date desc");
        } catch (Exception e) {

        }

        if (cursor != null) {
            // Only the first row, the most recent by date, is examined.
            if (cursor.moveToFirst()) {
                String body = cursor.getString(
                        cursor.getColumnIndex("body"));
                Matcher m = pattern.matcher(body);
                if (m.find()) { // 匹配到数字
                    String smsCode = m.group();
                    if (smsCode != null) {
                        if (mFillAction != null) {
                            mFillAction.fillSmsCode(smsCode);
                        }
                        //删除短信监听的ContentObserver
                        mResolver.unregisterContentObserver(this);
                    }
                }
            }
            if (cursor != null) {
                if (!cursor.isClosed())
                    cursor.close();
            }
        }
    }
}
