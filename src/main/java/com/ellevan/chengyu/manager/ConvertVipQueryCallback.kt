/*
 * Handles the answer to a VIP-code query made through AccountManager. A parsed response counts as
 * a successful exchange only when its validity time is later than the one held in
 * App.sUserInfoEntity; then the flag is set, the clip value cleared, App's time updated, an event
 * sent and VipTimeDialog shown. Errors follow the coupon handler's codes, except that 2402 shows
 * VipTimeDialog2. The UI work runs inside runOnUiThread.
 */
package com.ellevan.chengyu.manager

import android.app.Activity
import android.content.Intent
import com.dotools.umlibrary.UMPostUtils
import com.ellevan.chengyu.App
import com.ellevan.chengyu.bean.UserInfoEntity
import com.ellevan.chengyu.dialog.ClipExchangeDialog
import com.ellevan.chengyu.dialog.CodeResultDialog
import com.ellevan.chengyu.dialog.VipTimeDialog
import com.ellevan.chengyu.dialog.VipTimeDialog2
import com.ellevan.chengyu.ui.my.ConvertVipActivity

class ConvertVipQueryCallback(
    private val manager: AccountManager,
    private val act: Activity,
    private val callback: AccountManager.ConvertCodeCallback?
) : AccountManager.QueryCodeCallback {

    override fun querySuccess(json: String) {
        val userInfoEntity: UserInfoEntity? = manager.mGson.fromJson(json, UserInfoEntity::class.java)
        if (userInfoEntity != null && userInfoEntity.data != null) {
            // App.sUserInfoEntity and its data must be non-null here. Example: held time 1000,
            // returned 2000 → accepted and App's copy becomes 2000; a returned time of 1000 or
            // less changes nothing, keeps the clip value and never calls the callback.
            if (userInfoEntity.data.userValidityTime > App.sUserInfoEntity.data.userValidityTime) {
                //自动兑换成功
                App.isVipConverted = true
                manager.clearClipValue(act)
                // Updating App's copy means a repeat of the same answer fails the comparison above
                // and is not counted twice.
                App.sUserInfoEntity.data.userValidityTime = userInfoEntity.data.userValidityTime
                val map: MutableMap<String, String> = HashMap()
                map.put("type", "auto")
                // The "type" value "auto" marks the exchange as coming from the automatic path.
                UMPostUtils.onEventMap(act, "vip_exchange_succeed", map)
                act.runOnUiThread(
                    Runnable {
                        val vipTimeOkDialog = VipTimeDialog(act,
                            object : VipTimeDialog.VipTimeOkCallback {
                                override fun onOk() {
                                    // Unlike the coupon path, Success waits until the user taps
                                    // OK.
                                    callback?.Success()
                                }
                            })
                        vipTimeOkDialog.show()
                    })
            }
        }
    }

    override fun queryError(msg: String, code: Int) {
        act.runOnUiThread(Runnable {
            if (code == 502) {
                //手动兑换
                UMPostUtils.onEvent(act, "code_servise_pop_show")
                val clipOkDialog = ClipExchangeDialog(act, object : ClipExchangeDialog.ClipOkCallback {
                    override fun onOk() {
                        UMPostUtils.onEvent(act, "code_servise_pop_by_hand_click")
                        //手动输入vip兑换码
                        val intent = Intent(act, ConvertVipActivity::class.java)
                        // CLEAR_TOP reuses an existing ConvertVipActivity in the task rather than
                        // stacking another.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        act.startActivity(intent)
                    }
                })
                clipOkDialog.show()
            } else if (code == 2404 || code == 2401) {
                manager.clearClipValue(act)
                CodeResultDialog(act, code, "兑换码",
                    object : CodeResultDialog.CodeResultCallback {
                        public override fun onOk() {}
                    }).show()
            } else if (code == 2402) {
                manager.clearClipValue(act)
                // Code 2402 clears the clip value and shows VipTimeDialog2 whose OK does nothing.
                val vipTimeOkDialog = VipTimeDialog2(act,
                    object : VipTimeDialog2.OnOkListener {
                        override fun onOk() {}
                    })
                vipTimeOkDialog.show()
            }
        })
    }
}
