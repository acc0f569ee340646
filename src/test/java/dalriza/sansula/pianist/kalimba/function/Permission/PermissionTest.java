/*
 * Exercises the module's two functions end to end on the JNLua and Corona classes under
 * Robolectric. Before each test a fresh CoronaActivity is built, its Lua state is captured through
 * the dispatcher, and LuaLoader is called so the module table stays at stack index 1 for the whole
 * test. The call helper pushes the arguments, calls the function and reduces the returned table to
 * its status, data and error strings. answer replays the user's reply through the activity-result
 * path, optionally granting RECORD_AUDIO in the shadow application first, and listener records
 * each dispatched event in events.
 */
package dalriza.sansula.pianist.kalimba.function.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaLua;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import dalriza.sansula.pianist.kalimba.LuaLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** Calls CheckPermission and GetPermission as the app's Lua code does, through the module that LuaLoader gives. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";
    private static final String CAMERA = "android.permission.CAMERA";

    private CoronaActivity activity;
    private LuaState L;
    /**
     * Filled by listener in dispatch order; the tests compare the whole list, so an extra or
     * repeated dispatch shows up as a mismatch.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Reads name and result from the event table at index 1 of its own frame; a value that is not
     * a string is recorded as null.
     */
    private final JavaFunction listener = lua -> {
        lua.getField(1, "name");
        lua.getField(1, "result");
        events.add(lua.toString(-2) + "=" + lua.toString(-1));
        return 0;
    };

    @Before
    public void requireModule() {
        activity = Robolectric.buildActivity(CoronaActivity.class).setup().get();
        activity.getRuntimeTaskDispatcher().send(runtime -> L = runtime.getLuaState());
        L.pushJavaFunction(new LuaLoader());
        L.pushString("dalriza.sansula.pianist.kalimba");
        // The module table is now the only value on the stack, so index 1 names it in every call
        // below.
        L.call(1, 1);
    }

    /** Calls module[function](args...) and returns the fields of the table it returns. */
    private Map<String, String> call(String function, Object... args) {
        L.getField(1, function);
        for (Object arg : args) {
            if (arg instanceof String) {
                L.pushString((String) arg);
            } else if (arg instanceof JavaFunction) {
                L.pushJavaFunction((JavaFunction) arg);
            } else {
                L.newTable(0, 0);
            }
        }
        // Exactly one result is kept; if the function left no table, the getField below would
        // throw, because this LuaState has no non-table lookup.
        L.call(args.length, 1);
        Map<String, String> fields = new HashMap<>();
        for (String key : new String[] {"status", "data", "error"}) {
            L.getField(-1, key);
            fields.put(key, L.toString(-1));
            L.pop(1);
        }
        // Popping the table leaves only the module, which checkPermissionReportsEachState asserts
        // with getTop() == 1.
        L.pop(1);
        return fields;
    }

    /** Plays the user's answer to the last request the way Android delivers it. */
    private void answer(boolean grant) {
        if (grant) {
            // Granting before the result is delivered lets later CheckPermission or GetPermission
            // calls see the permission as granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO);
        }
        // request is null when nothing was requested, and the next line would then throw, so
        // answer must follow a GetPermission that made a request.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Mirrors the extras Android puts in a permission-request result: the requested names and
        // one code for each, 0 for granted and -1 for denied.
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {grant ? 0 : -1});
        // This routes through Activity's handling of internal permission results, which calls
        // onRequestPermissionsResult; the activity then passes the result to the handler
        // registered under that request code.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, result);
    }

    @Test
    public void checkPermissionReportsEachState() {
        // With no argument the status is -3; CAMERA gives -2, and RECORD_AUDIO gives 0 before the
        // shadow grant and 1 after it.
        assertEquals("-3", call("CheckPermission").get("status"));
        assertEquals("-2", call("CheckPermission", CAMERA).get("status"));
        assertEquals("0", call("CheckPermission", RECORD_AUDIO).get("status"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO);
        assertEquals("1", call("CheckPermission", RECORD_AUDIO).get("status"));

        // A non-string argument must come back as an error field with no status, and must leave
        // only the module on the stack, so the function may neither throw nor leave extra values.
        Map<String, String> notAString = call("CheckPermission", new Object());
        assertNotNull(notAString.get("error"));
        assertNull(notAString.get("status"));
        assertEquals(1, L.getTop());
    }

    @Test
    public void getPermissionSendsTheUsersAnswerToTheListener() {
        // Status 0 comes back at once while the request is pending; the user's answer arrives
        // later through the listener.
        assertEquals("0", call("GetPermission", RECORD_AUDIO, listener).get("status"));
        assertEquals(Arrays.asList(RECORD_AUDIO), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        answer(false);
        assertEquals(Arrays.asList("GetPermission=false"), events);

        // Other code reuses the released reference; a later call without a listener must not reach it.
        L.pushJavaFunction(listener);
        // The reference number freed for the earlier listener is handed out again here, so if the
        // module kept and dispatched that stale number, events would grow.
        CoronaLua.newRef(L, -1);
        L.pop(1);
        // No listener is passed, so events must still hold one entry after this answer.
        call("GetPermission", RECORD_AUDIO);
        answer(false);
        assertEquals(Arrays.asList("GetPermission=false"), events);

        // A fresh listener followed by a grant must add exactly one "true" entry.
        call("GetPermission", RECORD_AUDIO, listener);
        answer(true);
        assertEquals(Arrays.asList("GetPermission=false", "GetPermission=true"), events);
    }

    @Test
    public void getPermissionWithoutAListenerAnswersEachState() {
        // CAMERA gives -2 without any system request being made.
        assertEquals("-2", call("GetPermission", CAMERA).get("status"));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Without a listener the request is still made, and data carries the fixed message the
        // next line looks for.
        Map<String, String> denied = call("GetPermission", RECORD_AUDIO);
        assertEquals("0", denied.get("status"));
        assertTrue(denied.get("data").contains("Khong co ham Callback"));
        assertNotNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO);
        // Once the permission is granted, GetPermission reports 1 directly.
        assertEquals("1", call("GetPermission", RECORD_AUDIO).get("status"));
    }
}
