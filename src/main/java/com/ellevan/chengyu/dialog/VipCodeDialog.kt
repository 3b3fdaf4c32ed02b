/*
 * Offers to exchange a VIP code and logs a show event when created. The exchange button dismisses
 * the dialog, logs a click, broadcasts the "ACIONT_JUMP_MY" action through LocalBroadcastManager
 * to receivers in this process, and then hands off to the callback. The other button clears a
 * stored clipboard value through AccountManager before dismissing.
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
import com.ellevan.chengyu.ui.my.ConvertVipCodeListener

class VipCodeDialog(
    context: Context,
    val callback: VipCodeCallback?
) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_vip_code)
        setCanceledOnTouchOutside(false)
        UMPostUtils.onEvent(context, "enter_vipcode-pop_show")
        findViewById<Button>(R.id.btn_viptime).setOnClickListener(
            VipCodeClickListener(
                VipCodeClickListener.GOTO_EXCHANGE,
                this
            )
        )
        findViewById<TextView>(R.id.ok_txt).setOnClickListener(
            VipCodeClickListener(
                VipCodeClickListener.CANCEL,
                this
            )
        )
    }

    /**
     * A marker interface with no methods. The exchange branch expects the instance passed in to
     * also be a ConvertVipCodeListener.
     */
    interface VipCodeCallback

    internal class VipCodeClickListener(
        private val index: Int,
        private val dialog: VipCodeDialog
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            when (index) {
                GOTO_EXCHANGE -> {
                    dialog.dismiss()
                    UMPostUtils.onEvent(dialog.context, "enter_vipcode-pop_duration_click")
                    // The intent carries only its action and no extras, so what happens next is up
                    // to the receivers registered for that action.
                    val intent = Intent("ACIONT_JUMP_MY")
                    LocalBroadcastManager.getInstance(dialog.context).sendBroadcast(intent)
                    val callback = dialog.callback
                    if (callback != null) {
                        (callback as ConvertVipCodeListener).onExchange()
                    }
                }

                CANCEL -> {
                    // The clip value is cleared only on cancel; the exchange path leaves it as it
                    // is.
                    AccountManager.getInstance().clearClipValue(dialog.context)
                    dialog.dismiss()
                }
            }
        }

        companion object {
            const val GOTO_EXCHANGE = 0
            const val CANCEL = 1
        }
    }
}
