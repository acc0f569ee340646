/*
 * Builds the Lua module table: invoke registers CheckPermission and GetPermission under their
 * names, which leaves the table on the stack, and returns 1 so Lua receives that table as the
 * module.
 */
package dalriza.sansula.pianist.kalimba;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import dalriza.sansula.pianist.kalimba.function.Permission.CheckPermission;
import dalriza.sansula.pianist.kalimba.function.Permission.GetPermission;

/** Loaded by the Corona runtime on require "dalriza.sansula.pianist.kalimba"; argument 1 is the module name. */
public class LuaLoader implements JavaFunction {
    @Override
    public int invoke(LuaState L) {
        L.register(L.checkString(1), new NamedJavaFunction[] {new CheckPermission(), new GetPermission()});
        return 1;
    }
}
