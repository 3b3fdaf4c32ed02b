// Stand-in for the banner library's holder creator: makes the view of one page.
package com.to.aboomy.banner

import android.content.Context
import android.view.View

interface HolderCreator {
    fun createView(context: Context, position: Int, banner: Any): View
}
