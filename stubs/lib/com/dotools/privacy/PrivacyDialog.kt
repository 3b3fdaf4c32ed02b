// Stand-in for the maker's privacy consent dialog: shows the text with an agree and a disagree button.
package com.dotools.privacy

import android.app.Activity
import android.app.AlertDialog

class PrivacyDialog(private val activity: Activity, private val text: String) {

    /** Hears which button the user pressed. */
    interface Listener {
        fun onAgree()
        fun onDisagree()
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /** Shows the text (scrollable); either button calls the listener and closes the dialog. */
    fun show() {
        AlertDialog.Builder(activity)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton("同意") { _, _ -> listener?.onAgree() }
                .setNegativeButton("不同意") { _, _ -> listener?.onDisagree() }
                .show()
    }
}
