package com.qihoo360.accounts.ui.base.p;

/**
 * A user action (a tap) handed from a view to its presenter.
 */
public interface UserActionCallback {
    /**
     * Takes no arguments. The presenter reads what it needs from its view.
     */
    void call();
}
