/*
 * Asks the user to pay through a dialog that closes only through its own controls. The pay button
 * dismisses the dialog and then calls the callback's onOk. The close image just dismisses and
 * calls nothing.
 */
package com.ellevan.chengyu.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.ellevan.chengyu.R

class PayPromptDialog(
    context: Context,
    callback: PayCallback
) : Dialog(context) {
    /**
     * The constructor takes a non-null callback, but this property is nullable, so the listener
     * reaches it with a safe call.
     */
    val callback: PayCallback? = callback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A transparent window, so only the layout's own background shows around the prompt.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_pay_prompt)
        setCanceledOnTouchOutside(false)
        findViewById<Button>(R.id.btn_pay).setOnClickListener(PayClickListener(PayClickListener.GOTO_BUY, this))
        findViewById<ImageView>(R.id.img_close).setOnClickListener(PayClickListener(PayClickListener.CANCEL, this))
    }

    interface PayCallback {
        fun onOk()
    }

    /**
     * Each instance holds its dialog and a fixed index, GOTO_BUY or CANCEL, chosen when onCreate
     * wires up the views. Any other index would make clicks do nothing.
     */
    internal class PayClickListener(
        private val index: Int,
        private val dialog: PayPromptDialog
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            when (index) {
                GOTO_BUY -> {
                    dialog.dismiss()
                    dialog.callback?.onOk()
                }

                CANCEL -> dialog.dismiss()
            }
        }

        companion object {
            const val GOTO_BUY = 0
            const val CANCEL = 1
        }
    }
}
