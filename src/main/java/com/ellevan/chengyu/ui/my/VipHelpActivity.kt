/*
 * Shows the VIP help layout with a back button. While App.needAutoVipCheck is set, every resume
 * posts VipHelpAutoCheckTask to run 500 ms later on the main-thread handler.
 */
package com.ellevan.chengyu.ui.my

import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import com.ellevan.chengyu.App
import com.ellevan.chengyu.R
import com.ellevan.chengyu.ui.BaseActivity

/**
 * Tells how to get VIP.
 */
class VipHelpActivity : BaseActivity() {
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_help)
        findViewById<ImageView>(R.id.back_img).setOnClickListener { finish() }
    }

    override fun onResume() {
        super.onResume()
        if (App.needAutoVipCheck) {
            handler.postDelayed(VipHelpAutoCheckTask(this), 500L)
        }
    }
}
