/*
 * Shows a fullscreen VIP prompt from an Activity, with four tappable views wired to one listener
 * class by index. Index 0 opens VipHelpActivity. Index 1 starts BuyActivity for a result on the
 * stored activity. Index 2 asks the callback to retry. Index 3 only closes. Indexes 0 to 2 each
 * log an analytics event first, and all four end by dismissing.
 */
package com.ellevan.chengyu.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.dotools.umlibrary.UMPostUtils
import com.ellevan.chengyu.R
import com.ellevan.chengyu.ui.my.VipHelpActivity
import com.ellevan.chengyu.ui.pay.BuyActivity
import com.ellevan.chengyu.ui.play.PlayerActivity

class PlayerVipDialog(act: Activity, callback: PlayerVipCallback?) : Dialog(act, R.style.fullscreen_dialog) {
    var callback: PlayerVipCallback? = callback
    private var page: String = "player"
    /**
     * A nullable reference is kept here because startActivityForResult must be called on an
     * Activity, not on the dialog's context.
     */
    var activity: Activity? = act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        setContentView(R.layout.player_vip_dialog_layout)
        setCanceledOnTouchOutside(false)

        findViewById<Button>(R.id.btn_getvip).setOnClickListener(PlayerVipClickListener(0, this))
        findViewById<Button>(R.id.btn_buyvip).setOnClickListener(PlayerVipClickListener(1, this))
        findViewById<ImageView>(R.id.img_retry_player).setOnClickListener(PlayerVipClickListener(2, this))
        findViewById<ImageView>(R.id.img_close).setOnClickListener(PlayerVipClickListener(3, this))
    }

    class PlayerVipClickListener(val index: Int, val dialogs: PlayerVipDialog) : View.OnClickListener {
        override fun onClick(v: View) {
            when(index){
                0 ->{
                    UMPostUtils.onEvent(dialogs.context, "try_mask_get_vip_click")
                    dialogs.context.startActivity(Intent(dialogs.context, VipHelpActivity::class.java))
                    dialogs.dismiss()
                }
                1 ->{
                    UMPostUtils.onEvent(dialogs.context, "try_mask_perchase_click")
                    // Request code 1001 is what the activity's onActivityResult will receive. When
                    // activity is null, the purchase screen is skipped but the dialog still
                    // dismisses.
                    dialogs.activity?.startActivityForResult(Intent(dialogs.context, BuyActivity::class.java), 1001)
                    dialogs.dismiss()
                }

                2 ->{
                    UMPostUtils.onEvent(dialogs.context, "try_mask_retry_click")
                    // the callback is supplied by PlayerActivity
                    val callback = dialogs.callback
                    // Only a null callback is skipped. A non-null one must be a
                    // PlayerActivity.VipDialogCallback, or the cast throws ClassCastException.
                    if (callback != null) {
                        (callback as PlayerActivity.VipDialogCallback).onRetry()
                    }
                    dialogs.dismiss()
                }

                3->{dialogs.dismiss()}
            }
        }
    }

    /**
     * Declares no methods; callers cast to the concrete type to reach onRetry.
     */
    interface PlayerVipCallback {

    }
}
