/*
 * Shows a VIP duration dialog with a primary button and an OK link. The primary button dismisses,
 * logs an event, sends a local broadcast with the action "ACIONT_JUMP_MY" and then calls the
 * callback. The OK link only dismisses.
 */
package com.ellevan.chengyu.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dotools.umlibrary.UMPostUtils
import com.ellevan.chengyu.R

class VipTimeDialog(context: Context, callback: VipTimeOkCallback) : Dialog(context) {
    /**
     * The constructor requires a callback, but the field is nullable, so it can be cleared later.
     * The click handler uses a safe call for that case.
     */
    var callback: VipTimeOkCallback? = callback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        setContentView(R.layout.show_viptime_dialog_layout)
        setCanceledOnTouchOutside(false)

        findViewById<Button>(R.id.btn_viptime).setOnClickListener(VipTimeClickListener(0, this))
        findViewById<TextView>(R.id.ok_btn).setOnClickListener(VipTimeClickListener(1, this))
    }

    interface VipTimeOkCallback {
        fun onOk()
    }

    /**
     * Any index other than 0 and 1 does nothing.
     */
    class VipTimeClickListener(val index: Int, val dialogs: VipTimeDialog) : View.OnClickListener {
        override fun onClick(v: View) {
            when(index){
                0 ->{
                    dialogs.dismiss()
                    UMPostUtils.onEvent(dialogs.context, "vip_exchange_succeed_duration_click")
                    val intent = Intent("ACIONT_JUMP_MY")
                    // LocalBroadcastManager delivers only to receivers registered with it in this
                    // process for that exact action string.
                    LocalBroadcastManager.getInstance(dialogs.context).sendBroadcast(intent)
                    // Runs after the broadcast is sent, so the callback's work follows the
                    // broadcast.
                    dialogs.callback?.onOk()
                }
                1 ->{dialogs.dismiss()}
            }
        }
    }
}
