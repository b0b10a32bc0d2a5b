/*
 * A small runtime-permission helper library (a replacement for the one the app was built with):
 * one permission and whether the user granted it.
 */
package permission;

public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
