// Stand-in for the Corona (Solar2D) runtime, a game engine that can't be had here: it runs each
// task at once on the calling thread instead of queueing it for the runtime's thread.
package com.ansca.corona;

public class CoronaRuntimeTaskDispatcher {
    private final CoronaRuntime runtime;

    public CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
        this.runtime = runtime;
    }

    public void send(CoronaRuntimeTask task) {
        task.executeUsing(runtime);
    }
}
