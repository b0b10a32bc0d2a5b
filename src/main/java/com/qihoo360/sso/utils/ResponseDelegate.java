package com.qihoo360.sso.utils;

import android.os.Bundle;
import android.os.RemoteException;

import com.qihoo360.sso.extra.AppPermissionInfo;

/**
 * Receives the outcome of a permission check of ValidatorTools: the permission that an app was
 * found to hold, or the error that refused it.
 */
public abstract class ResponseDelegate {
    public abstract void onResult(Bundle result) throws RemoteException;

    /**
     * ValidatorTools reports 10002 with subcode 20008 or 20009, and it passes errDes as null.
     */
    public abstract void onError(int errCode, int subcode, String errDes) throws RemoteException;

    /**
     * Receives the permission an app holds, either from the list or from its signature file.
     */
    public abstract void onVerifyCustome(AppPermissionInfo permission) throws RemoteException;
}
