/*
 * Runs the module once, end to end, and prints what a Lua caller would see instead of asserting.
 * It builds a CoronaActivity under Robolectric, takes its Lua state through the task dispatcher,
 * and calls LuaLoader by hand so the module table sits at stack index 1 for every later lookup. It
 * then checks the permission with no argument and with one, and asks for it with a listener that
 * prints its event. If a system request was recorded, it replays the user's answer, then checks
 * once more.
 */
package dalriza.sansula.pianist.kalimba;

import static org.robolectric.Shadows.shadowOf;

import com.ansca.corona.CoronaActivity;
import com.naef.jnlua.LuaState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/**
 * Does the host's part: requires the module on the Corona stand-in, then calls its functions as the
 * app's Lua code would. mvn -q test -Dtest=PermissionExample [-Dpermission=NAME] [-Danswer=grant|deny]
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionExample {
    /**
     * Assigned inside the dispatcher task in run(); it is usable as soon as send returns because
     * the task runs on the calling thread.
     */
    private LuaState L;

    /** Calls the function under its nargs arguments and prints the fields of the table it returns. */
    private void callAndPrint(String call, int nargs) {
        // Replaces the function and its arguments with exactly one result, the returned table, on
        // top of the stack.
        L.call(nargs, 1);
        StringBuilder fields = new StringBuilder(call + " ->");
        for (String key : new String[] {"status", "data", "error"}) {
            L.getField(-1, key);
            // A missing field or a value that is not a string reads as null and is left out of the
            // printed line.
            if (L.toString(-1) != null) {
                fields.append(' ').append(key).append('=').append(L.toString(-1));
            }
            L.pop(1);
        }
        System.out.println(fields);
        // Drops the returned table so that index 1 again holds the module for the next call.
        L.pop(1);
    }

    @Test
    public void run() {
        String permission = System.getProperty("permission", "android.permission.RECORD_AUDIO");
        CoronaActivity activity = Robolectric.buildActivity(CoronaActivity.class).setup().get();
        activity.getRuntimeTaskDispatcher().send(runtime -> L = runtime.getLuaState());
        L.pushJavaFunction(new LuaLoader());
        L.pushString("dalriza.sansula.pianist.kalimba");
        // LuaLoader reads the module name as its argument 1; the one result left is the module
        // table, at absolute index 1 because the stack was empty before.
        L.call(1, 1);

        L.getField(1, "CheckPermission");
        callAndPrint("CheckPermission()", 0);
        L.getField(1, "CheckPermission");
        L.pushString(permission);
        callAndPrint("CheckPermission(\"" + permission + "\")", 1);
        L.getField(1, "GetPermission");
        L.pushString(permission);
        L.pushJavaFunction(lua -> {
            lua.getField(1, "name");
            lua.getField(1, "result");
            System.out.println("listener: name=" + lua.toString(-2) + " result=" + lua.toString(-1));
            return 0;
        });
        callAndPrint("GetPermission(\"" + permission + "\", listener)", 2);

        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // null when GetPermission made no system request, as PermissionTest shows for CAMERA.
        if (request != null) {
            // Anything other than "grant", including an absent property, counts as a denial.
            boolean grant = "grant".equals(System.getProperty("answer"));
            System.out.println("the user answers: " + (grant ? "grant" : "deny"));
            if (grant) {
                // The shadow grant is what the final CheckPermission can see; the result array
                // passed below only reaches the handler registered for the request code.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            }
            // 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED; the activity
            // looks up the handler by the recorded request code.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {grant ? 0 : -1});
        }
        L.getField(1, "CheckPermission");
        L.pushString(permission);
        callAndPrint("CheckPermission(\"" + permission + "\")", 1);
    }
}
