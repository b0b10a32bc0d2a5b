package com.qihoo360.accounts.ui.base.model;

import java.io.Serializable;

/**
 * The ways an account can prove it is its owner: its secure e-mail, login e-mail and secure phone.
 */
public class SecWaysModel implements Serializable {
    public String mSecEmail;
    public String mLoginEmail;
    /**
     * SecMobile is Serializable too, since a field that is not would make serializing the model
     * fail.
     */
    public SecMobile mSecMobile;

    public static class SecMobile implements Serializable {
        public String mZone;
        public String mNumber;
    }
}
