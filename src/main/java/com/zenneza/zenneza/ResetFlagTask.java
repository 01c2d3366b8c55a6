/*
 * Runnable whose only effect is clearing MainActivity's static exitPressed flag.
 */
package com.zenneza.zenneza;

/**
 * Ends the time in which a second back press exits
 */
final class ResetFlagTask implements Runnable {

    private MainActivity activity;
    ResetFlagTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity.exitPressed = false;
    }
}
