/*
 * Shows a dialog that either sends the user to WeChat login or swaps itself for a
 * LoginPromptDialog. The action button logs an analytics event, starts LoginWXActivity tagged with
 * the origin "home", dismisses, and then calls the onCodeCheckClosed hook. The close link is
 * handled by an inner listener class. That class builds the prompt dialog with its own inner
 * callback, so each nested level can reach its enclosing instance.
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
import com.dotools.umlibrary.UMPostUtils
import com.ellevan.chengyu.App
import com.ellevan.chengyu.R
import com.ellevan.chengyu.ui.LoginWXActivity

class CodeCheckDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        setContentView(R.layout.code_check_dialog_layout)
        setCanceledOnTouchOutside(false)

        val btn_add = findViewById<Button>(R.id.btn_add)
        // openWechatLogin runs before dismiss, so the dialog's context is used while the dialog is
        // still showing.
        btn_add.setOnClickListener{
            openWechatLogin()
            dismiss()
            onCodeCheckClosed()
        }

        val closeTxt = findViewById<TextView>(R.id.close_txt)
        closeTxt.setOnClickListener(ShowLoginDialogListener())
    }

    fun onCodeCheckClosed(){

    }

    /**
     * The origin "home" is recorded twice: as the "from" extra on the intent and in the static
     * App.sLoginFrom. A reader of either one sees the same value.
     */
    fun openWechatLogin() {
        UMPostUtils.onEvent(context, "code_check_pop_log_in_click")
        val intent = Intent(context, LoginWXActivity::class.java)
        intent.putExtra("from", "home")
        App.sLoginFrom = "home"
        context.startActivity(intent)
    }

    /**
     * Inner, so that context and dismiss resolve to the enclosing dialog.
     */
    inner class ShowLoginDialogListener : View.OnClickListener {
        val owner: CodeCheckDialog get() = this@CodeCheckDialog

        override fun onClick(v: View) {
            // The new prompt is shown before this dialog is dismissed.
            LoginPromptDialog(context, ShowLoginDialogCallback()).show()
            dismiss()
        }

        inner class ShowLoginDialogCallback : LoginPromptDialog.LoginPromptListener {
            /**
             * Exposes the enclosing listener, which in turn exposes the dialog through owner.
             */
            val parent: ShowLoginDialogListener get() = this@ShowLoginDialogListener
        }
    }
}
