/*
 * Shows the purchase page: it loads price plans from PayManager, lets the user pick one, and pays
 * through WeChat. onCreate wires the views, registers the WeChat API and starts the price query.
 * The query callback fills the three plan rows and preselects the third plan, and tapping a row
 * replaces price and payDesc. startPurchase throttles clicks, checks for WeChat and login, submits
 * an order with the current price and payDesc, and hands the returned order to sendWxPay.
 * Logged-out users are sent to LoginWXActivity and this page is closed, while App.sPriceEntity and
 * App.sCouponConverted are shared state read by several methods.
 */
package com.ellevan.chengyu.ui.pay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Toast
import common.utils.log.AppLog
import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.ellevan.chengyu.App
import com.ellevan.chengyu.PayType
import com.ellevan.chengyu.R
import com.ellevan.chengyu.alipay.PayResult
import com.ellevan.chengyu.bean.PriceEntity
import com.ellevan.chengyu.bean.WxSubmitOrderEntity
import com.ellevan.chengyu.market.AppPrefs
import com.ellevan.chengyu.market.EmojiUtils
import com.ellevan.chengyu.manager.AccountManager
import com.ellevan.chengyu.manager.PayManager
import com.ellevan.chengyu.ui.BaseActivity
import com.ellevan.chengyu.ui.LoginWXActivity
import com.ellevan.chengyu.ui.my.ConvertCouponActivity
import com.ellevan.chengyu.ui.my.CouponHelpActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_buy.*

@Suppress("UNCHECKED_CAST")
class BuyActivity : BaseActivity() {
    // Created in initWxApi from onCreate, and sendWxPay dereferences it with !!, so payment must
    // only start after onCreate has run.
    private var wxApi: IWXAPI? = null
    val gson = Gson()
    // Amount sent with the order and shown in price_txt, set either by loadPriceList for the third
    // plan or by PayClickListener.
    var price = 0.0
    // Plan id (afpId) sent as the order description together with price.
    var payDesc = ""
    private var payType = 1//1微信支付
    // last purchase click, in seconds
    private var lastClickTime = 0

    // Logged-out users go straight to login; otherwise the popup-show event is logged only while
    // App.sPurchasePopShown is false, and this method never sets that flag itself.
    fun checkLoginPopup() {
        if (AccountManager.getInstance().loginState == AccountManager.LoginStateEnum.NOLOGIN) {
            goToLogin()
        } else {
            if (!App.sPurchasePopShown) {
                UMPostUtils.onEvent(this, "perchase_new_pop_show")
            }
        }
    }

