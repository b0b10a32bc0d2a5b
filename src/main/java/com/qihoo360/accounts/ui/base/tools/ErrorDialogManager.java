/*
 * Builds and shows the account module's error dialogs from one shared instance. A caller first
 * registers an IErrorDialog class with setErrorDialog. Each show call then creates a fresh
 * instance of that class, gets its view, routes its button clicks to a caller callback, and places
 * it in a Dialog whose width comes from DialogWidthTools. The code-based overload first fills the
 * shared mTitle and mMessage fields from an error type, error code and show code, then picks
 * button labels and hands off to the generic overload.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.v.IErrorDialog;

public class ErrorDialogManager {
  // 短信验证码错误
  public static final int VALUE_SMS_CODE_ERROR = 1351;

  // 错误提示信息数组
  // 错误消息框门户
  private final int[][] DIALOG_ERROR_MESSAGE = new int[][]{
      // 传入数据错误
      {20001, R.string.qihoo_accounts_dialog_error_bad_data}, {20002, R.string.qihoo_accounts_dialog_error_bad_data},
      // [CODE_NO_CAPTCHA]没填验证码
      {20003, R.string.qihoo_accounts_dialog_error_no_captcha},
      {20004, R.string.qihoo_accounts_dialog_error_no_captcha},
      // [CODE_CANNOT_SEND]无法继续发送
      {20005, R.string.qihoo_accounts_dialog_error_up_reg_cannot_send},
      // [CODE_OUT_OF_VALID_TIME]超出有效时间
      {20012, R.string.qihoo_accounts_dialog_error_out_of_valid_time},
      // [CODE_EMPTY_CAPTCHA]sig=''的验证码

      {20016, R.string.qihoo_accounts_dialog_error_empty_captcha},
      // [CODE_SSL_EXCEPTION]SSL通道异常

      {20017, R.string.qihoo_accounts_dialog_error_ssl_exception},

      // 网络或传输错误
      // [CODE_NONE_NET]没有网络
      {20100, R.string.qihoo_accounts_dialog_error_no_network},
      // [CODE_BUFF]没有收到数据，或收到数据格式/内容出错
      {20101, R.string.qihoo_accounts_dialog_error_trans_data},
      // [CODE_RETURN]没有收到数据，或收到数据格式/内容出错
      {20102, R.string.qihoo_accounts_dialog_error_trans_data},
      // [CODE_CONNECT_TIMEOUT]连接超时
      {20103, R.string.qihoo_accounts_dialog_error_connect_timeout},
      // [CODE_REQUEST_TIMEOUT]数据请求超时
      {20104, R.string.qihoo_accounts_dialog_error_trans_timeout},
      // [CODE_HTTP_ERROR]网络连接不可用
      {20105, R.string.qihoo_accounts_dialog_error_http_error},
      // 服务端其他错误
      // [CODE_FAIL_MESSAGE_ACTIVE]发送激活信息激活非当前登录账号
      {20108, R.string.qihoo_accounts_dialog_error_message_active},
      // [CODE_FAIL_MESSAGE_LICENSE]许可错误
      {201010, R.string.qihoo_accounts_register_error_license},
      // [CODE_FAIL_PARSE]传输结果分析错误
      {20107, R.string.qihoo_accounts_dialog_error_trans_data},
      // [CODE_FAIL_MESSAGE_LOGIN]登录错误时邮箱弹框
      {20109, R.string.qihoo_accounts_login_error_active_email},
      // [CODE_FAIL_PICTURE_CHECK_FAILED]图形校验码
      {201011, R.string.qihoo_accounts_image_captcha_error},
      {201015, R.string.qihoo_accounts_leak_pwd}, // leak pwd
      {201016, R.string.qihoo_accounts_leak_pwd_limit}, // leak pwd limit
      {201017, R.string.qihoo_accounts_weak_pwd}, // weak_pwd
  };

  // 错误消息框标题与消息
  private String mTitle = "";
  /**
   * mTitle and this field start empty and are written by initErrorDialogTitleMessage and the
   * emphatic-content method. They are never reset between calls, so on this singleton a title set
   * for one error stays for the next call unless that call overwrites it.
   */
  private String mMessage = "";

  // 错误提示框视图生成器
  private Class<? extends IErrorDialog> mErrorDialog = null;

  // 获取实例
  public static ErrorDialogManager getInstance() {
    // The JVM creates INSTANCE the first time SingletonInstance is touched, which happens here,
    // and class initialization makes that creation run once even when first calls are concurrent.
    return SingletonInstance.INSTANCE;
  }

  private ErrorDialogManager() {
  }

  /**
   * 设置错误信息提示框视图生成器
   *
   * @param errorDialog : 错误信息提示框视图生成器Class
   */
  public void setErrorDialog(Class<? extends IErrorDialog> errorDialog) {
    // Stores the class, not an instance; every show call builds a new instance through its
    // no-argument constructor via newInstance.
    mErrorDialog = errorDialog;
  }

  /**
   * Generic path that every other show method ends in. It returns the shown Dialog, or null when
   * the dialog class can't be instantiated or the activity is finishing. btnTxts go to the
   * implementation unchanged, and the index it reports on click reaches clickEvent as which.
   */
  public Dialog showErrorDialog(final Activity activity, String title, CharSequence message,
                                final OnDialogClickEvent clickEvent, String... btnTxts) {
    IErrorDialog errorDialogImpl = null;
    try {
      // If setErrorDialog was never called, mErrorDialog is null and the NullPointerException is
      // caught here along with reflection failures, leaving errorDialogImpl null.
      errorDialogImpl = mErrorDialog.newInstance();
    } catch (Exception e) {
    }

    if (errorDialogImpl == null) {
      return null;
    }

    final Dialog realDialog = new Dialog(activity, R.style.qihoo_accounts_dialog_style);
    // Touches outside the window don't close the dialog, so it closes only through a button
    // handler or code.
    realDialog.setCanceledOnTouchOutside(false);

    LayoutInflater inflater = activity.getLayoutInflater();
    View v = errorDialogImpl.onCreateDialogView(inflater);
    // The listener captures realDialog, so the caller's callback receives the Dialog that is
    // actually on screen and can dismiss it.
    errorDialogImpl.setDialogInfo(new IErrorDialog.OnErrorDialogClickListener() {
      @Override
      public void onClick(int which) {
        clickEvent.onClick(realDialog, which);
      }
    }, title, message, btnTxts);

    realDialog.setContentView(v);
    realDialog.getWindow().setLayout(DialogWidthTools.getWidthOfDialog(activity), LayoutParams.WRAP_CONTENT);

    // No dialog is shown for a finishing activity; the caller gets null, the same result as a
    // failed instantiation.
    if (!activity.isFinishing()) {
      realDialog.show();
    } else {
      return null;
    }

    return realDialog;
  }

  /**
   * Same flow as the generic showErrorDialog, with one extra step: the button interceptor is
   * handed to the implementation before setDialogInfo runs.
   */
  public Dialog showCountDownErrorDialog(Activity activity, String title, CharSequence message,
                                         OnDialogClickEvent clickEvent,
                                         IErrorDialog.OnErrorDialogBtnInterceptor interceptor,
                                         String... btnTxts) {
    IErrorDialog errorDialogImpl = null;
    try {
      errorDialogImpl = mErrorDialog.newInstance();
    } catch (Exception e) {
    }

    if (errorDialogImpl == null) {
      return null;
    }

    final Dialog realDialog = new Dialog(activity, R.style.qihoo_accounts_dialog_style);
    realDialog.setCanceledOnTouchOutside(false);

    LayoutInflater inflater = activity.getLayoutInflater();
    View v = errorDialogImpl.onCreateDialogView(inflater);
    errorDialogImpl.setOnErrorDialogBtnInterceptor(interceptor);
    errorDialogImpl.setDialogInfo(new IErrorDialog.OnErrorDialogClickListener() {
      @Override
      public void onClick(int which) {
        clickEvent.onClick(realDialog, which);
      }
    }, title, message, btnTxts);

    realDialog.setContentView(v);
    realDialog.getWindow().setLayout(DialogWidthTools.getWidthOfDialog(activity), LayoutParams.WRAP_CONTENT);

    if (!activity.isFinishing()) {
      realDialog.show();
    } else {
      return null;
    }

    return realDialog;
  }

  /**
   * Fills mTitle and mMessage, chooses button labels, then shows the dialog with the cancel text
   * first and the confirm text second. A click at index 0 reaches the listener as the cancel id,
   * and any other index as the ok id.
   */
  public Dialog showErrorDialog(final Activity activity, final ErrorDialogOnClickListener listener, int errorType,
                                int errorCode, int showCode, String showError) {
    initErrorDialogTitleMessage(activity, errorType, errorCode, showCode, showError);
    int confirmStrId = R.string.qihoo_accounts_dialog_error_btn_confirm;
    int cancelStrId = R.string.qihoo_accounts_dialog_error_btn_cancel;
    // 激活类错误使用激活按钮文本
    if (errorType == 6) {
      // Error type 6 switches both labels to the activation pair.
      confirmStrId = R.string.qihoo_accounts_dialog_error_btn_confirm_active;
      cancelStrId = R.string.qihoo_accounts_dialog_error_btn_cancel_active;
    }

    // Checked after the type rule, so these show codes win. For example, errorType 6 with showCode
    // 20109 ends with the login-activation labels, not the activation ones. 201012–201014 give
    // register labels, 155000 dynamic-password labels, 201016 change-password with later-login,
    // and 201015 or 201017 change-password with later-modify.
    if (showCode == 201013 || showCode == 201012 || showCode == 201014) {
      confirmStrId = R.string.qihoo_accounts_dialog_error_btn_confirm_reg;
      cancelStrId = R.string.qihoo_accounts_dialog_error_btn_confirm_continue_register;
    } else if (showCode == 20109) {
      // 针对邮箱激活弹框切换按钮的两种机制
      confirmStrId = R.string.qihoo_accounts_dialog_error_btn_confirm_login_active;
      cancelStrId = R.string.qihoo_accounts_dialog_error_btn_cancel_login_active;
    } else if (showCode == 155000) {
      // 获取动态密码
      confirmStrId = R.string.qihoo_accounts_dialog_error_btn_get_dynamic_pwd;
      cancelStrId = R.string.qihoo_accounts_dialog_error_btn_get_dynamic_repeat;
    } else if (showCode == 201016) {
      confirmStrId = R.string.qihoo_accounts_chang_pwd;
      cancelStrId = R.string.qihoo_accounts_later_login;
    } else if (showCode == 201017 || showCode == 201015) {
      confirmStrId = R.string.qihoo_accounts_chang_pwd;
      cancelStrId = R.string.qihoo_accounts_later_modify;
    }

    // The two trailing strings become btnTxts index 0 (cancel) and index 1 (confirm), which
    // matches the which mapping in the callback.
    Dialog dialog = showErrorDialog(activity, mTitle, mMessage, new OnDialogClickEvent() {
      @Override
      public void onClick(Dialog dialog, int which) {
        if (which == 0) {
          listener.onClick(dialog, R.id.qihoo_accounts_dialog_cancel);
        } else {
          listener.onClick(dialog, R.id.qihoo_accounts_dialog_ok);
        }
      }
    }, ResourceReadUtils.getString(activity, cancelStrId), ResourceReadUtils.getString(activity, confirmStrId));

    return dialog;
  }

  /**
   * The title depends on error type and show code. Only types 1, 2 and 6 set it, and type 2 only
   * for show codes 201012–201014, so any other input keeps the previous title. The message depends
   * on error code: 10000 prefers showError, 10001/10002 use the table, 10003 takes showError as
   * is, and any other code gets a bracketed prefix plus the fallback text.
   */
  private void initErrorDialogTitleMessage(Context con, int mErrorType, int mErrorCode, int mShowCode,
                                           String mShowError) {

    // 需要找出所属错误类型的错误，输出整个错误窗口的显示内容
    int defaultStrId = R.string.qihoo_accounts_dialog_error_message_default;
    if (mErrorType == 1) {
      if (mShowCode == 20109) {
        mTitle = ResourceReadUtils.getString(con, R.string.qihoo_accounts_dialog_error_login_title).toString();
      } else if (mShowCode == 155000) { // 也修改了标题
        mTitle = ResourceReadUtils.getString(con, R.string.qihoo_accounts_dialog_error_login_title).toString();
      } else {
        mTitle = ResourceReadUtils.getString(con, R.string.qihoo_accounts_dialog_error_remind).toString();
      }
    } else if (mErrorType == 2) {
      if (mShowCode == 201013 || mShowCode == 201012) {
        mTitle = ResourceReadUtils.getString(con, R.string.qihoo_accounts_dialog_error_mobile_reg_title).toString();
      } else if (mShowCode == 201014) {
        mTitle = ResourceReadUtils.getString(con, R.string.qihoo_accounts_dialog_error_email_reg_title).toString();
      }
    } else if (mErrorType == 6) {
      // 激活
      defaultStrId = R.string.qihoo_accounts_dialog_error_message_active;
      // Type 6 also swaps the fallback text used in the bracketed messages below for the
      // activation message.
      mTitle = ResourceReadUtils.getString(con, R.string.qihoo_accounts_dialog_error_active_title).toString();
    }
    // 针对发生不同错误来设定错误码，使用错误返回码+错误代码作为组合
    if (mErrorCode == 10000) {
      if (!TextUtils.isEmpty(mShowError)) {
        mMessage = mShowError;
      } else {
        // An empty or null showError falls back to a prefix plus the default text; for example,
        // errorCode 10000 with showCode 42 gives "[10000, 42]" followed by that text.
        mMessage = "[" + mErrorCode + ", " + mShowCode + "]";
        mMessage += ResourceReadUtils.getString(con, defaultStrId);
      }

    } else if ((mErrorCode == 10001) || (mErrorCode == 10002)) {
      // Linear scan of DIALOG_ERROR_MESSAGE rows of {show code, string id}; the first match sets
      // the message and returns at once. For example, errorCode 10001 with showCode 20103 yields
      // the connect-timeout string.
      for (int iIndex = 0; iIndex < DIALOG_ERROR_MESSAGE.length; iIndex++) {
        if (mShowCode == DIALOG_ERROR_MESSAGE[iIndex][0]) {
          mMessage = ResourceReadUtils.getString(con, DIALOG_ERROR_MESSAGE[iIndex][1]);
          return;
        }
      }
      // No row matched. For example, errorCode 10002 with showCode 99 gives "[10002, 99]" plus the
      // default text, or the activation text for type 6.
      mMessage = "[" + mErrorCode + ", " + mShowCode + "]";
      mMessage = mMessage + ResourceReadUtils.getString(con, defaultStrId).toString();
    } else if (mErrorCode == 10003) {
      mMessage = mShowError;
    } else {
      mMessage = "[" + mErrorCode + ", " + mShowCode + "]";
      mMessage = mMessage + ResourceReadUtils.getString(con, defaultStrId).toString();
    }
  }

  // 错误对话框的相应事件
  public interface ErrorDialogOnClickListener {

    public void onClick(Dialog dialog, int id);
  }


  // 倒数错误提示框
  public Dialog showCountDownErrorDialog(Activity activity, final ErrorDialogOnClickListener listener, int showCode) {
    int confirmStrId = R.string.qihoo_accounts_dialog_error_btn_confirm_continue_bind;
    int cancelStrId = R.string.qihoo_accounts_dialog_error_btn_cancel_reg;

    // Fixed bind-mobile title and message, with a SampleErrorDialogCountDownInterceptor built with
    // 1. Button order and click mapping match the code-based path: cancel at index 0, confirm at
    // index 1.
    Dialog dialog = showCountDownErrorDialog(activity, ResourceReadUtils.getString(activity,
                                                                                   R.string.qihoo_accounts_dialog_error_title_bind_mobile),
                                             ResourceReadUtils.getString(activity,
                                                                         R.string.qihoo_accounts_dialog_error_content_bind_mobile),
                                             new OnDialogClickEvent() {
                                               @Override
                                               public void onClick(Dialog dialog, int which) {
                                                 if (which == 0) {
                                                   listener.onClick(dialog, R.id.qihoo_accounts_dialog_cancel);
                                                 } else {
                                                   listener.onClick(dialog, R.id.qihoo_accounts_dialog_ok);
                                                 }
                                               }
                                             },
                                             new SampleErrorDialogCountDownInterceptor(1)
        , ResourceReadUtils.getString(activity, cancelStrId), ResourceReadUtils.getString(activity, confirmStrId));
    return dialog;
  }

  /**
   * 以指定内容显示错误提示框
   */
  public Dialog showEmphaticContentErrorDialog(Activity activity, final ErrorDialogOnClickListener listener,
                                               int mErrorType, int mErrorCode, int mShowCode, CharSequence mShowError) {
    // 错误对话框按钮内容
    int confirmStrId = R.string.qihoo_accounts_dialog_error_btn_confirm;
    int cancelStrId = R.string.qihoo_accounts_dialog_error_btn_cancel;
    // Only show codes 201012–201014 change the labels here, and all three get the same register
    // pair.
    if (mShowCode == 201013 || mShowCode == 201012) {
      confirmStrId = R.string.qihoo_accounts_dialog_error_btn_confirm_reg;
      cancelStrId = R.string.qihoo_accounts_dialog_error_btn_confirm_continue_register;
    } else if (mShowCode == 201014) {
      confirmStrId = R.string.qihoo_accounts_dialog_error_btn_confirm_reg;
      cancelStrId = R.string.qihoo_accounts_dialog_error_btn_confirm_continue_register;
    }

    // 需要找出所属错误类型的错误，输出整个错误窗口的显示内容
    if (mErrorType == 2) {
      // Only error type 2 with these codes writes mTitle; every other input shows the title the
      // last call left in the shared field.
      if (mShowCode == 201013 || mShowCode == 201012) {
        mTitle = ResourceReadUtils.getString(activity, R.string.qihoo_accounts_dialog_error_mobile_reg_title);
      } else if (mShowCode == 201014) {
        mTitle = ResourceReadUtils.getString(activity, R.string.qihoo_accounts_dialog_error_email_reg_title);
      }
    }
    // The caller's text goes straight through as the message, so mMessage is neither read nor
    // changed.
    Dialog dialog = showErrorDialog(activity, mTitle, mShowError, new OnDialogClickEvent() {
      @Override
      public void onClick(Dialog dialog, int which) {
        if (which == 0) {
          listener.onClick(dialog, R.id.qihoo_accounts_dialog_cancel);
        } else {
          listener.onClick(dialog, R.id.qihoo_accounts_dialog_ok);
        }
      }
    }, ResourceReadUtils.getString(activity, cancelStrId), ResourceReadUtils.getString(activity, confirmStrId));
    return dialog;
  }

  private static class SingletonInstance {

    private static final ErrorDialogManager INSTANCE = new ErrorDialogManager();
  }
}
