/*
 * Turns off StatsAgent debug mode once, when the application process starts.
 */
package com.zenneza.zenneza;

import android.app.Application;

import com.stats.agent.StatsAgent;

public class MyApplication
        extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        StatsAgent.setDebugMode(false);
    }
}
