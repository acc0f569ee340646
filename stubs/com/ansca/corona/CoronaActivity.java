// Stand-in for the Corona (Solar2D) runtime, a game engine that can't be had here: the activity
// makes the runtime and routes permission results to the handlers registered for them.
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;
import com.ansca.corona.permissions.PermissionsSettings;

import java.util.HashMap;
import java.util.Map;

public class CoronaActivity extends Activity {
    public interface OnRequestPermissionsResultHandler {
        void onHandleRequestPermissionsResult(CoronaActivity activity, int requestCode, String[] permissions, int[] grantResults);
    }

    private CoronaRuntime runtime;
    private final Map<Integer, OnRequestPermissionsResultHandler> handlers = new HashMap<>();
    private final Map<OnRequestPermissionsResultHandler, PermissionsSettings> settings = new HashMap<>();
    private int lastRequestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The runtime made here only holds an empty Lua state; the real CoronaActivity starts the
        // Corona runtime, which loads and runs the app's Lua code.
        runtime = new CoronaRuntime();
        CoronaEnvironment.activity = this;
    }

    public CoronaRuntimeTaskDispatcher getRuntimeTaskDispatcher() {
        return new CoronaRuntimeTaskDispatcher(runtime);
    }

    /** Returns the request code under which the handler receives its result. */
    public int registerRequestPermissionsResultHandler(OnRequestPermissionsResultHandler handler, PermissionsSettings permissionsSettings) {
        handlers.put(++lastRequestCode, handler);
        settings.put(handler, permissionsSettings);
        return lastRequestCode;
    }

    /** Returns the handler's settings, or null if it was not registered. */
    public PermissionsSettings unregisterRequestPermissionsResultHandler(OnRequestPermissionsResultHandler handler) {
        handlers.values().remove(handler);
        return settings.remove(handler);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        OnRequestPermissionsResultHandler handler = handlers.get(requestCode);
        if (handler != null) {
            handler.onHandleRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }
}
