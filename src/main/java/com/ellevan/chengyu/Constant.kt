package com.ellevan.chengyu

import com.ellevan.chengyu.bean.CourseDo
import com.ellevan.chengyu.bean.CourseListEntity
import com.ellevan.chengyu.market.AppPrefs
import com.google.gson.Gson

object Constant {
    @JvmField
    val courseListStore = CourseListStore()

    /** The course list that the home page shows. */
    fun getCourseList(): List<CourseDo> = courseListStore.courseList().dataList?.data ?: emptyList()

    /**
     * The loaded course list, cached in the prefs as the server sent it, and the study history.
     */
    class CourseListStore {
        private var courseList: CourseListEntity? = null
        private val historyList = ArrayList<CourseDo>()

        fun saveCourseList(json: String) {
            AppPrefs.putString("course_list", json)
        }

        fun setCourseList(entity: CourseListEntity) {
            courseList = entity
        }

        fun courseList(): CourseListEntity {
            return courseList ?: (Gson().fromJson(AppPrefs.getString("course_list", "{}"), CourseListEntity::class.java)
                    ?: CourseListEntity()).also { courseList = it }
        }

        fun historyList(): MutableList<CourseDo> = historyList
    }
}
