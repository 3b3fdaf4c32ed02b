/*
 * Offers a coupon in a dialog and logs a show event when the dialog is created. One listener class
 * serves two views, told apart by an index constant. The get-coupon button logs a click, closes
 * the dialog, opens CouponHelpActivity and then calls the optional callback. The close image only
 * dismisses and never calls back.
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
import android.widget.ImageView
import com.dotools.umlibrary.UMPostUtils
import com.ellevan.chengyu.R
import com.ellevan.chengyu.ui.my.CouponHelpActivity

class ExitCouponDialog(
    context: Context,
    val callback: CouponCallback?
) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_exit_coupon)
        setCanceledOnTouchOutside(false)
        // Because this is logged in onCreate, it fires once per dialog instance, on its first
        // show, not on each later show.
        UMPostUtils.onEvent(context, "purchase_all_exit_pop_show")
        findViewById<Button>(R.id.btn_getcoupon).setOnClickListener(CouponClickListener(CouponClickListener.GOTO_GET, this))
        findViewById<ImageView>(R.id.close_img).setOnClickListener(CouponClickListener(CouponClickListener.CANCEL, this))
    }

    interface CouponCallback {
        fun onOk()
    }

    /**
     * The index picks the behaviour. A value other than GOTO_GET or CANCEL makes the click do
     * nothing.
     */
    internal class CouponClickListener(
        private val index: Int,
        private val dialog: ExitCouponDialog
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            when (index) {
                GOTO_GET -> {
                    UMPostUtils.onEvent(dialog.context, "purchase_all_exit_pop_click")
                    dialog.dismiss()
                    // The activity starts after dismiss and before the callback, so onOk runs once
                    // the launch has been requested.
                    dialog.context.startActivity(Intent(dialog.context, CouponHelpActivity::class.java))
                    dialog.callback?.onOk()
                }

                CANCEL -> dialog.dismiss()
            }
        }

        companion object {
            const val GOTO_GET = 0
            const val CANCEL = 1
        }
    }
}
