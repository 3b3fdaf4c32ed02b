package com.ellevan.chengyu.ui.study

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ellevan.chengyu.Constant
import com.ellevan.chengyu.R

/**
 * The record page: the courses the user has played, or an empty state. A tap plays a course again.
 */
class StudyHistoryFragment : Fragment() {

    private var adapter: CourseAdapter? = null
    private var emptyView: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_study_history, container, false)
        emptyView = root.findViewById(R.id.tv_empty)
        adapter = CourseAdapter(requireActivity(), null)
        val list = root.findViewById<RecyclerView>(R.id.rv_history)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
        refreshHistory()
        return root
    }

    /** The history is loaded from the server after start, so the page refreshes whenever it is shown. */
    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            refreshHistory()
        }
    }

    /** Shows the history list; does nothing before the view exists. */
    fun refreshHistory() {
        val history = ArrayList(Constant.courseListStore.historyList())
        adapter?.setData(history)
        adapter?.notifyDataSetChanged()
        emptyView?.visibility = if (history.isEmpty()) View.VISIBLE else View.GONE
    }
}
