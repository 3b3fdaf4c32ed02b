/*
 * Passes each intent, including one delivered to an existing instance, to the WeChat API, whose
 * onResp reports the payment outcome. Only replies of the pay type are acted on.
 */
package com.ellevan.chengyu.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.ellevan.chengyu.ui.main.MainActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Receives WeChat's pay reply. A success returns to MainActivity with "isBuyOk"; a failure or
 * cancel shows a message. It closes either way.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        api?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp) {
        // Replies of any other type skip the when block and go straight to finish.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    // Reaches the running singleTask MainActivity through onNewIntent.
                    val intent = Intent(this, MainActivity::class.java)
                    // CLEAR_TOP removes activities stacked above an existing MainActivity, and
                    // SINGLE_TOP delivers the intent to that instance instead of creating a new
                    // one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    intent.putExtra("isBuyOk", true)
                    startActivity(intent)
                }
                // Cancel and every other error code only show a toast; nothing is sent to
                // MainActivity on these paths.
                BaseResp.ErrCode.ERR_USER_CANCEL -> Toast.makeText(this, "已取消支付", Toast.LENGTH_SHORT).show()
                else -> Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
            }
        }
        // finish runs on every path, so this screen never stays on the back stack.
        finish()
    }
}
