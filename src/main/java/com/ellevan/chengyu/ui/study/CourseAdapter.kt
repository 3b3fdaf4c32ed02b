/*
 * Keeps the list given by setData and binds each CourseDo to a row, loading the cover with Glide.
 * The click listener captures the bound course, starts PlayerActivity with only its videoUrl, and
 * then passes the course to the presenter when one was given.
 */
package com.ellevan.chengyu.ui.study

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ellevan.chengyu.R
import com.ellevan.chengyu.banner.BannerPresenter
import com.ellevan.chengyu.bean.CourseDo
import com.ellevan.chengyu.ui.play.PlayerActivity

/**
 * Course rows (name, duration, cover). A tap plays the course (request 1) and, given a presenter,
 * adds it to the history; the record page passes none.
 */
class CourseAdapter(private val activity: Activity, private val presenter: BannerPresenter?) :
        RecyclerView.Adapter<CourseAdapter.CourseHolder>() {

    private var data: List<CourseDo> = emptyList()

    /**
     * Replaces the list without notifying RecyclerView; the caller triggers the redraw, as
     * StudyHistoryFragment does with notifyDataSetChanged.
     */
    fun setData(list: List<CourseDo>) {
        data = list
    }

    class CourseHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_name)
        val duration: TextView = view.findViewById(R.id.tv_duration)
        val cover: ImageView = view.findViewById(R.id.iv_cover)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseHolder {
        return CourseHolder(LayoutInflater.from(activity).inflate(R.layout.item_course, parent, false))
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: CourseHolder, position: Int) {
        val course = data[position]
        holder.name.text = course.courseName
        holder.duration.text = course.courseDuratio
        Glide.with(holder.cover).load(course.courseCoverImageUrl).into(holder.cover)
        holder.itemView.setOnClickListener {
            val intent = Intent(activity, PlayerActivity::class.java)
            // Only videoUrl is passed, so PlayerActivity reads isfree as its default, false, for
            // every course started from here.
            intent.putExtra("videoUrl", course.courseVideoUrl)
            // Request code 1 lets the hosting activity recognise this result in onActivityResult.
            activity.startActivityForResult(intent, 1)
            presenter?.addToHistory(course)
        }
    }
}
