package com.ellevan.chengyu.banner

import android.content.Context
import com.ellevan.chengyu.login.view.LoginView
import com.ellevan.chengyu.login.view.Presenter
import com.ellevan.chengyu.market.EmojiUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Drives the WeChat login: registers the app with the WeChat SDK and sends its auth request. The
 * reply arrives at WXEntryActivity.
 */
class LoginPresenter(val context: Context, val view: LoginView) : Presenter {
    private var wxApi: IWXAPI? = null

    fun registerWechat() {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true)
        wxApi?.registerApp("YOUR_WECHAT_APP_ID")
    }

    fun loginWithWechat() {
        if (!EmojiUtils.isWxInstalled(context)) {
            view.LoginError("您还未安装微信客户端")
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_login"
        wxApi?.sendReq(req)
    }
}
