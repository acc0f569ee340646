// Stand-in for the Corona (Solar2D) runtime, a game engine that can't be had here: its Lua event
// and listener helpers, on the JNLua stand-in.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public final class CoronaLua {
    /** Pushes an event table whose "name" is name. */
    public static void newEvent(LuaState L, String name) {
        L.newTable(0, 1);
        L.pushString(name);
        L.setField(-2, "name");
    }

    /** True for a function, or for a table holding a function under eventName. */
    public static boolean isListener(LuaState L, int index, String eventName) {
        if (!L.isTable(index)) {
            return L.isFunction(index);
        }
        L.getField(index, eventName);
        boolean listener = L.isFunction(-1);
        L.pop(1);
        return listener;
    }

    public static int newRef(LuaState L, int index) {
        return L.ref(index);
    }

    public static void deleteRef(LuaState L, int ref) {
        L.unref(ref);
    }

    /**
     * Calls the referenced listener with the event table at the top of the stack, and pops the
     * event. A table listener's function under the event's name gets the table and the event.
     */
    public static void dispatchEvent(LuaState L, int ref, int nresults) {
        L.pushRef(ref);
        if (L.isFunction(-1)) {
            L.insert(-2);
            L.call(1, nresults);
        } else if (L.isTable(-1)) {
            L.getField(-2, "name");
            L.getField(-2, L.toString(-1));
            L.insert(-4);
            L.pop(1);
            L.insert(-2);
            L.call(2, nresults);
        } else {
            L.pop(2);
        }
    }
}
