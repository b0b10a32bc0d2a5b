package com.qihoo360.accounts.ui.base.tools.saver;

import android.content.Context;

/**
 * The way the user last logged in ("SMS", "default_360", "PhonePwd", "weixin", "qq", "Sina"), in a
 * file of its own.
 */
public class LastLoginPlatformSaver extends BasicLocalSaveInfo<String> {
    public LastLoginPlatformSaver(Context context) {
        // The file name. Each saver of this kind keeps its own file.
        super(context, "qihoo_accounts_last_login_platform");
    }

    @Override
    protected String convert(String content) {
        // Stored as the plain string, so both conversions return it unchanged.
        return content;
    }

    @Override
    protected String getSaveContent(String content) {
        return content;
    }

    @Override
    protected String getSaveKey() {
        return "platform";
    }
}
