/*
 * Drives the home screen's banner area and course list. It fetches courses and banners through the
 * two repositories, passes the results to MainView, and turns banner taps into intents. When the
 * banner request fails or returns no items, it falls back to a single day-free course, which the
 * course card then plays. The banners and courseEntity fields keep the last successful responses
 * for the click handlers to read. Playing a course can add it to the shared history list in
 * Constant.courseListStore, which is then sent to the server.
 */
package com.ellevan.chengyu.banner

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ellevan.chengyu.App
import com.ellevan.chengyu.Constant
import com.ellevan.chengyu.api.impl.BannerRepository
import com.ellevan.chengyu.api.impl.CourseApiClient
import com.ellevan.chengyu.bean.BannerDo
import com.ellevan.chengyu.bean.CourseDo
import com.ellevan.chengyu.bean.CourseEntity
import com.ellevan.chengyu.bean.CourseListEntity
import com.ellevan.chengyu.db.entity.ResponseData
import com.ellevan.chengyu.mvp.view.IBannerPresenter
import com.ellevan.chengyu.login.view.MainView
import com.ellevan.chengyu.ui.play.PlayerActivity
import common.utils.log.AppLog

class BannerPresenter(view: MainView,context: Context) : IBannerPresenter {

    private var view:MainView?=null

    private val courseRepository: CourseApiClient
    /**
     * Starts as an empty CourseEntity and is replaced only when loadBannerCourse succeeds;
     * playBannerCourse acts only once its data is non-null.
     */
    private var courseEntity: CourseEntity? = CourseEntity()
    private val bannerLoader:BannerRepository
    /**
     * Stays null until loadBanners gets a non-empty list, so a banner click before then does
     * nothing.
     */
    private var banners: List<BannerDo>?=null

    private val  gson = Gson()

    init {
        this.view=view

        courseRepository= CourseApiClient(context)

        bannerLoader= BannerRepository(context)
    }

    override fun loadCourse(){
        // On success the raw JSON is saved and also parsed into the in-memory list before loading
        // is hidden; on error only the message is shown.
        courseRepository.queryCourseList("YOUR_APP_ID",object: CourseApiClient.QueryCallback {
            override fun querySuccess(json: String) {
                Constant.courseListStore.saveCourseList(json)
                Constant.courseListStore.setCourseList(gson.fromJson(json, CourseListEntity::class.java))
                view?.hideLoading()
            }

            override fun queryError(msg: String) {
                view?.showError(msg)

            }

        })
    }

    override fun loadBanners(){
            bannerLoader.loadBanners(object: BannerRepository.BannerQueryCallback {
                override fun onSuccess(json: String) {
                    // The TypeToken carries the full generic type, so Gson builds BannerDo
                    // elements instead of generic maps, which type erasure would otherwise give.
                    var data: ResponseData<List<BannerDo>>? = gson.fromJson(json,
                            object : TypeToken<ResponseData<List<BannerDo>>>() {
                            }.type)
                    // A null response or an empty banner list both fall back to the single
                    // day-free course.
                    if (data == null ||data.data.isNullOrEmpty()) {
                        AppLog.log("多功能banner接口无数据")
                        loadBannerCourse()
                    } else {
                        this@BannerPresenter.banners = data.data
                        // The non-null assertion holds because banners was just set to a non-empty
                        // list.
                        this@BannerPresenter.view?.showBanners(banners!!)
                    }
                }

                override fun onError(msg: String) {
                    AppLog.log("多功能banner接口错误:"+msg)
                    loadBannerCourse()
                }
            })
    }

