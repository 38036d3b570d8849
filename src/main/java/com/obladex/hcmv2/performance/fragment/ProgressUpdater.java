/*
 * Runs on the handler's thread and sets the animator's bar to progressValue as read when it runs,
 * not when it was posted.
 */
package com.obladex.hcmv2.performance.fragment;

class ProgressUpdater implements Runnable {
    final ProgressAnimator animator;

    ProgressUpdater(ProgressAnimator a) {
        this.animator = a;
    }

    public void run() {
        animator.bar.setProgress(animator.fragment.progressValue);
    }
}
