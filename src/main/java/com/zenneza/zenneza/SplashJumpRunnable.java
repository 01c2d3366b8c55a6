/*
 * Runnable that only calls SplashActivity.jumpMainActivity, so the move from the splash screen to
 * the main screen can be posted or scheduled.
 */
package com.zenneza.zenneza;

final class SplashJumpRunnable implements Runnable {
    private SplashActivity activity;
    SplashJumpRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.jumpMainActivity();
    }
}
