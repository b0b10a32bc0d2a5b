/*
 * A small runtime-permission helper library (a replacement for the one the app was built with).
 */
package permission;

public interface RequestPermissionCallback {
    /** Called once for each permission asked for, with the user's answer. */
    void onCallback(Permission permission);
}
