/*
 * Serves a fixed list of fragments to the pager by position, and its page count is the list size.
 * titles is never assigned in this class, so getPageTitle returns null.
 */
package com.ellevan.chengyu.ui.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MainPagerAdapter(private val fragments: List<Fragment>, fm: FragmentManager?): FragmentPagerAdapter(fm!!) {

    private var titles:Array<String>? = null

    override fun getItem(position: Int): Fragment {
        return fragments.get(position)
    }

    override fun getCount(): Int {

        return fragments.size
    }


    override fun getPageTitle(position: Int): CharSequence? {
        return titles?.get(position)
    }
}
