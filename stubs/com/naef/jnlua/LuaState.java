// Stand-in for JNLua as the Corona runtime ships it, which no registry serves: a Lua value stack
// holding nil (null), strings, Java functions and tables, with no Lua interpreter behind it.
package com.naef.jnlua;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuaState {
    private final List<Object> stack = new ArrayList<>();
    private final Map<Integer, Object> references = new HashMap<>();
    private int lastReference;
    private final Deque<Integer> freeReferences = new ArrayDeque<>();
    /** Where the current function's frame starts: index 1 is stack.get(base). */
    private int base;

    private int absolute(int index) {
        return index > 0 ? base + index - 1 : stack.size() + index;
    }

    private Object get(int index) {
        int i = absolute(index);
        return i >= base && i < stack.size() ? stack.get(i) : null;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> table(int index) {
        return (Map<String, Object>) get(index);
    }

    private Object removeTop() {
        return stack.remove(stack.size() - 1);
    }

    public int getTop() {
        return stack.size() - base;
    }

    public void pop(int count) {
        for (int i = 0; i < count; i++) {
            removeTop();
        }
    }

    /** Moves the top value to the given index, shifting the values above it up. */
    public void insert(int index) {
        int i = absolute(index);
        stack.add(i, removeTop());
    }

    public void newTable(int arrayCount, int recordCount) {
        stack.add(new HashMap<String, Object>(recordCount));
    }

    public void pushString(String value) {
        stack.add(value);
    }

    public void pushJavaFunction(JavaFunction function) {
        stack.add(function);
    }

    public boolean isTable(int index) {
        return get(index) instanceof Map;
    }

    public boolean isFunction(int index) {
        return get(index) instanceof JavaFunction;
    }

    /** Pops the top value into t[key], where t is the table at index. */
    public void setField(int index, String key) {
        Map<String, Object> table = table(index);
        table.put(key, removeTop());
    }

    /** Pushes t[key], where t is the table at index. */
    public void getField(int index, String key) {
        stack.add(table(index).get(key));
    }

    /** The string at index, or null for any other value. */
    public String toString(int index) {
        Object value = get(index);
        return value instanceof String ? (String) value : null;
    }

    public String checkString(int index) {
        Object value = get(index);
        if (value instanceof String) {
            return (String) value;
        }
        throw new RuntimeException("bad argument #" + index + " (string expected)");
    }

    /**
     * Calls the function lying under its nargs arguments; the values it returns from its top
     * replace the function and its arguments, adjusted to nresults.
     */
    public void call(int nargs, int nresults) {
        int function = stack.size() - nargs - 1;
        int callerBase = base;
        base = function + 1;
        int returned;
        try {
            returned = ((JavaFunction) stack.get(function)).invoke(this);
        } finally {
            base = callerBase;
        }
        List<Object> results = new ArrayList<>(stack.subList(stack.size() - returned, stack.size()));
        stack.subList(function, stack.size()).clear();
        // A negative nresults, such as JNLua's MULTRET, keeps no results here, whereas Lua keeps
        // all of them.
        for (int i = 0; i < nresults; i++) {
            stack.add(i < returned ? results.get(i) : null);
        }
    }

    /** Puts each function into a table under its name and leaves that table on the stack. */
    public void register(String moduleName, NamedJavaFunction[] functions) {
        // moduleName is ignored here; JNLua also registers the table as the module of that name.
        newTable(0, functions.length);
        for (NamedJavaFunction function : functions) {
            pushJavaFunction(function);
            setField(-2, function.getName());
        }
    }

    /** Keeps the value at index and returns a reference to it, reusing released ones as Lua does. */
    public int ref(int index) {
        // Here index names the value to keep, and it stays on the stack; in JNLua, index names the
        // table to store into and the top value is popped.
        int reference = freeReferences.isEmpty() ? ++lastReference : freeReferences.pop();
        references.put(reference, get(index));
        return reference;
    }

    /** Pushes the referenced value, nil where the reference holds nothing. */
    public void pushRef(int reference) {
        stack.add(references.get(reference));
    }

    public void unref(int reference) {
        references.remove(reference);
        freeReferences.push(reference);
    }
}
