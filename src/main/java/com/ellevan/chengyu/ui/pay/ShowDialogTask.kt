/*
 * Shows a NoAlertDialog on the given BuyActivity when run.
 */
package com.ellevan.chengyu.ui.pay

import com.ellevan.chengyu.dialog.NoAlertDialog

internal class ShowDialogTask(private val activity: BuyActivity) : Runnable {
    override fun run() {
        NoAlertDialog(activity).show()
    }
}
