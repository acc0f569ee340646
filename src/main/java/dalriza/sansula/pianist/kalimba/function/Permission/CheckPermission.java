/*
 * Exposes a Lua-callable function that reports the state of the Android permission named by its
 * first argument. invoke reads that name, asks the Corona permissions service for the permission's
 * state, and returns one Lua table with string fields status and data, which pushTable builds from
 * a Hashtable. Status is -3 with no argument, -2 when the permission is not declared in the
 * manifest, 0 when it is denied and 1 otherwise. An exception instead adds an error field to the
 * table it returns.
 */
package dalriza.sansula.pianist.kalimba.function.Permission;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.permissions.PermissionState;
import com.ansca.corona.permissions.PermissionsServices;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class CheckPermission implements NamedJavaFunction {
    private int fListener;
    private String funcName = "CheckPermission";
    private static final String EVENT_NAME = "CheckPermission";
    
    private String curPermission = "";

    /**
     * Sets the name that getName returns.
     */
    public void CheckPermission(String customName) {
        this.funcName = customName;
    }

    /**
     * Creates a new table on top of the Lua stack and stores each Hashtable value under its key,
     * so the order in which the entries are visited does not affect the result.
     */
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
        // The return value of 1 tells Lua to take the table pushed last as the single result.
        int nArgs = L.getTop();
        try {
            if (nArgs == 0) {
                hashtable.put("status", "-3");
                hashtable.put("data", "Thieu tham so");
                pushTable(L, hashtable);
                return 1;
            } else {
                curPermission = L.checkString(1);
                PermissionsServices permissionsServices = new PermissionsServices(CoronaEnvironment.getApplicationContext());
                PermissionState permissionState = permissionsServices.getPermissionStateFor(curPermission);
                // Any state other than MISSING or DENIED, such as a granted permission, falls into
                // the status 1 branch.
                switch (permissionState) {
                    case MISSING:{
                        hashtable.put("status", "-2");
                        hashtable.put("data", "Chua khai bao o AndroidManiFests.xml");
                        break;
                    }
                    case DENIED:{
                        hashtable.put("status", "0");
                        hashtable.put("data", "Nguoi dung chua cap quyen");
                        break;
                    }
                    default:{
                        hashtable.put("status", "1");
                        hashtable.put("data", "Nguoi dung da cap quyen roi");
                        break;
                    }
                }
                pushTable(L, hashtable);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            hashtable.put("error", ex.toString());
            pushTable(L, hashtable);
        }
        return 1;
    }
}
