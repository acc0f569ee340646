// Stand-in for the Corona (Solar2D) runtime, a game engine that can't be had here.
package com.ansca.corona;

import android.content.Context;

public final class CoronaEnvironment {
    /** Set by CoronaActivity.onCreate. */
    static CoronaActivity activity;

    public static CoronaActivity getCoronaActivity() {
        return activity;
    }

    public static Context getApplicationContext() {
        return activity.getApplicationContext();
    }
}
