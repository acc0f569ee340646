// Stand-in for JNLua as the Corona runtime ships it, which no registry serves.
package com.naef.jnlua;

/** A Java function callable from Lua: it reads its arguments and returns how many values it leaves. */
public interface JavaFunction {
    int invoke(LuaState L);
}
