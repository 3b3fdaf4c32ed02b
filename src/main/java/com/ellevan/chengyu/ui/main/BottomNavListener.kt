/*
 * Maps bottom navigation taps to pages of the home_vp pager: home goes to 0, record to 1 and my to
 * 2. Returning true lets the bar mark the tapped item as selected.
 */
package com.ellevan.chengyu.ui.main

import android.view.MenuItem
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ellevan.chengyu.R
import com.ellevan.chengyu.view.NoScrollViewPager

/**
 * 点击底部导航的监听器
 */
class BottomNavListener(private val activity: MainActivity):BottomNavigationView.OnNavigationItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem):Boolean {
        when (item.itemId) {
            R.id.navigation_home -> {

                activity.findViewById<NoScrollViewPager>(R.id.home_vp)!!.currentItem = 0
                return true
            }
            R.id.navigation_record -> {

                // The record page needs a login. When ensureLoggedIn returns false, it has already
                // opened the login screen, and control falls through to return false, so the tab
                // stays unselected.
                if (activity.ensureLoggedIn(activity)) {
                    activity.findViewById<NoScrollViewPager>(R.id.home_vp)!!.currentItem = 1
                    return true
                }
            }

            R.id.navigation_my -> {
                activity.findViewById<NoScrollViewPager>(R.id.home_vp)!!.currentItem = 2
                return true
            }
            else -> {
                return true
            }
        }
        return false
    }
}
