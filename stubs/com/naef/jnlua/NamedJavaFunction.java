// Stand-in for JNLua as the Corona runtime ships it, which no registry serves.
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
