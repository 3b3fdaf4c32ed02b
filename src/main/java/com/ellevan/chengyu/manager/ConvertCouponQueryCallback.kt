/*
 * Handles the answer to a coupon-code query made through AccountManager. A parsed response with
 * data sets App.sCouponConverted, clears the stored clip value, then offers a dialog whose OK
 * opens BuyActivity and reports success to the optional ConvertCodeCallback. Errors are sorted by
 * code: 502 offers manual entry, 2404 and 2401 show a result dialog, and 2402 shows a toast; any
 * other code does nothing. All dialogs and the toast are made inside runOnUiThread, so they run on
 * the UI thread whichever thread calls these methods.
 */
package com.ellevan.chengyu.manager

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.dotools.umlibrary.UMPostUtils
import com.ellevan.chengyu.App
import com.ellevan.chengyu.bean.UserInfoEntity
import com.ellevan.chengyu.dialog.ClipExchangeDialog
import com.ellevan.chengyu.dialog.CodeResultDialog
import com.ellevan.chengyu.dialog.PayPromptDialog
import com.ellevan.chengyu.ui.my.ConvertCouponActivity
import com.ellevan.chengyu.ui.pay.BuyActivity

class ConvertCouponQueryCallback(
    private val manager: AccountManager,
    private val act: Activity,
    private val callback: AccountManager.ConvertCodeCallback?
) : AccountManager.QueryCodeCallback {

    override fun querySuccess(json: String) {
        // Gson's fromJson gives null for empty input, hence the nullable type; a response without
        // data is dropped with no event, dialog or callback.
        val userInfoEntity: UserInfoEntity? = manager.mGson.fromJson(json, UserInfoEntity::class.java)
        if (userInfoEntity != null && userInfoEntity.data != null) {
            UMPostUtils.onEvent(act, "discount_exchange_auto")
            // 优惠券渠道兑换优惠券
            App.sCouponConverted = true
            // Clearing happens before the dialog is shown, so it holds even if the user dismisses
            // the dialog.
            manager.clearClipValue(act)
            act.runOnUiThread(
                Runnable {
                    val payPromptDialog = PayPromptDialog(act, object : PayPromptDialog.PayCallback {
                        override fun onOk() {
                            val intent = Intent(act, BuyActivity::class.java)
                            // The result of request 1001 comes back to act's onActivityResult;
                            // Success is called as soon as BuyActivity starts, not when buying
                            // ends.
                            act.startActivityForResult(intent, 1001)
                            callback?.Success()
                        }
                    })
                    payPromptDialog.show()
                })
        }
    }

    override fun queryError(msg: String, code: Int) {
        act.runOnUiThread(Runnable {
            // This branch keeps the clip value, unlike the 2404, 2401 and 2402 branches.
            if (code == 502) {
                //手动兑换
                UMPostUtils.onEvent(act, "code_servise_pop_show")
                val clipOkDialog = ClipExchangeDialog(act, object : ClipExchangeDialog.ClipOkCallback {
                    override fun onOk() {
                        UMPostUtils.onEvent(act, "code_servise_pop_by_hand_click")
                        //手动输入优惠券
                        val intent = Intent(act, ConvertCouponActivity::class.java)
                        // With CLEAR_TOP an existing ConvertCouponActivity in the task is brought
                        // forward and activities above it are closed, instead of stacking a second
                        // copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        act.startActivity(intent)
                    }
                })
                clipOkDialog.show()
            } else if (code == 2404 || code == 2401) {
                manager.clearClipValue(act)
                // The error code itself goes to CodeResultDialog with the label; its OK does
                // nothing.
                CodeResultDialog(act, code, "优惠券",
                    object : CodeResultDialog.CodeResultCallback {
                        public override fun onOk() {}
                    }).show()
            } else if (code == 2402) {
                manager.clearClipValue(act)
                Toast.makeText(act, "此优惠券已被兑换过", Toast.LENGTH_LONG).show()
            }
        })
    }
}
