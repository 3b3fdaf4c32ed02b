/*
 * Shows a notice with two choices, and both close it. The "know" button only dismisses. The
 * "no_alert" view first stores true under the preference key "alloned_nobuy_noalert" and then
 * dismisses; nothing in this file reads that key.
 */
package com.ellevan.chengyu.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ellevan.chengyu.R
import com.ellevan.chengyu.market.AppPrefs

class NoAlertDialog(context: Context) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_noalert)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.btn_know).setOnClickListener(NoAlertClickListener(NoAlertClickListener.GOTO_KNOW, this))
        findViewById<TextView>(R.id.no_alert).setOnClickListener(NoAlertClickListener(NoAlertClickListener.GOTO_CANCLE, this))
    }

    /**
     * One listener class serves both views. The index fixed at construction picks the branch, and
     * an index that matches neither constant leaves the click with no effect.
     */
    internal class NoAlertClickListener(
        private val index: Int,
        private val dialog: NoAlertDialog
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            when (index) {
                GOTO_KNOW -> dialog.dismiss()
                GOTO_CANCLE -> {
                    AppPrefs.putBoolean("alloned_nobuy_noalert", true)
                    dialog.dismiss()
                }
            }
        }

        companion object {
            const val GOTO_KNOW = 0
            const val GOTO_CANCLE = 1
        }
    }
}
