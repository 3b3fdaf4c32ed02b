/*
 * Feeds a pager its pages from a list of fragments, taking each page title from the titles list at
 * the same index, so the titles list must be at least as long as the fragments list.
 */
package com.ellevan.chengyu.ui.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class GridePagerAdapter protected constructor(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private lateinit var fragments: List<Fragment>
    private lateinit var titles: List<String>

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {

        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }
}