    /**
     * i is used directly as the index into the cached banners, and action types not listed below
     * do nothing.
     */
    override fun onBannerClick(act: Activity, i: Int) {
        val banners = this@BannerPresenter.banners
        if(banners != null && banners.isNotEmpty()) {
            when (banners[i].bannerActionType) {

                "OPEN_URL","DOWNLOAD" -> {
                    val url = banners[i].bannerActionUrl
                    if (!TextUtils.isEmpty(url)) {
                        try {
                            val intent2 = Intent()
                            intent2.action = Intent.ACTION_VIEW
                            intent2.data = Uri.parse(url)
                            intent2.putExtra("from","banner")
                            act.startActivityForResult(intent2,1001)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    handleBannerUrl(act, banners[i].bannerActionUrl)
                }
                "INNER_JUMP" -> {
                    if (!TextUtils.isEmpty(banners[i].bannerActionUrl)) {
                        handleBannerUrl(act, banners[i].bannerActionUrl)

                        var url = act.packageName +banners[i].bannerActionUrl
                        if (!TextUtils.isEmpty(url)) {
                            try {
                                val uri = Uri.parse("scheme://" + url)
                                act.startActivity(Intent(Intent.ACTION_VIEW, uri))
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        UMPostUtils.onEvent(act, "how_get_vip_banner_click");
                        return
                    }
                }
                "EVERYDAY_API" -> {
                    // The player opens before the empty-URL check, so an empty URL still launches
                    // PlayerActivity and only the history step is skipped.
                    var intent = Intent(act, PlayerActivity::class.java)
                    intent.putExtra("videoUrl",banners[i].bannerActionUrl)
                    act.startActivityForResult(intent, 1)
                    val url:String = banners[i].bannerActionUrl
                    if(TextUtils.isEmpty(url)){
                        return
                    }
                    // Only the first course whose video URL equals the banner URL is added to
                    // history; no match adds nothing.
                    for(k in Constant.courseListStore.courseList().dataList?.data!!){
                        if(k.courseVideoUrl.equals(url)){
                            addToHistory(k)
                            return
                        }
                    }
                }
            }
        }
    }

    /** Empties the course list that the home adapter shows. */
    fun clearData() {
        Constant.courseListStore.setCourseList(CourseListEntity())
    }

    /** Loads the courses and the banners again. */
    fun loadData() {
        loadCourse()
        loadBanners()
    }

    /** The course card: plays the day's free course. */
    fun onBannerClick(act: Activity) {
        playBannerCourse(act)
    }

    fun handleBannerUrl(act: Activity, url: String) {
        // Only URLs containing "AppWallActivity" send the app-wall analytics event, tagged with
        // name "fp".
        if (url.contains("AppWallActivity")) {
            val map = HashMap<String, String>()
            map["name"] = "fp"
            UMPostUtils.onEventMap(act, "app_wall_entrance_click", map)
        }
    }

    override fun loadBannerCourse(){
        courseRepository.queryCommonCourseDayFree("YOUR_APP_ID",object: CourseApiClient.QueryCallback {
            override fun querySuccess(json: String) {
                // The parsed entity is stored before showCourse, so playBannerCourse can use it
                // later. A failure only logs and leaves the view unchanged.
                this@BannerPresenter.courseEntity = gson.fromJson(json, CourseEntity::class.java)
                view?.showCourse(courseEntity!!.data!!)
            }

            override fun queryError(msg: String) {
                AppLog.log("单功能banner请求失败")
            }


        })

    }

    /*
   播放banner课程
   */
    override fun playBannerCourse(act: Activity) {

        if(courseEntity != null &&  courseEntity?.data != null){
            val intent = Intent(act, PlayerActivity::class.java)
            intent.putExtra("videoUrl", courseEntity?.data?.courseVideoUrl)
            intent.putExtra("isfree",true)
            act.startActivityForResult(intent, 1)
            if(courseEntity?.data != null) {
                // Copies the day-free course's fields into a new CourseDo because addToHistory
                // takes a CourseDo; a null courseNo throws here.
                val course: CourseDo? = CourseDo()
                course?.let {
                    course.courseCoverImageUrl = courseEntity?.data?.courseCoverImageUrl
                    course.courseDuratio = courseEntity?.data?.courseDuratio
                    course.courseNo = courseEntity?.data?.courseNo!!
                    course.courseVideoUrl = courseEntity?.data?.courseVideoUrl
                    course.courseId = courseEntity?.data?.courseId
                    course.courseName = courseEntity?.data?.courseName

                    addToHistory(course)
                }
            }
        }
    }

    /**
     *  添加到播放历史
     */
    @SuppressLint("CheckResult")
    override fun addToHistory(course: CourseDo) {
        // When history is disabled, nothing is recorded or uploaded.
        if (!App.historyEnabled) {
            return
        }
        var exist = false
        try {
            // Duplicates are matched by courseId. If the scan throws before finding a match, exist
            // stays false and the course is added anyway.
            for (k in Constant.courseListStore.historyList()) {
                if (k.courseId == course.courseId) {
                    exist = true
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (!exist) {
            // The course is appended to the shared list before serializing, so the uploaded JSON
            // holds the whole list including the new course, saved under the current user's id.
            Constant.courseListStore.historyList().add(course)
            var json = gson.toJson(Constant.courseListStore.historyList())

            var userId = App.sUserInfoEntity.data.userId
            courseRepository.saveHistoryList(json, userId)

        }
    }
}
