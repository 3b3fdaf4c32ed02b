/*
 * Shows a login prompt with two tappable texts, each wired to its own LoginPromptClickListener
 * whose action code picks what happens. Action 0 opens LoginPhoneActivity with origin "home",
 * dismisses the dialog and, through the listener, tells the code-check owner to close. Action 1
 * clears the clip value held by AccountManager and dismisses.
 */
package com.ellevan.chengyu.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ellevan.chengyu.App
import com.ellevan.chengyu.R
import com.ellevan.chengyu.dialog.CodeCheckDialog.ShowLoginDialogListener.ShowLoginDialogCallback
import com.ellevan.chengyu.manager.AccountManager
import com.ellevan.chengyu.ui.LoginPhoneActivity

class LoginPromptDialog(context: Context, val listener: LoginPromptListener?) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Replaces the default dialog window background so only the inflated layout is drawn.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(2131427398)
        // Only outside touches are blocked; the back key can still cancel, which skips both click
        // actions.
        setCanceledOnTouchOutside(false)

        val loginConvertBtn = findViewById<TextView>(R.id.login_convert_btn)
        loginConvertBtn.setOnClickListener(LoginPromptClickListener(0, this))

        val abandonTxt = findViewById<TextView>(R.id.abandon_txt)
        abandonTxt.setOnClickListener(LoginPromptClickListener(1, this))
    }

    fun clearClipboard() {
        AccountManager.getInstance().clearClipValue(context)
    }

    class LoginPromptClickListener(
        private val action: Int,
        private val dialog: LoginPromptDialog
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            when (action) {
                0 -> {
                    val intent = Intent(dialog.context, LoginPhoneActivity::class.java)
                    // The extra and App.sLoginFrom carry the same origin value. Change them
                    // together.
                    intent.putExtra("from", "home")
                    App.sLoginFrom = "home"
                    dialog.context.startActivity(intent)
                    dialog.dismiss()
                    // The listener is cast to ShowLoginDialogCallback, so any non-null listener
                    // must be one; a null listener skips this notification.
                    dialog.listener?.let { (it as ShowLoginDialogCallback).parent.owner.onCodeCheckClosed() }
                }
                1 -> {
                    // Giving up also discards the clipboard value AccountManager holds, so it is
                    // not offered again.
                    dialog.clearClipboard()
                    dialog.dismiss()
                }
                else -> throw NullPointerException()
            }
        }
    }

    interface LoginPromptListener
}
