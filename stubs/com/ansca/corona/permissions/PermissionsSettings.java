// Stand-in for the Corona (Solar2D) runtime, a game engine that can't be had here.
package com.ansca.corona.permissions;

/** One permission request. */
public class PermissionsSettings {
    final String permission;
    private boolean serviced;

    public PermissionsSettings(String permission) {
        this.permission = permission;
    }

    /** Marks the request as answered. */
    public void markAsServiced() {
        serviced = true;
    }
}
