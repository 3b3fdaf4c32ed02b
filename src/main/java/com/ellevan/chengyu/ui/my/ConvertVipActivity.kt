/*
 * Trims the typed code and, if anything is left, asks AccountManager to redeem it. On success, the
 * reply's userValidityTime is copied into the shared App.sUserInfoEntity, and then VipCodeDialog
 * opens; its listener closes the screen. Errors become toasts. While App.needAutoVipCheck is set,
 * each resume schedules VipAutoCheckTask for 500 ms later.
 */
package com.ellevan.chengyu.ui.my

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.ellevan.chengyu.App
import com.ellevan.chengyu.R
import com.ellevan.chengyu.bean.UserInfoEntity
import com.ellevan.chengyu.dialog.VipCodeDialog
import com.ellevan.chengyu.manager.AccountManager
import com.ellevan.chengyu.ui.BaseActivity

/**
 * Redeems a VIP code typed by hand.
 */
class ConvertVipActivity : BaseActivity() {
    val gson = Gson()
    /**
     * The handler is created while the activity is built on the main thread, so the task posted in
     * onResume runs on that thread.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_convert_vip)

        findViewById<ImageView>(R.id.back_img).setOnClickListener { finish() }
        findViewById<TextView>(R.id.help_txt).setOnClickListener {
            startActivity(Intent(this, VipHelpActivity::class.java))
        }
        findViewById<Button>(R.id.convert_btn).setOnClickListener {
            val code = findViewById<EditText>(R.id.code_edit).text.toString().trim()
            // An empty field does nothing.
            if (code.isNotEmpty()) {
                AccountManager.getInstance().convertVipCode(this, code, object : AccountManager.QueryCodeCallback {
                    override fun querySuccess(json: String) {
                        // Only data.userValidityTime is taken from the reply; the rest of the
                        // global user info keeps its values.
                        val entity = gson.fromJson(json, UserInfoEntity::class.java)
                        App.sUserInfoEntity.data.userValidityTime = entity.data.userValidityTime
                        // The field update above runs on whatever thread the callback uses; only
                        // the dialog is moved onto the UI thread.
                        runOnUiThread {
                            VipCodeDialog(this@ConvertVipActivity, ConvertVipCodeListener(this@ConvertVipActivity)).show()
                        }
                    }

                    override fun queryError(msg: String, code: Int) {
                        // 502 shows code_useless; other statuses show the server's message.
                        runOnUiThread {
                            if (code == 502) {
                                Toast.makeText(this@ConvertVipActivity, R.string.code_useless, Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(this@ConvertVipActivity, msg, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                })
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (App.needAutoVipCheck) {
            // The task is posted on every resume while the flag is set, so returning from
            // VipHelpActivity schedules it again.
            handler.postDelayed(VipAutoCheckTask(this), 500L)
        }
    }
}
