// Stand-in for the banner library's indicator: one dot per page, the current one in the selected colour.
package com.to.aboomy.banner

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

class IndicatorView(context: Context?) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val radius = 3 * resources.displayMetrics.density
    private val gap = 6 * resources.displayMetrics.density
    private var color = Color.GRAY
    private var selectedColor = Color.WHITE
    internal var count = 0
        set(value) {
            field = value
            requestLayout()
        }
    internal var current = 0
        set(value) {
            field = value
            invalidate()
        }

    /** Colour of the other pages' dots. */
    fun setIndicatorColor(color: Int): IndicatorView {
        this.color = color
        return this
    }

    /** Colour of the current page's dot. */
    fun setIndicatorSelectorColor(color: Int): IndicatorView {
        selectedColor = color
        return this
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = if (count > 0) count * 2 * radius + (count - 1) * gap else 0f
        setMeasuredDimension(width.toInt() + 1, (2 * radius).toInt() + 1)
    }

    override fun onDraw(canvas: Canvas) {
        for (i in 0 until count) {
            paint.color = if (i == current) selectedColor else color
            canvas.drawCircle(radius + i * (2 * radius + gap), radius, radius, paint)
        }
    }
}
