/*
 * Holds one app's permission grant: a capability bit mask in mFlag, an int and a string payload,
 * an id derived from the package name, and a separate state mask. The state marks the grant as
 * debug, invalid or device-info-only. The static factories build these special cases and set the
 * state directly, while the public constructor always leaves the state at 0. Callers test
 * capabilities with the has* methods and the state with isInvalidPermission and isDebugPermission.
 */
package com.qihoo360.sso.extra;

public class AppPermissionInfo {
    public static final int     PERMISSION_SERVER    = 1 << 0;
    public static final int     PERMISSION_CLIENT    = 1 << 1;
    public static final int     PERMISSION_READABLE  = 1 << 2;
    public static final int     PERMISSION_WRITEABLE = 1 << 3;
    
    public static final int     PERMISSION_DEVICE_INFO = 1 << 4;

    private static final int    VALID_PERMISSION        = 0;
    private static final int    INVALID_PERMISSION      = 1 << 0;
    private static final int    DEBUG_PERMISSION        = 1 << 1;
    /**
     * Equals 1 | 2 = 3, so a device-info-only grant makes both isInvalidPermission and
     * isDebugPermission return true.
     */
    private static final int    VALID_DEVICE_PERMISSION = INVALID_PERMISSION | DEBUG_PERMISSION;

    private final int           mId;
    private final int           mFlag;
    private final int           mValues;
    private final String        mBody;

    private int                 mState = VALID_PERMISSION;

    public AppPermissionInfo(int id, int flag, int values, String body) {
        this.mId = id;
        this.mFlag = flag;
        this.mValues = values;
        this.mBody = body;
    }

    public static AppPermissionInfo createDebugPermission(String packageName) {
        if (packageName == null)
            return null;
        // Grants all four server, client, read and write bits (1 | 2 | 4 | 8 = 15) with an empty
        // payload. The id is packageName.hashCode, which is why a null name returns early instead.
        AppPermissionInfo api = new AppPermissionInfo(packageName.hashCode(), PERMISSION_SERVER | PERMISSION_CLIENT | PERMISSION_READABLE
                | PERMISSION_WRITEABLE, 0, "");
        api.mState = DEBUG_PERMISSION;
        return api;
    }

    public static AppPermissionInfo createOnlyDeviceInfoPermission(String packageName, int values, String body) {
        if (packageName == null)
            return null;
        AppPermissionInfo api = new AppPermissionInfo(packageName.hashCode(), PERMISSION_DEVICE_INFO, values, body);
        api.mState = VALID_DEVICE_PERMISSION;
        return api;
    }

    public static AppPermissionInfo createInvalidPermission(String packageName) {
        if (packageName == null)
            return null;
        // A flag of 0 means every has* check on this grant returns false.
        AppPermissionInfo api = new AppPermissionInfo(packageName.hashCode(), 0, 0, "");
        api.mState = INVALID_PERMISSION;
        return api;
    }

    public int getId() {
        return mId;
    }

    public int getFlag() {
        return mFlag;
    }

    public int getValues() {
        return mValues;
    }

    public String getBody() {
        return mBody;
    }

    public boolean hasServerPermission() {
        return (mFlag & PERMISSION_SERVER) != 0;
    }

    public boolean hasClientPermission() {
        return (mFlag & PERMISSION_CLIENT) != 0;
    }

    public boolean hasReadPermission() {
        return (mFlag & PERMISSION_READABLE) != 0;
    }

    public boolean hasWritePermission() {
        return (mFlag & PERMISSION_WRITEABLE) != 0;
    }

    public boolean isInvalidPermission() {
        return (mState & INVALID_PERMISSION) != 0;
    }

    public boolean isDebugPermission() {
        return (mState & DEBUG_PERMISSION) != 0;
    }

    /**
     * Applies the same server-bit test as the instance method, but to a raw flag value.
     */
    public static final boolean hasServerPermission(int flag) {
        return (flag & PERMISSION_SERVER) != 0;
    }
}
