/*
 * Runnable that toggles MainActivity's img_getvip icon: hidden for logged-in VIP users, otherwise
 * shown and reported as a float_box_show event on every run.
 */
package com.ellevan.chengyu.ui.main

import android.view.View
import android.widget.ImageView
import com.dotools.umlibrary.UMPostUtils
import com.ellevan.chengyu.App
import com.ellevan.chengyu.R
import com.ellevan.chengyu.manager.AccountManager

internal class ShowVipIconTask(private val activity: MainActivity) : Runnable {

    override fun run() {

        // Both checks must pass, so sIsVip set without a login still shows the icon.
        if (AccountManager.getInstance().loginState != AccountManager.LoginStateEnum.NOLOGIN && App.sIsVip) {
            activity.findViewById<ImageView>(R.id.img_getvip).visibility = View.GONE
        } else {
            // 展示图标
            UMPostUtils.onEvent(activity, "float_box_show")
            activity.findViewById<ImageView>(R.id.img_getvip).visibility = View.VISIBLE
        }
    }
}
