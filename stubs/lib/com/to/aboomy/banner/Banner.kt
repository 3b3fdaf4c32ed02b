// Stand-in for the banner library's Banner: pages made by a holder creator in a ViewPager, with an indicator.
package com.to.aboomy.banner

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class Banner(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val pager = ViewPager(context)
    private var indicator: IndicatorView? = null
    private var creator: HolderCreator? = null
    private var listener: ViewPager.OnPageChangeListener? = null

    init {
        pager.clipToPadding = false
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                listener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                indicator?.current = position
                listener?.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                listener?.onPageScrollStateChanged(state)
            }
        })
    }

    /** Puts the indicator at the bottom centre, replacing the one before. */
    fun setIndicator(indicatorView: IndicatorView): Banner {
        indicator?.let { removeView(it) }
        indicator = indicatorView
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        params.bottomMargin = (8 * resources.displayMetrics.density).toInt()
        addView(indicatorView, params)
        indicatorView.count = pager.adapter?.count ?: 0
        indicatorView.current = pager.currentItem
        return this
    }

    /** The creator of each page's view. */
    fun setHolderCreator(holderCreator: HolderCreator): Banner {
        creator = holderCreator
        return this
    }

    /** How much of the neighbouring pages shows on each side, and the gap between pages. */
    fun setPageMargin(sideWidth: Int, pageMargin: Int): Banner {
        pager.setPadding(sideWidth, 0, sideWidth, 0)
        pager.pageMargin = pageMargin
        return this
    }

    fun setPageTransformer(reverseDrawingOrder: Boolean, transformer: ViewPager.PageTransformer): Banner {
        pager.setPageTransformer(reverseDrawingOrder, transformer)
        return this
    }

    /** The listener that hears page changes. */
    fun setOuterPageChangeListener(pageChangeListener: ViewPager.OnPageChangeListener): Banner {
        listener = pageChangeListener
        return this
    }

    /** Shows one page per item, each made by the holder creator. */
    fun setPages(items: List<*>): Banner {
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = items.size

            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = creator!!.createView(container.context, position, items[position] as Any)
                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        indicator?.count = items.size
        indicator?.current = 0
        return this
    }
}
