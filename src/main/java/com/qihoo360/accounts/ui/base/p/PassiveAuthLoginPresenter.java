/*
 * When passive auth login needs more user info, closes the dialog and opens the complete-user-info
 * view, adding the generated arguments to the bundle kept from onCreate.
 */
package com.qihoo360.accounts.ui.base.p;

import android.os.Bundle;

public class PassiveAuthLoginPresenter extends AuthLoginByAutoCompleteInfoPresenter {
    private Bundle mBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBundle = savedInstanceState;
    }

    @Override
    public void onNeedCompleteInfo(String qid, String autoPwd,
                                   boolean isUnbindMobile, String token) {
        closeDialog();
        // This changes the kept bundle itself, so the added keys stay for later views.
        mBundle.putAll(CompleteUserInfoPresenter.generateArgs(qid, autoPwd, isUnbindMobile, token));
        showView("qihoo_account_complete_user_info", mBundle);
    }

}
