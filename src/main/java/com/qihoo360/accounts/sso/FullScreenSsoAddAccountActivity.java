package com.qihoo360.accounts.sso;

/**
 * The sign-on account activity as a full-screen page (its theme in the manifest).
 */
public class FullScreenSsoAddAccountActivity extends SsoAddAccountActivity {
}
