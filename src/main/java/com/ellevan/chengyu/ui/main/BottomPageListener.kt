/*
 * Keeps the bottom bar in step with the pager: when a page becomes selected, by swipe or by code,
 * it selects the matching navigation item. Setting selectedItemId calls BottomNavListener, which
 * sets the page that is already current. ViewPager does not report that as a new selection, so the
 * two listeners do not loop.
 */
package com.ellevan.chengyu.ui.main

import androidx.viewpager.widget.ViewPager
import com.dotools.umlibrary.UMPostUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ellevan.chengyu.R

class BottomPageListener(private val activity: MainActivity): ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        when (position) {
            0 -> {
                // Returning to home also tells the home fragment that its adapter data changed.
                activity.homeFragment?.notifyAdapterChanged()
                activity.findViewById<BottomNavigationView>(R.id.bottomView).selectedItemId = R.id.navigation_home
            }
            1 -> {
                // Only the record page reports an event when selected.
                UMPostUtils.onEvent(activity, "bottom_record_click")
                activity.findViewById<BottomNavigationView>(R.id.bottomView).selectedItemId = R.id.navigation_record
            }
            2 -> {
                activity.findViewById<BottomNavigationView>(R.id.bottomView).selectedItemId = R.id.navigation_my
            }
            else -> {
            }
        }
    }
}
