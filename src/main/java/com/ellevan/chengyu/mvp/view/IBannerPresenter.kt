/*
 * Home page presenter contract: loads courses and banners, handles a banner tap by index, and adds
 * a course to history.
 */
package com.ellevan.chengyu.mvp.view

import android.app.Activity
import com.ellevan.chengyu.bean.CourseDo
import com.ellevan.chengyu.login.view.ViewTag

interface IBannerPresenter : ViewTag {
    fun loadCourse()
    fun loadBanners()
    fun onBannerClick(act: Activity, i: Int)
    fun loadBannerCourse()
    fun playBannerCourse(act: Activity)
    fun addToHistory(course: CourseDo)
}
