/*
 * Hands each incoming intent to the WeChat API, which calls onResp with the auth reply. The code
 * from a successful SendAuth reply goes to AccountManager.loginByWechat. The outcome is passed to
 * the running LoginWXActivity, if there is one, with App.sLoginFrom as the source; any other reply
 * is reported as an error. The activity finishes right after starting the request and does not
 * wait for it.
 */
package com.ellevan.chengyu.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.ellevan.chengyu.App
import com.ellevan.chengyu.manager.AccountManager
import com.ellevan.chengyu.ui.LoginWXActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Receives WeChat's auth reply, logs in on the server with its code and tells the login screen.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private var wxApi: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        wxApi?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest intent when the existing activity is
        // reused.
        setIntent(intent)
        wxApi?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            AccountManager.getInstance().loginByWechat(this, resp.code, object : AccountManager.QueryCallback {
                override fun querySuccess(json: String) {
                    LoginWXActivity.getInstance()?.LoginSuccess(App.sLoginFrom, "wechat")
                }

                override fun queryError(msg: String) {
                    LoginWXActivity.getInstance()?.LoginError(msg)
                }
            })
        } else {
            // A null reply or a missing errStr is reported as an empty message.
            LoginWXActivity.getInstance()?.LoginError(resp?.errStr ?: "")
        }
        finish()
    }
}
