// Stand-in for the banner library's page transformer: pages beside the current one are scaled down.
package com.to.aboomy.banner

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs
import kotlin.math.max

class ScaleInTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        // With side padding the current page sits at paddingLeft / page width, not at 0.
        val pager = page.parent as ViewPager
        val clientWidth = pager.measuredWidth - pager.paddingLeft - pager.paddingRight
        val offset = if (clientWidth > 0) pager.paddingLeft.toFloat() / clientWidth else 0f
        val scale = max(MIN_SCALE, 1 - abs(position - offset) * (1 - MIN_SCALE))
        page.scaleX = scale
        page.scaleY = scale
    }

    private companion object {
        const val MIN_SCALE = 0.85f
    }
}
