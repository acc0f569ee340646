// Stand-in for the Corona (Solar2D) runtime, a game engine that can't be had here: it holds the
// Lua state and runs no Lua code of its own.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaRuntime {
    private final LuaState luaState = new LuaState();

    public LuaState getLuaState() {
        return luaState;
    }
}
