/*
 * Forwards splash ad events to SplashActivity.navigateToMain, whose canJump gate decides when
 * MainActivity starts.
 */
package com.ellevan.chengyu.ui;

import com.ido.news.splashlibrary.callback.SplashAdCallback;

class SplashAdListener implements SplashAdCallback {
    final SplashActivity activity;

    SplashAdListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFail() {
        // Only a failure sets canJump first, so the jump happens at once even while the activity
        // is paused.
        activity.canJump = true;
        activity.navigateToMain();
    }

    @Override
    public void onClick() {
        activity.navigateToMain();
    }

    @Override
    public void onSkip() {
        activity.navigateToMain();
    }

    @Override
    public void onSuccess() {
        activity.navigateToMain();
    }
}
