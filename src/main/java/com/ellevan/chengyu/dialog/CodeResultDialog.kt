/*
 * Shows the result of a code check in a dialog that a touch outside cannot close. The status picks
 * the background image, the message and the analytics event, and the label appears in both the
 * title and the message. The OK button closes the dialog and then tells the optional callback.
 */
package com.ellevan.chengyu.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dotools.umlibrary.UMPostUtils
import com.ellevan.chengyu.R

class CodeResultDialog(
    context: Context,
    private val status: Int,
    private val label: String,
    val callback: CodeResultCallback?
) :
    Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_code_result)
        setCanceledOnTouchOutside(false)
        val msgTitle = findViewById<TextView>(R.id.msg_title)
        msgTitle.text = "已检测到$label"
        // Only 2401, 2402 and 2404 set the image and message. Any other status keeps the layout's
        // defaults for bg and msg_txt and logs no event, though the title is still filled in.
        when (status) {
            2401 -> {
                findViewById<ImageView>(R.id.bg).setImageResource(2131165426)
                val msgTxt = findViewById<TextView>(R.id.msg_txt)
                msgTxt.text = "${label}已过期"
                UMPostUtils.onEvent(context, "code_time_out")
            }

            2402 -> {
                findViewById<ImageView>(R.id.bg).setImageResource(2131165424)
                val msgTxt = findViewById<TextView>(R.id.msg_txt)
                msgTxt.text = "${label}已被兑换"
                UMPostUtils.onEvent(context, "code_exchanged")
            }

            2404 -> {
                findViewById<ImageView>(R.id.bg).setImageResource(2131165425)
                val msgTxt = findViewById<TextView>(R.id.msg_txt)
                msgTxt.text = "${label}不存在"
                UMPostUtils.onEvent(context, "code_no_exist")
            }
        }
        // The dialog is dismissed before onOk, so the callback runs with this dialog already
        // closing. With a null callback the click only closes it.
        findViewById<TextView>(R.id.ok_txt).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
                callback?.onOk()
            }
        })
    }

    interface CodeResultCallback {
        fun onOk()
    }
}
