/*
 * Shows a dialog offering one action button and one close link; tapping outside does not dismiss
 * it. Both views share ClipDialogClickListener, which picks its behaviour from the index it was
 * built with. Index 0 dismisses and then calls the optional callback. Index 1 clears the clip
 * value through AccountManager before dismissing.
 */
package com.ellevan.chengyu.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ellevan.chengyu.R
import com.ellevan.chengyu.manager.AccountManager

class ClipExchangeDialog(context: Context, var callback: ClipOkCallback?) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A transparent window background leaves only the layout's own drawing visible, with no
        // default dialog frame.
        window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        setContentView(R.layout.show_clip_dialog_layout)
        setCanceledOnTouchOutside(false)

        findViewById<Button>(R.id.btn_add).setOnClickListener(ClipDialogClickListener(0, this))
        findViewById<TextView>(R.id.close_txt).setOnClickListener(ClipDialogClickListener(1, this))
    }

    /**
     * Holds the dialog explicitly so one nested class can serve both views. An index other than 0
     * or 1 does nothing.
     */
    class ClipDialogClickListener(val index: Int, val dialogs: ClipExchangeDialog) : View.OnClickListener {
        override fun onClick(v: View) {
            when(index){
                0 ->{
                    dialogs.dismiss()
                    // The safe call means a null callback only dismisses. Because the callback
                    // field is a mutable var, it is read at click time.
                    dialogs.callback?.onOk()
                }
                1 ->{
                    AccountManager.instance.clearClipValue(dialogs.context)
                    dialogs.dismiss()
                }
            }
        }
    }

    interface ClipOkCallback {
        fun onOk()
    }
}
