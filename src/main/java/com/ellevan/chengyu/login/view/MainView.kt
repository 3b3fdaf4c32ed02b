package com.ellevan.chengyu.login.view

import com.ellevan.chengyu.bean.BannerDo
import com.ellevan.chengyu.bean.CourseDo

/**
 * The home page as its presenter drives it.
 */
interface MainView {
    fun showLoading()
    fun showCourse(courseDo: CourseDo)
    fun showBanners(bannerList: List<BannerDo>)
    fun showError(json: String)
    fun hideLoading()
}