    // The parsed result is stored in App.sPriceEntity and the views are updated inside
    // runOnUiThread, so the callback may arrive on any thread. Each extra plan overwrites
    // long_txt, so with two plans it ends as the 90-day text. With three plans the third is
    // preselected, priced at 9.9 when a coupon was converted and at its afpPrice otherwise.
    fun loadPriceList() {
        PayManager.getInstance().queryPriceList(this, object : PayManager.QueryCallback {
            override fun querySuccess(json: String) {
                val result = gson.fromJson(json, PriceEntity::class.java)
                // A null body or null data leaves the previous App.sPriceEntity and the views
                // unchanged.
                if (null != result && null != result.data) {
                    App.sPriceEntity = result
                    runOnUiThread {
                        price_0_txt.text = "￥" + App.sPriceEntity.data[0].afpPrice
                        price_0_name.text = App.sPriceEntity.data[0].afpTitle
                        long_txt.text = "有效期31天"
                        if (App.sPriceEntity.data.size > 1) {
                            price_1_layout.visibility = View.VISIBLE
                            price_1_txt.text = "￥" + App.sPriceEntity.data[1].afpPrice
                            price_1_name.text = App.sPriceEntity.data[1].afpTitle
                            long_txt.text = "有效期90天"
                        } else {
                            price_1_layout.visibility = View.GONE
                        }
                        if (App.sPriceEntity.data.size > 2) {
                            price_2_layout.visibility = View.VISIBLE
                            if (App.sCouponConverted) {
                                price = 9.9
                                price_2_txt.text = "￥${price}"
                            } else {
                                price = App.sPriceEntity.data[2].afpPrice
                                price_2_txt.text = "￥${App.sPriceEntity.data[2].afpPrice}"
                            }
                            price_2_name.text = App.sPriceEntity.data[2].afpTitle
                            payDesc = App.sPriceEntity.data[2].afpId
                            price_txt.text = "${price}"
                            long_txt.text = "有效期永久"
                        } else {
                            price_2_layout.visibility = View.GONE
                        }
                    }
                }
            }

            override fun queryError(msg: String) {
                // Only the "502" message raises a toast; any other error is silent.
                if ("502" == msg) {
                    runOnUiThread {
                        Toast.makeText(this@BuyActivity, R.string.net_error, Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
    }

    // Records App.sLoginFrom as "pay" and finishes this page, so pressing back from login does not
    // return here.
    fun goToLogin() {
        Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show()
        val map = HashMap<String, String>()
        map["from"] = "支付页"
        UMPostUtils.onEventMap(this, "sign_up_page_show", map)
        val intent = Intent(this, LoginWXActivity::class.java)
        intent.putExtra("from", "pay")
        App.sLoginFrom = "pay"
        startActivity(intent)
        finish()
    }

    // Reports RESULT_OK to the caller on system back, the same as the back_img button.
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy)
        checkLoginPopup()
        initWxApi(this)
        // Underlines the exchange link by adding the underline flag to price_0_txt's paint flags.
        btn_covert_coupon.paintFlags = price_0_txt.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        if ("banner" == intent.getStringExtra("from")) {
            UMPostUtils.onEvent(this, "banner_purchase_all_entrance_click")
        }
        loadPriceList()
        back_img.setOnClickListener(ClickListener(0, this))
        pay_btn.setOnClickListener(ClickListener(1, this))
        btn_get_coupon.setOnClickListener(ClickListener(2, this))
        btn_covert_coupon.setOnClickListener(ClickListener(3, this))
        price_0_layout.setOnClickListener(com.ellevan.chengyu.ui.pay.PayClickListener(0, this))
        price_1_layout.setOnClickListener(com.ellevan.chengyu.ui.pay.PayClickListener(1, this))
        price_2_layout.setOnClickListener(com.ellevan.chengyu.ui.pay.PayClickListener(2, this))
        // The coupon rows are hidden once a coupon has been converted.
        if (App.sCouponConverted) {
            coupon_layout.visibility = View.GONE
            convert_vip_layout.visibility = View.GONE
        } else {
            coupon_layout.visibility = View.VISIBLE
            convert_vip_layout.visibility = View.VISIBLE
        }
        // The no-buy dialog is posted through handler with a 500 ms delay unless the
        // alloned_nobuy_noalert preference is set.
        if (App.sShowNoBuyAlert) {
            if (!AppPrefs.getBoolean("alloned_nobuy_noalert", false)) {
                handler.postDelayed(ShowDialogTask(this), 500)
            }
        }
    }

    // Reloads prices so the plan rows and the preselected price follow the current
    // App.sCouponConverted.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        loadPriceList()
    }

    fun startPurchase() {
        // Time is counted in whole seconds, so a click at second 1000 followed by one at 1001
        // differs by 1 and is dropped. lastClickTime is set only after the WeChat check passes, so
        // rejected taps do not start the window.
        if (System.currentTimeMillis() / 1000 - lastClickTime < 2) {
            AppLog.d("太频繁点击")
            return
        }
        if (!EmojiUtils.isWxInstalled(this)) {
            Toast.makeText(this, "手机中未安装微信，请先安装微信客户端", Toast.LENGTH_LONG).show()
            return
        }
        UMPostUtils.onEvent(this, "perchase_click")
        lastClickTime = (System.currentTimeMillis() / 1000).toInt()
        if (AccountManager.getInstance().loginState == AccountManager.LoginStateEnum.NOLOGIN) {
            goToLogin()
        } else {
            // An order is placed only when plans have loaded and WeChat is the selected pay type;
            // otherwise the tap does nothing.
            if (App.sPriceEntity.data != null && App.sPriceEntity.data.size > 0 && payType == 1) {
                PayManager.getInstance().payCustomPriceOrder(this, PayType.WECHAT_PAY, price.toString(), payDesc, object : PayManager.QueryCallback {
                    override fun querySuccess(json: String) {
                        val result = gson.fromJson(json, WxSubmitOrderEntity::class.java)
                        if (null != result && result.data != null) {
                            // Marks the pending order as vip before handing off to WeChat.
                            App.sOrderType = "vip"
                            sendWxPay(result)
                        }
                        AppLog.d("submitOrder:$json")
                    }

                    override fun queryError(msg: String) {
                    }
                })
            }
        }
    }

    fun initWxApi(context: Context) {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        wxApi?.registerApp("YOUR_WECHAT_APP_ID")
    }

    // Copies the server-signed order fields into a PayReq; packageValue is the fixed value WeChat
    // app pay expects, and timeStamp comes from the entity itself rather than from data.
    fun sendWxPay(submitOrderBean: WxSubmitOrderEntity) {
        val payRequest = PayReq()
        payRequest.appId = submitOrderBean.data.appid
        payRequest.nonceStr = submitOrderBean.data.noncestr
        payRequest.partnerId = submitOrderBean.data.partnerid
        payRequest.prepayId = submitOrderBean.data.prepayid
        payRequest.packageValue = "Sign=WXPay"
        payRequest.timeStamp = submitOrderBean.timeStamp.toString()
        payRequest.sign = submitOrderBean.data.sign
        wxApi!!.sendReq(payRequest)
    }

    // index selects the action: 0 back, 1 pay, 2 coupon help, 3 coupon exchange.
    inner class ClickListener(private val index: Int, private val obj: BuyActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            when (index) {
                0 -> {
                    obj.setResult(Activity.RESULT_OK)
                    obj.finish()
                }
                1 -> obj.startPurchase()
                2 -> {
                    UMPostUtils.onEvent(obj, "purchase_all_discount_click")
                    obj.startActivity(Intent(obj, CouponHelpActivity::class.java))
                }
                3 -> {
                    UMPostUtils.onEvent(obj, "purchase_all_discount_exchange_click")
                    obj.startActivity(Intent(obj, ConvertCouponActivity::class.java))
                }
                else -> throw NullPointerException()
            }
        }
    }

    // Selects the price plan at the given position
    inner class PayClickListener(private val index: Int, private val obj: BuyActivity) : View.OnClickListener {
        /**
         * Does nothing before prices load or when the index has no plan. Index 2 with a converted
         * coupon uses 9.9 instead of afpPrice, matching loadPriceList.
         */
        override fun onClick(v: View?) {
            val data = App.sPriceEntity?.data ?: return
            if (data.size > index) {
                obj.price = if (index == 2 && App.sCouponConverted) 9.9 else data[index].afpPrice
                obj.payDesc = data[index].afpId
                obj.price_txt.text = "${obj.price}"
            }
        }
    }

    // Shows the result of an Alipay payment
    private val handler = object: Handler() {
        // Expects msg.obj to be a string map from an Alipay result and shows its memo, while
        // onCreate also uses this handler to post ShowDialogTask.
        override fun handleMessage(msg: Message) {
            val result = msg.obj as MutableMap<String, String>
            val payResult = PayResult(result)
            AppLog.d("alipay:$payResult")
            Toast.makeText(this@BuyActivity, payResult.getMemo(), Toast.LENGTH_LONG).show()
        }
    }

}
