/*
 * Wraps Android's CountDownTimer so that subclasses receive ticks through onTicking and the end
 * through onFinishing. Each instance keeps at most one running timer, because start cancels any
 * earlier timer under the same lock that stop uses.
 */
package com.ralrevan.common;

import android.os.CountDownTimer;

public abstract class CountDownTicker {
    private CountDownTimer countDownTimer;

    protected abstract void onTicking(final long millis);
    protected abstract void onFinishing();

    public synchronized void start(long millisInFuture/*ms*/, long countDownInterval/*ms*/) {
        stop();
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(final long millis) {
                onTicking(millis);
            }

            @Override
            public void onFinish() {
                onFinishing();
            }
        };
        countDownTimer.start();
    }

    public synchronized void stop() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
