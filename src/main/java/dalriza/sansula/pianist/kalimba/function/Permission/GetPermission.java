/*
 * Exposes a Lua-callable function that checks an Android permission and asks the user for it when
 * it is denied. The first argument names the permission, and an optional second argument is a Lua
 * listener, kept as a registry reference in fListener. invoke returns a status table at once: -3
 * with no argument, -2 when the permission is not declared, 0 when a request has started and 1
 * otherwise. The system later calls onHandleRequestPermissionsResult, which passes "true" or
 * "false" to dispatchEvent, and dispatchEvent delivers that value to the stored listener through a
 * runtime task.
 */
package dalriza.sansula.pianist.kalimba.function.Permission;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.permissions.PermissionState;
import com.ansca.corona.permissions.PermissionsServices;
import com.ansca.corona.permissions.PermissionsSettings;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class GetPermission implements NamedJavaFunction, CoronaActivity.OnRequestPermissionsResultHandler {
    /**
     * Registry reference to the Lua listener, or 0 when none is held. invoke replaces it, and
     * dispatchEvent releases it.
     */
    private int fListener;
    private String funcName = "GetPermission";
    private static final String EVENT_NAME = "GetPermission";
    
    private String curPermission = "";

    public void GetPermission(String customName) {
        this.funcName = customName;
    }

    /**
     * Queues the work on the runtime task dispatcher, so the Lua state is used only inside
     * executeUsing through the runtime's own LuaState.
     */
    private void dispatchEvent(String message) {
        CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
            public void executeUsing(CoronaRuntime runtime) {
                try {
                    LuaState L = runtime.getLuaState();
                    // fListener is read when the task runs, not when it is queued, so a listener
                    // registered in the meantime receives the event.
                    if (fListener == 0) {
                        return;
                    }
                    // newEvent pushes an event table named EVENT_NAME. The string pushed next sits
                    // at -1, so setField(-2) stores it as result in that table.
                    CoronaLua.newEvent(L, EVENT_NAME);
                    L.pushString(message);
                    L.setField(-2, "result");

                    CoronaLua.dispatchEvent(L, fListener, 0);
                    // The reference is released after a single dispatch, so each registered
                    // listener receives at most one event, and a later call without one gets none.
                    CoronaLua.deleteRef(L, fListener);
                    fListener = 0;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void pushTable(LuaState L, Hashtable<String, String> hashtable) {
        Iterator<Map.Entry<String, String>> i = hashtable.entrySet().iterator();
        L.newTable(0, hashtable.size());
        int tableIndex = L.getTop();
        while (i.hasNext()) {
            Map.Entry<String, String> m = i.next();
            L.pushString(m.getValue());
            L.setField(tableIndex, m.getKey());
        }
    }

    @Override
    public String getName() {
        return this.funcName;
    }

    @Override
    public int invoke(LuaState L) {
        Hashtable<String, String> hashtable = new Hashtable<>();
        // The argument count picks the path: no arguments gives -3, one argument checks or
        // requests without taking a listener, and two or more also take a listener from position
        // 2.
        int nArgs = L.getTop();
        try {
            if (nArgs == 0) {
                hashtable.put("status", "-3");
                hashtable.put("data", "Thieu tham so");
                pushTable(L, hashtable);
            } else if (nArgs == 1) {
                curPermission = L.checkString(1);
                PermissionsSettings permissionsSettings = new PermissionsSettings(curPermission);
                PermissionsServices permissionsServices = new PermissionsServices(CoronaEnvironment.getApplicationContext());
                PermissionState permissionState = permissionsServices.getPermissionStateFor(curPermission);
                switch (permissionState) {
                    case MISSING:{
                        hashtable.put("status", "-2");
                        hashtable.put("data", "Chua khai bao o AndroidManiFest.xml");
                        pushTable(L, hashtable);
                        break;
                    }
                    case DENIED:{
                        // With a single argument, fListener may be 0 and the later result is then
                        // dropped in dispatchEvent. If a listener from an earlier call has not yet
                        // been used, it receives this result instead.
                        permissionsServices.requestPermissions(permissionsSettings, this);
                        hashtable.put("status", "0");
                        hashtable.put("data", "Cho nguoi dung xac nhan. Canh Bao: Khong co ham Callback");
                        pushTable(L, hashtable);
                        break;
                    }
                    default:{
                        hashtable.put("status", "1");
                        hashtable.put("data", "Nguoi dung da cap quyen roi");
                        pushTable(L, hashtable);
                        break;
                    }
                }
            } else {
                curPermission = L.checkString(1);
                PermissionsSettings permissionsSettings = new PermissionsSettings(curPermission);
                PermissionsServices permissionsServices = new PermissionsServices(CoronaEnvironment.getApplicationContext());
                // When argument 2 passes isListener, the previous reference is released before the
                // new one is taken, so at most one is held. Otherwise fListener keeps what it held
                // before.
                if (CoronaLua.isListener(L, 2, EVENT_NAME)) {
                    if (fListener != 0) {
                        CoronaLua.deleteRef(L, fListener);
                    }
                    fListener = CoronaLua.newRef(L, 2);
                }
                PermissionState permissionState = permissionsServices.getPermissionStateFor(curPermission);
                switch (permissionState) {
                    case MISSING:{
                        hashtable.put("status", "-2");
                        hashtable.put("data", "Chua khai bao o AndroidManiFest.xml");
                        pushTable(L, hashtable);
                        break;
                    }
                    case DENIED:{
                        permissionsServices.requestPermissions(permissionsSettings, this);
                        hashtable.put("status", "0");
                        hashtable.put("data", "Cho nguoi dung xac nhan");
                        pushTable(L, hashtable);
                        break;
                    }
                    // A granted or undeclared permission returns without starting a request, so no
                    // event is sent and a listener stored above stays registered until a later
                    // request result.
                    default:{
                        hashtable.put("status", "1");
                        hashtable.put("data", "Nguoi dung da cap quyen roi");
                        pushTable(L, hashtable);
                        break;
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            hashtable.put("error", ex.toString());
            pushTable(L, hashtable);
        }
        return 1;
    }

    /**
     * Ignores grantResults and reads the state of curPermission again. That field holds the
     * permission from the most recent invoke, so a call made before this result arrives changes
     * which permission is reported.
     */
    public void onHandleRequestPermissionsResult(CoronaActivity coronaActivity, int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = false;
        // Unregistering returns the settings of the pending request, if there is one, and those
        // settings are marked as serviced.
        PermissionsSettings permissionsSettings = coronaActivity.unregisterRequestPermissionsResultHandler(this);
        if (permissionsSettings != null) {
            permissionsSettings.markAsServiced();
        }
        PermissionsServices permissionsServices = new PermissionsServices(coronaActivity);
        PermissionState permissionState = permissionsServices.getPermissionStateFor(curPermission);
        // Any state other than GRANTED, including MISSING, is reported as false.
        if (permissionState == PermissionState.GRANTED) {
            granted = true;
        }
        dispatchEvent(String.valueOf(granted));
    }
}
