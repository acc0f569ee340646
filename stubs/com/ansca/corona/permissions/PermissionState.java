// Stand-in for the Corona (Solar2D) runtime, a game engine that can't be had here.
package com.ansca.corona.permissions;

public enum PermissionState {
    MISSING, DENIED, GRANTED
}
