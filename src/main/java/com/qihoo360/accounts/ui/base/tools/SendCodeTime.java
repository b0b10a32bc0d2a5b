package com.qihoo360.accounts.ui.base.tools;

/**
 * When codes were last sent, for the whole process, so a page opened again resumes its countdown.
 */
public class SendCodeTime {
    private static final SendCodeTime sInstance = new SendCodeTime();

    /**
     * Time of the last login e-mail code. It is zero until one is set.
     */
    public long mLoginEmailSendTime;

    public static SendCodeTime getInstance() {
        return sInstance;
    }
}
