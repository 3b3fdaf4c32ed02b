/*
 * Receives the user's answer to the first-launch privacy dialog shown by SplashActivity. On
 * agreement it records the choice, starts analytics, reports the grant and hands control back to
 * the activity's permission request.
 */
package com.ellevan.chengyu.ui;

import com.dotools.privacy.PrivacyDialog;
import com.dotools.umlibrary.UMPostUtils;
import com.ellevan.chengyu.market.AppPrefs;

import common.utils.log.AppLog;

class PrivacyPolicyListener implements PrivacyDialog.Listener {
    final SplashActivity activity;

    PrivacyPolicyListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDisagree() {
        // Only the refusal is reported here. Unlike onAgree, this neither requests permissions nor
        // reaches proceedWhenReady.
        UMPostUtils.INSTANCE.submitPolicyGrant(activity, false);
    }

    @Override
    public void onAgree() {
        AppPrefs.INSTANCE.putBoolean("isFirstAgreement", false);
        AppLog.log("APPLICATION 初始化第三方SDK");
        UMPostUtils.INSTANCE.init(activity);
        UMPostUtils.INSTANCE.submitPolicyGrant(activity, true);
        activity.requestPermissions();
    }
}
