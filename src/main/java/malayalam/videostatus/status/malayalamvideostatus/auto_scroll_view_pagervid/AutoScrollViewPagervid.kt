package malayalam.videostatus.status.malayalamvideostatus.auto_scroll_view_pagervid

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.Scroller

import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager that moves to the next page every interval, and back to the first after the last.
 * The scroll factor makes each page change that many times slower.
 */
class AutoScrollViewPagervid(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private val handler = Handler(Looper.getMainLooper())
    private var interval = 0L
    private val scroller = FactorScroller(context)

    private val next = object : Runnable {
        override fun run() {
            val count = adapter?.count ?: 0
            if (count > 0) setCurrentItem((currentItem + 1) % count, true)
            handler.postDelayed(this, interval)
        }
    }

    init {
        // ViewPager keeps its Scroller private: this one is put in its place to slow page changes.
        val field = ViewPager::class.java.getDeclaredField("mScroller")
        field.isAccessible = true
        field.set(this, scroller)
    }

    fun startAutoScroll(intervalMs: Int) {
        interval = intervalMs.toLong()
        handler.removeCallbacks(next)
        handler.postDelayed(next, interval)
    }

    fun setScrollFactor(factor: Double) {
        scroller.factor = factor
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacks(next)
        super.onDetachedFromWindow()
    }

    private class FactorScroller(context: Context) : Scroller(context) {
        var factor = 1.0

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            super.startScroll(startX, startY, dx, dy, (duration * factor).toInt())
        }
    }
}
