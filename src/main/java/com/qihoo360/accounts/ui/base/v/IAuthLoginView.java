package com.qihoo360.accounts.ui.base.v;

/**
 * A page with third-party and other login entries.
 */
public interface IAuthLoginView {
    interface IAuthClickListener {
        /**
         * authType names the tapped entry. The processor says what the tap does.
         */
        void call(String authType, IAuthListenerProcessor processor);
    }

    void setAuthClickListener(IAuthClickListener listener);
}
