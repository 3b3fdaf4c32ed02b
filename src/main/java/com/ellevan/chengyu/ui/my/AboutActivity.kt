/*
 * Screen that shows the app's version and name on the about layout and closes itself when the back
 * image is tapped.
 */
package com.ellevan.chengyu.ui.my

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.ellevan.chengyu.R
import com.ellevan.chengyu.market.DensityUtils
import com.ellevan.chengyu.ui.BaseActivity

class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        findViewById<ImageView>(R.id.back_img).setOnClickListener { finish() }
        val version = findViewById<TextView>(R.id.vnTxt)
        // The version name is prefixed with v and a space, so a version name of 1.2 displays as v
        // 1.2.
        version.text = "v " + DensityUtils.getVersionName(this)

        val name=findViewById<TextView>(R.id.nameTxt)
        name.text=getString(R.string.app_name)
    }


}
