/*
 * A background Runnable that counts the fragment's shared progressValue up past targetProgress. It
 * pauses about 20 ms per step and posts a ProgressUpdater after each step, so the bar is changed
 * on the handler's thread and not on this one.
 */
package com.obladex.hcmv2.performance.fragment;

import android.widget.ProgressBar;

class ProgressAnimator implements Runnable {
    final MyPerformanceFragment fragment;
    final int targetProgress;
    final ProgressBar bar;

    ProgressAnimator(MyPerformanceFragment f, int t, ProgressBar b) {
        this.fragment = f;
        this.targetProgress = t;
        this.bar = b;
    }

    public void run() {
        while (fragment.progressValue <= targetProgress) {
            fragment.progressValue++;

            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the thread's interrupt status, which catching the exception clears.
                Thread.currentThread().interrupt();
            }
            fragment.handler.post(new ProgressUpdater(this));
        }
    }
}
