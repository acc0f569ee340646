// Stand-in for the Corona (Solar2D) runtime, a game engine that can't be had here.
package com.ansca.corona.permissions;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;

import java.util.Arrays;

public class PermissionsServices {
    private final Context context;

    public PermissionsServices(Context context) {
        this.context = context;
    }

    /** MISSING when the app's manifest does not request the permission, else GRANTED or DENIED. */
    public PermissionState getPermissionStateFor(String name) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions == null || !Arrays.asList(info.requestedPermissions).contains(name)) {
                return PermissionState.MISSING;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return PermissionState.MISSING;
        }
        return context.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED ? PermissionState.GRANTED : PermissionState.DENIED;
    }

    /** Asks the user through the Corona activity; the handler receives the answer. */
    public void requestPermissions(PermissionsSettings settings, CoronaActivity.OnRequestPermissionsResultHandler handler) {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        int requestCode = activity.registerRequestPermissionsResultHandler(handler, settings);
        activity.requestPermissions(new String[] {settings.permission}, requestCode);
    }
}
