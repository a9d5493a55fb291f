/*
 * Shows a down arrow while the list can still scroll down; a tap on it scrolls by half the list
 * height. init first removes any scroll listeners already on the list.
 */
package com.prirara.funracecaractivitygames.helper

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RecyclerScrollHelper(private val list: RecyclerView, private val arrow: View) {
    init {
        list.clearOnScrollListeners()
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = update()
        })
        arrow.setOnClickListener { list.smoothScrollBy(0, list.height / 2) }
        update()
    }

    private fun update() {
        arrow.visibility = if (list.canScrollVertically(1)) View.VISIBLE else View.INVISIBLE
    }
}
