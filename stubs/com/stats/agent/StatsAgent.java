/*
 * Plain stand-in for the com.stats.agent analytics service, which is not rebuilt here: it reports
 * nothing, and in debug mode logs each call.
 */
package com.stats.agent;

import android.content.Context;
import android.util.Log;

public final class StatsAgent {

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void onResume(Context context) {
        log("onResume " + context);
    }

    public static void onPause(Context context) {
        log("onPause " + context);
    }

    public static void onPageStart(String page) {
        log("onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        log("onPageEnd " + page);
    }

    private static void log(String event) {
        if (debugMode) {
            Log.d("StatsAgent", event);
        }
    }
}
