package com.zenneza.zenneza;

import java.util.TimerTask;

/**
 * Ends the time in which a second back press exits
 */
final class ResetFlagTask extends TimerTask {

    private MainActivity activity;
    ResetFlagTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity.exitPressed = false;
    }
}
