/*
 * Runs the launch screen. onCreate builds the splash ad, then either shows the privacy dialog or
 * calls proceedWhenReady directly. After agreement, PrivacyPolicyListener calls
 * requestPermissions, and both permission callbacks call proceedWhenReady, which shows the ad
 * once. Ad events in SplashAdListener call navigateToMain. The canJump flag, cleared by onPause
 * and set by onResume, holds the jump to MainActivity until the activity is in the foreground.
 */
package com.ellevan.chengyu.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import com.ellevan.chengyu.R;

import com.dotools.privacy.PrivacyDialog;
import com.dotools.umlibrary.UMPostUtils;
import com.ido.news.splashlibrary.ad.SplashAd;
import com.ido.news.splashlibrary.ad.SplashAdBuilder;
import com.ellevan.chengyu.market.AppPrefs;
import com.ellevan.chengyu.ui.main.MainActivity;
import com.tools.permissions.library.DOPermissions;

import java.util.List;

public class SplashActivity extends BaseActivity implements DOPermissions.DOPermissionsCallbacks {

    private SplashAd adController;
    private FrameLayout adContainer;
    private String[] permissions = {};
    /**
     * 可以跳转
     */
    boolean canJump = false;
    /**
     * Read from the incoming intent's isResume extra and forwarded unchanged to MainActivity by
     * navigateToMain.
     */
    private boolean fromResume = false;
    /**
     * 广告显示过了，不重复显示
     */
    boolean adShown = false;

    /**
     * adShown keeps the ad to a single show, because both the direct onCreate path and the
     * permission callbacks can call this method. Without an ad controller it sets canJump first,
     * so navigateToMain leaves at once instead of only arming the gate.
     */
    private void proceedWhenReady() {
        if (adController != null) {
            if (!adShown) {
                adController.show();
                adShown = true;
            }
        } else {
            canJump = true;
            navigateToMain();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427376);

        adContainer = findViewById(R.id.container);

        if (getIntent() != null) {
            fromResume = getIntent().getBooleanExtra("isResume", false);
        }

        SplashAdBuilder adBuilder = new SplashAdBuilder(this);
        adBuilder.setContainer(adContainer);
        adBuilder.setPositionId("YOUR_POSITION_ID");
        adBuilder.setAppId("YOUR_APP_ID");
        adBuilder.setCodeId("YOUR_CODE_ID");
        adBuilder.setEnabled(true);
        adBuilder.setBottomLogo(2131165521);
        adBuilder.setCallback(new SplashAdListener(this));
        adController = new SplashAd(adBuilder);
        // The default of true means a fresh install shows the dialog.
        // PrivacyPolicyListener.onAgree stores false, so later launches take the else branch and
        // skip the dialog.
        if (AppPrefs.INSTANCE.getBoolean("isFirstAgreement", true)) {
            PrivacyDialog privacyDialog = new PrivacyDialog(this,
                    "1.\u624b\u673a\u8bbe\u5907\u4fe1\u606f\uff1a\u6211\u4eec\u7684\u4ea7\u54c1\u96c6\u6210\u53cb\u76df+SDK\uff0c\u53cb\u76df+SDK\u9700\u8981\u6536\u96c6\u60a8\u7684\u8bbe\u5907Mac\u5730\u5740\u3001\u552f\u4e00\u8bbe\u5907\u8bc6\u522b\u7801\uff08IMEI/android ID/IDFA/OPENUDID/GUID\u3001SIM \u5361 IMSI \u4fe1\u606f\uff09\u4ee5\u63d0\u4f9b\u7edf\u8ba1\u5206\u6790\u670d\u52a1\uff0c\u5e76\u901a\u8fc7\u5b89\u88c5\u5217\u8868\u4ee5\u53ca\u5730\u7406\u4f4d\u7f6e\u6821\u51c6\u62a5\u8868\u6570\u636e\u51c6\u786e\u6027\uff0c\u63d0\u4f9b\u57fa\u7840\u53cd\u4f5c\u5f0a\u80fd\u529b\u3002\n2.\u5b58\u50a8\u6743\u9650\uff1a\u4fdd\u5b58\u56fe\u7247\u529f\u80fd\u9700\u8981\u5b58\u50a8\u6743\u9650\uff0c\u5982\u4e0d\u5141\u8bb8\u5c06\u5728\u5177\u4f53\u4e1a\u52a1\u4f7f\u7528\u65f6\u8be2\u95ee\u3002\n3.\u7f51\u7edc\u8bbf\u95ee\u6743\u9650\uff1a\u7528\u4e8e\u83b7\u53d6\u5f53\u524d\u7f51\u7edc\u72b6\u6001\u3002\n4.\u83b7\u53d6WiFi\u72b6\u6001\uff1a\u7528\u4e8e\u83b7\u53d6WiFi\u72b6\u6001\u5224\u65ad\u7f51\u7edc\u8d28\u91cf\u3002\n");
            privacyDialog.setListener(new PrivacyPolicyListener(this));
            privacyDialog.show();
        } else {
            this.proceedWhenReady();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK
                || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        UMPostUtils.INSTANCE.onActivityPause(this);
        // Clearing canJump means a navigateToMain call that arrives while paused only sets the
        // flag back to true and does not start MainActivity.
        canJump = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result so DOPermissions can dispatch it to onPermissionsGranted or
        // onPermissionsDenied.
        DOPermissions.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMPostUtils.INSTANCE.onActivityResume(this);
        // Example: an ad event while paused left canJump true, so resuming performs the deferred
        // jump. On the first resume after onCreate, canJump is still false, so nothing happens and
        // it becomes true for the next ad event.
        if (canJump) {
            navigateToMain();
        }
        canJump = true;
    }

    /**
     * Two-step gate: a call while canJump is false only arms it, and a later call or onResume
     * starts MainActivity. finish removes the splash so Back does not return to it.
     */
    final void navigateToMain() {
        if (canJump) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("isResume", fromResume);
            startActivity(intent);
            finish();
        } else {
            canJump = true;
        }
    }

    final void requestPermissions() {
        // Runtime permission checks exist only from API 23 (M), so older versions go straight to
        // proceedWhenReady.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!DOPermissions.getInstance().hasPermissions(this, permissions)) {
                //请求需要一个指定的权限回调，以确定用户点击了授权或拒绝，因为在下面的方法中用户的操作将在这个方法中告知你。
                DOPermissions.getInstance().requestPermissions(this, "运行程序需要权限", 11, permissions);
            } else {
                this.proceedWhenReady();
            }
        } else {
            this.proceedWhenReady();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> ltPers) {
        this.proceedWhenReady();
    }

    /**
     * A denial still proceeds, so showing the ad and navigating do not depend on the permissions
     * being granted.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> ltPers) {
        this.proceedWhenReady();
    }
}
