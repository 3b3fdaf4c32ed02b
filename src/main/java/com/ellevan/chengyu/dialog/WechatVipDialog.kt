/*
 * Shows a WeChat VIP dialog whose action button logs a page-specific analytics event and opens
 * VipHelpActivity, and whose close image only dismisses. The page string passed in decides which
 * event name is logged.
 */
package com.ellevan.chengyu.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.dotools.umlibrary.UMPostUtils
import com.ellevan.chengyu.R
import com.ellevan.chengyu.ui.my.VipHelpActivity

class WechatVipDialog(context: Context, private val page: String) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        setContentView(R.layout.wechat_vip_dialog_layout)
        setCanceledOnTouchOutside(false)


        findViewById<Button>(R.id.btn_add).setOnClickListener(WechatVipClickListener(0, this))
        findViewById<ImageView>(R.id.close_img).setOnClickListener(WechatVipClickListener(1, this))
    }

    class WechatVipClickListener(val index: Int, val dialogs: WechatVipDialog) : View.OnClickListener {
        override fun onClick(v: View) {
            when(index){
                0 ->{
                    // "player" and "home" each map to their own event. Any other page logs nothing
                    // but still opens the help screen.
                    when(dialogs.page){
                        "player"->{UMPostUtils.onEvent(dialogs.context, "free_video_vip_pop_wechat_click")}
                        "home"->{UMPostUtils.onEvent(dialogs.context, "fp_vip_pop_wechat_click")}
                    }

                    // The activity is started from the dialog's context before dismissing.
                    dialogs.context.startActivity(Intent(dialogs.context, VipHelpActivity::class.java))
                    dialogs.dismiss()
                }
                1->{dialogs.dismiss()}
            }
        }
    }
}
