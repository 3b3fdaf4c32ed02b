/*
 * Shows a fixed coupon help layout; its only behaviour is the back image, which closes the screen.
 */
package com.ellevan.chengyu.ui.my

import android.os.Bundle
import android.widget.ImageView
import com.ellevan.chengyu.R
import com.ellevan.chengyu.ui.BaseActivity

/**
 * Tells how to get a coupon.
 */
class CouponHelpActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_help)
        findViewById<ImageView>(R.id.back_img).setOnClickListener { finish() }
    }
}
