/*
 * Screen where the user types a coupon code and redeems it through AccountManager.convertCoupon. A
 * TextWatcher switches the status icon and button background as the code length changes, and
 * ClickHandler routes the clear, help and back taps by id. The throttled convert button sends
 * trimmed codes of six or more characters. On success it sets App.sCouponConverted and offers
 * BuyActivity through PayPromptDialog. onActivityResult and onResume then read the App flags for
 * the exit prompt and the auto-check task.
 */
package com.ellevan.chengyu.ui.my

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.ellevan.chengyu.App
import com.ellevan.chengyu.R
import com.ellevan.chengyu.bean.UserInfoEntity
import com.ellevan.chengyu.dialog.ExitCouponDialog
import com.ellevan.chengyu.dialog.PayPromptDialog
import com.ellevan.chengyu.manager.AccountManager
import com.ellevan.chengyu.ui.BaseActivity
import com.ellevan.chengyu.ui.pay.BuyActivity
import common.utils.log.AppLog

class ConvertCouponActivity : BaseActivity(){
    /**
     * Time in milliseconds of the last accepted convert click; it starts at 0, so the first click
     * always passes.
     */
    private var lastClickTime: Long = 0
    val gson = Gson()
    /**
     * Created with no looper argument, so it posts to the thread that builds the activity; it
     * delays CouponAutoCheckTask.
     */
    private val handler = Handler()

    /**
     * 是否快速点击
     * @return boolean
     */
    fun isFastClick(): Boolean {
        var flag = false
        val curClickTime = System.currentTimeMillis()
        // A click within one second of the last accepted one is rejected and lastClickTime stays
        // unchanged, e.g. clicks at 5000, 5600 and 6100 ms accept the first and third.
        if (curClickTime - lastClickTime < 1000) {
            flag = true
            AppLog.log("不可连点")
        } else {

            lastClickTime = System.currentTimeMillis()
        }
        return flag
    }

    /**
     * 点击处理：0 清空输入，1 打开帮助，2 返回
     */
    class ClickHandler(private val id: Int, private val target: ConvertCouponActivity) :
        View.OnClickListener {

        /**
         * The id is fixed at construction, so one class serves the status icon (0), the help text
         * (1) and the back image (2) wired in onCreate.
         */
        override fun onClick(view: View) {
            // Any id other than 0, 1 or 2 throws NullPointerException.
            when (id) {
                0 -> {
                    val editTxt = target.findViewById<EditText>(R.id.code_edit)
                    // Clearing the text fires the TextWatcher with an empty string, which also
                    // hides the status icon.
                    editTxt.text.clear()
                    target.findViewById<Button>(R.id.convert_btn).setBackgroundResource(R.drawable.bg_btn_style)
                }
                1 -> target.startActivity(Intent(target, CouponHelpActivity::class.java))
                2 -> target.finish()
                else -> throw NullPointerException()
            }
        }
    }

    class ConfirmListener : ExitCouponDialog.CouponCallback {
        override fun onOk() {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_convert_coupon)

        // Initial clear handler; onTextChanged later removes or replaces it depending on the code
        // length.
        findViewById<ImageView>(R.id.img_status).setOnClickListener(ClickHandler(0, this))
        findViewById<TextView>(R.id.help_txt).setOnClickListener(ClickHandler(1, this))
        val editTxt = findViewById<EditText>(R.id.code_edit)
        editTxt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Six or more characters hide the status icon, detach its listener and light the
                // convert button; e.g. ABC shows the paste icon wired to clear the field, while
                // ABCDEF hides it.
                if (s!!.length >= 6) {
                    findViewById<ImageView>(R.id.img_status).visibility = View.GONE
                    findViewById<Button>(R.id.convert_btn).setBackgroundResource(R.drawable.bg_btn_light)
                    findViewById<ImageView>(R.id.img_status).setOnClickListener(null)
                } else if (s.isNotEmpty()) {
                    findViewById<ImageView>(R.id.img_status).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.img_status).setImageResource(R.drawable.icon_paste)
                    findViewById<ImageView>(R.id.img_status).setOnClickListener(ClickHandler(0, this@ConvertCouponActivity))
                    findViewById<Button>(R.id.convert_btn).setBackgroundResource(R.drawable.bg_btn_light)
                } else if(s.isEmpty()){
                    findViewById<Button>(R.id.convert_btn).setBackgroundResource(R.drawable.bg_btn_style)
                    findViewById<ImageView>(R.id.img_status).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.img_status).visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        findViewById<ImageView>(R.id.back_img).setOnClickListener(ClickHandler(2, this))
        findViewById<Button>(R.id.convert_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Rejected fast clicks return before any request, so a double tap within a second
                // sends only one conversion.
                if (isFastClick()) {
                    return
                }
                val editText = findViewById<EditText>(R.id.code_edit)
                // The trimmed length decides: "  ABCDEF " is sent as ABCDEF, "  AB  " only gets
                // the invalid-coupon toast, and an all-space entry does nothing.
                val code = editText.text.toString().trim()
                if (code.length >= 6) {
                    AccountManager.getInstance().clearClipValue(this@ConvertCouponActivity)
                    AccountManager.getInstance().convertCoupon(this@ConvertCouponActivity, code,
                            App.sUserInfoEntity.data.userId, object : AccountManager.QueryCodeCallback {
                        // Toasts are posted with runOnUiThread so these callbacks work from any
                        // thread; state 502 shows the code_useless string, and any other state
                        // shows msg as given.
                        override fun queryError(msg: String, state: Int) {
                            if (state == 502){
                                runOnUiThread {
                                    Toast.makeText(this@ConvertCouponActivity,R.string.code_useless,Toast.LENGTH_SHORT).show()
                                }
                            } else{
                                runOnUiThread {
                                    Toast.makeText(this@ConvertCouponActivity,msg,Toast.LENGTH_SHORT).show()
                                }
                            }
                        }

                        override fun querySuccess(json: String) {
                            val entity = gson.fromJson(json, UserInfoEntity::class.java)
                            UMPostUtils.onEvent(this@ConvertCouponActivity,"discount_exchange_manual")
                            // Set before the dialog opens, so a later onActivityResult sees the
                            // coupon as converted and skips ExitCouponDialog.
                            App.sCouponConverted=true
                            runOnUiThread {
                                val dialog = PayPromptDialog(this@ConvertCouponActivity, object : PayPromptDialog.PayCallback {
                                    override fun onOk() {
                                        startActivityForResult(Intent(this@ConvertCouponActivity, BuyActivity::class.java), 1001)
                                        finish()
                                    }
                                })
                                dialog.show()
                            }
                        }
                    })
                } else if (code.isNotEmpty()) {
                    Toast.makeText(this@ConvertCouponActivity, "请输入正确的优惠券！", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, such as a cancelled BuyActivity, are ignored.
        if (resultCode != RESULT_OK){
            return
        }
        when(requestCode){
            1001 -> {
                // The exit prompt is shown only while App.sCouponConverted is false, that is, when
                // no successful redemption has set it.
                if (!App.sCouponConverted){
                    val dialog = ExitCouponDialog(this@ConvertCouponActivity, ConfirmListener())
                    dialog.show()
                }
            }
            else -> {}
        }
    }

    /**
     * 开启定时任务
     */
    override fun onResume() {
        super.onResume()
        if (App.sAutoCheckCoupon) {
            // Checked on each resume, so returning from the help screen posts another
            // CouponAutoCheckTask after 500 ms while App.sAutoCheckCoupon is set.
            handler.postDelayed(CouponAutoCheckTask(this), 500L)
        }
    }
}
