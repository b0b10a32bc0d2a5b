package com.qihoo360.accounts.ui.a;

/**
 * The account activity as a full-screen page (its theme in the manifest).
 */
public class FullScreenAddAccountActivity extends AddAccountActivity {
}
