/*
 * Sign-in screen that offers WeChat login, skipping to the main screen, or phone login. onCreate
 * builds a LoginPresenter with this screen as its LoginView and registers WeChat before the
 * buttons are wired, so a tap on the WeChat row reaches a ready presenter. The presenter reports
 * back through LoginError and LoginSuccess, which both hand their work to runOnUiThread so they
 * can be called from any thread. A companion reference lets other code reach the live screen.
 */
package com.ellevan.chengyu.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.dotools.umlibrary.UMPostUtils
import com.ellevan.chengyu.R
import com.ellevan.chengyu.banner.LoginPresenter
import com.ellevan.chengyu.login.view.LoginView
import com.ellevan.chengyu.manager.AccountManager
import com.ellevan.chengyu.ui.Setting.MakeUserInfoActivity
import com.ellevan.chengyu.ui.main.MainActivity

class LoginWXActivity: BaseActivity(), LoginView{
    private var presenter:LoginPresenter? = null
    companion object{
        private var instance : LoginWXActivity? = null
        fun getInstance():LoginWXActivity?{
            return instance
        }
    }
    /**
     * Back does not simply close: it opens MainActivity and then finishes.
     */
    override fun onBackPressed() {
        goToMain()
    }
    override fun LoginError(msg:String) {
        // An empty message falls back to a default WeChat-failure text.
        runOnUiThread { Toast.makeText(this, msg.ifEmpty { "微信登录失败" }, Toast.LENGTH_SHORT).show() }
    }

    /** A new account goes on to MakeUserInfoActivity, which routes by from; the screen closes either way. */
    override fun LoginSuccess(from:String, funName:String) {
        runOnUiThread {
            // A null account counts as not new, so the screen just closes.
            if (AccountManager.getInstance().account?.isNewUser() == true) {
                startActivity(Intent(this, MakeUserInfoActivity::class.java).putExtra("from", from))
            }
            finish()
        }
    }

    /**
     * Type 0 is WeChat login, 1 skip, 2 phone login; any other value does nothing.
     */
    class LoginWXClickListener(val type:Int, val activity:LoginWXActivity):View.OnClickListener{
        override fun onClick(v: View?) {
            when(type){
                0->{
                    activity.presenter?.loginWithWechat()
                    UMPostUtils.onEvent(activity, "sign_up_wechat_click")

                }
                1->{
                    activity.goToMain()
                    UMPostUtils.onEvent(activity, "sign_up_skip_click")

                }
                2->{
                    UMPostUtils.onEvent(activity, "sign_up_phone_click")
                    var intent = Intent(activity, LoginPhoneActivity::class.java)
                    activity.startActivity(intent)
                    // Finishing here means Back from the phone screen does not return to this one.
                    activity.finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_wx)
        presenter = LoginPresenter(this, this)
        presenter?.registerWechat()
        // getInstance returns the most recently created screen until it is destroyed, else null.
        instance = this
        findViewById<LinearLayout>(R.id.login_wx_layout).setOnClickListener(
                LoginWXClickListener(0,this))
        findViewById<TextView>(R.id.skip_txt).setOnClickListener(
                LoginWXClickListener(1,this))
        findViewById<TextView>(R.id.phone_txt).setOnClickListener(
                LoginWXClickListener(2,this))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check keeps an older screen's destruction from clearing a newer screen's
        // reference.
        if (instance === this) instance = null
    }

    fun goToMain(){
        var intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }


}
