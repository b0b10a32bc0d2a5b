package com.qihoo360.accounts.ui.base;

import android.os.Bundle;

/**
 * Opens the page of a view key inside the account activity.
 */
public interface IJump {
    /**
     * @param clearTop close the pages above an open page of this key (or every page when none is
     *                 open) before opening it
     */
    void jump(String viewKey, Bundle args, boolean clearTop);

    /**
     * The page's result (backView) comes back to the opening page's onActivityResult with this
     * request code.
     */
    void jump(String viewKey, Bundle args, int requestCode);
}
