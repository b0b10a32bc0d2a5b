/*
 * Registers a DxInboxContentObserver on the content URI decoded from SMS_URI through
 * SaverKeyTool.decodeKey, so incoming messages can fill in a code. Also runs one shared countdown
 * that disables a send-code button until a resend is allowed. Only one countdown exists at a time:
 * starting a new one cancels the old, and clearCountDownTimer stops it.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.widget.TextView;


public class SmsObserverUtil {
	public static final String SMS_URI = "dmRKe0FbcmpjLEZYSEEyeGNvbnRlbnQ6Ly9zbXMvdEU0Xm9LczlBWTNWeXEjaQ==";
	
	private static final int START_TIME_120000 = 120000;
	
	/**
	 * Static, so a timer started from one screen keeps updating that screen's button until it is
	 * cancelled or finishes.
	 */
	private static CountDownTimer codeTimer;
	
	/**
	 * The observer is registered with descendants included. The caller owns the returned observer
	 * and must pass it to unRegisterSmsContent, because it stays registered until then.
	 */
	public static DxInboxContentObserver getSmsContent(Context cxt, DxInboxContentObserver.OnFillSmsCodeListener onFillSmsCodeListener) {
		DxInboxContentObserver smsContent = new DxInboxContentObserver(cxt, onFillSmsCodeListener);

		Uri smsToUri = Uri.parse(SaverKeyTool.decodeKey(SMS_URI));
		cxt.getContentResolver().registerContentObserver(smsToUri, true, smsContent);
		return smsContent;
	}
	
	public static void unRegisterSmsContent(Context cxt, DxInboxContentObserver smsContent){
		if(smsContent != null){
			cxt.getContentResolver().unregisterContentObserver(smsContent);
		}
	}

	/**
	 * startTime is in milliseconds. The format receives the whole seconds left as a string,
	 * truncated, and againText replaces it when the timer finishes.
	 */
	public static void startTimer(final TextView smsCodeBtn, long startTime, final String countDownFormat, final String againText) {
		smsCodeBtn.setClickable(false);
		smsCodeBtn.setEnabled(false);
		if (codeTimer != null) {
			codeTimer.cancel();
		}
		codeTimer = new CountDownTimer(startTime, 1000) {
			public void onTick(long millisUntilFinished) {
				smsCodeBtn.setText(String.format(countDownFormat, String.valueOf(millisUntilFinished / 1000)));
			}
			public void onFinish() {
				smsCodeBtn.setClickable(true);
				smsCodeBtn.setEnabled(true);
				smsCodeBtn.setText(againText);
			}
		};
		codeTimer.start();
	}
	
	public static void startCodeTimer(final TextView smsCodeBtn, final String countDownFormat, final String againText) {
		startTimer(smsCodeBtn, START_TIME_120000, countDownFormat, againText);
	}
	
	public static void startCodeTimer(final TextView smsCodeBtn, long lastSmsTime, final String countDownFormat, final String againText) {
		// Elapsed time since the last send; e.g. a send 30000 ms ago leaves a 90000 ms countdown.
		// After more than 120000 ms nothing is started, and the button keeps whatever state it
		// has.
		long time = System.currentTimeMillis() - lastSmsTime;
		if (time <= START_TIME_120000) {// 这里120s 限制
			startTimer(smsCodeBtn, START_TIME_120000 - time, countDownFormat, againText);
		} 
	}
	
	/**
	 * Cancelling does not run onFinish, so the button is not re-enabled here.
	 */
	public static void clearCountDownTimer(){
		if(codeTimer != null){
			codeTimer.cancel();
			codeTimer = null;
		}
	}
}
