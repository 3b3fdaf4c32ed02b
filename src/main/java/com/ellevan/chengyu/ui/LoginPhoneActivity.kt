/*
 * Reads the phone and captcha fields, checks them on the device, and hands them to AccountManager.
 * One button asks for a captcha and the other logs in. Both buttons check the phone through
 * readPhone first and send nothing when it returns null. The login reply is parsed into a
 * ResponseData of PermissionUserEntitiy; a new user goes on with the phone and App.sLoginFrom, and
 * the screen closes on every successful login. Server errors go through showToast, which moves the
 * toast onto the UI thread.
 */
package com.ellevan.chengyu.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.ellevan.chengyu.App
import com.ellevan.chengyu.R
import com.ellevan.chengyu.db.entity.PermissionUserEntitiy
import com.ellevan.chengyu.db.entity.ResponseData
import com.ellevan.chengyu.manager.AccountManager
import com.ellevan.chengyu.manager.PermissionUserTypeToken
import com.ellevan.chengyu.ui.Setting.MakeUserInfoActivity

/**
 * Phone sign-in: asks the server for a captcha and logs in with it. A new account goes on to
 * MakeUserInfoActivity; a returning one goes back to the screen beneath.
 */
class LoginPhoneActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_phone)
        findViewById<Button>(R.id.get_code_btn).setOnClickListener {
            // The elvis return leaves the click handler at once when the phone is invalid, because
            // readPhone has already shown its toast.
            val phone = readPhone() ?: return@setOnClickListener
            AccountManager.getInstance().sendCaptcha(phone, object : AccountManager.QueryCallback {
                override fun querySuccess(json: String) {
                    showToast("验证码已发送")
                }

                override fun queryError(msg: String) {
                    showToast(msg)
                }
            })
        }
        findViewById<Button>(R.id.login_btn).setOnClickListener {
            val phone = readPhone() ?: return@setOnClickListener
            val code = findViewById<EditText>(R.id.edit_code).text.toString()
            // An empty code stops here before any request is made; the content of a non-empty code
            // is not checked on the device.
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            AccountManager.getInstance().loginByPhone(this, phone, code, object : AccountManager.QueryCallback {
                override fun querySuccess(json: String) {
                    // The manager's own Gson and type token turn the generic data field into
                    // PermissionUserEntitiy; a null data makes the ?. == true test false, so the
                    // user is treated as returning.
                    val data: ResponseData<PermissionUserEntitiy?> =
                            AccountManager.getInstance().mGson.fromJson(json, PermissionUserTypeToken().type)
                    runOnUiThread {
                        if (data.data?.isNewUser() == true) {
                            val intent = Intent(this@LoginPhoneActivity, MakeUserInfoActivity::class.java)
                            intent.putExtra("phone", phone)
                            intent.putExtra("from", App.sLoginFrom)
                            startActivity(intent)
                        }
                        // finish runs after startActivity on both branches, so a new user lands on
                        // MakeUserInfoActivity and a returning user drops back to the screen
                        // beneath.
                        finish()
                    }
                }

                override fun queryError(msg: String) {
                    showToast(msg)
                }
            })
        }
    }

    /** The phone field's text when it is 11 digits starting with 1; otherwise a toast and null. */
    private fun readPhone(): String? {
        val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
        // matches tests the whole string, so "13800138000" passes (1 plus ten digits), while
        // "12345", a number with spaces or one with a +86 prefix fails.
        if (!phone.matches(Regex("1\\d{10}"))) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
            return null
        }
        return phone
    }

    private fun showToast(msg: String) {
        // runOnUiThread runs the block at once on the UI thread and posts it otherwise, so the
        // callbacks above can call this from any thread.
        runOnUiThread { Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() }
    }
}
