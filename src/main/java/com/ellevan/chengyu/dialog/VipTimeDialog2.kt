/*
 * Shows a dialog with a button and a text link, both handled by VipTimeClickListener and chosen by
 * action code. The button dismisses, logs code_exchanged_duration_click through UMPostUtils, sends
 * the local broadcast "ACIONT_JUMP_MY", then calls OnOkListener.onOk. The link clears
 * AccountManager's clip value and dismisses.
 */
package com.ellevan.chengyu.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dotools.umlibrary.UMPostUtils
import com.ellevan.chengyu.R
import com.ellevan.chengyu.manager.AccountManager

class VipTimeDialog2(context: Context, val listener: OnOkListener?) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(2131427401)
        setCanceledOnTouchOutside(false)

        val btnViptime = findViewById<Button>(R.id.btn_viptime)
        btnViptime.setOnClickListener(VipTimeClickListener(0, this))

        val okTxt = findViewById<TextView>(R.id.ok_txt)
        okTxt.setOnClickListener(VipTimeClickListener(1, this))
    }

    class VipTimeClickListener(private val action: Int, private val dialog: VipTimeDialog2) : View.OnClickListener {
        override fun onClick(view: View) {
            when (action) {
                0 -> {
                    // Dismissing first means the event, broadcast and onOk all run after the
                    // dialog is closed.
                    dialog.dismiss()
                    UMPostUtils.onEvent(dialog.context, "code_exchanged_duration_click")
                    val mIntent = Intent("ACIONT_JUMP_MY")
                    // Only receivers registered in this process with exactly this action string
                    // get it, so the string must match their filter.
                    LocalBroadcastManager.getInstance(dialog.context).sendBroadcast(mIntent)
                    // A null listener is allowed; the event and broadcast still happen.
                    dialog.listener?.onOk()
                }
                1 -> {
                    AccountManager.instance.clearClipValue(dialog.context)
                    dialog.dismiss()
                }
                else -> throw NullPointerException()
            }
        }
    }

    interface OnOkListener {
        public fun onOk()
    }
}
