/*
 * Gives navigation fragments that show a RecyclerView a scroll-to-top action. While the fragment
 * is resumed, a local broadcast with the BottomNavigationNavFragment#TappedOnAlreadyActiveItem
 * action smoothly scrolls the list to position 0. Broadcasts sent while the fragment is paused are
 * missed, because the receiver is only registered between onResume and onPause.
 */
package com.prirero.android.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.prirero.android.models.navdoc.NavDoc
import com.prirero.android.ui.views.NavFragmentView

import timber.log.Timber

abstract class ScrollableNavFragment<ND : NavDoc, V : NavFragmentView<*, *>> : NavFragment<ND, V>() {

    protected abstract fun getRecyclerView(): RecyclerView?

    private val localBroadcastManager: LocalBroadcastManager
        get() = LocalBroadcastManager.getInstance(context!!)

    private val scrollToTopReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // Any exception, such as the non-null assertion on context failing, is logged here
                // instead of escaping the broadcast dispatch.
                scrollToTop()
            } catch (e: Exception) {
                Timber.e(e, "Couldn't scroll to top triggered from broadcast")
            }
        }
    }

    private fun scrollToTop() {
        val smoothScroller = object: LinearSmoothScroller(context!!) {
            // Puts the first item's top at the list's top, rather than stopping once it becomes
            // visible.
            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
        }

        smoothScroller.targetPosition = 0

        // Returns without scrolling when the subclass has no list or the list has no layout
        // manager yet.
        val recyclerView = getRecyclerView() ?: return

        val llm = recyclerView.layoutManager ?: return
        llm.startSmoothScroll(smoothScroller)
    }

    override fun onPause() {
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(scrollToTopReceiver)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        localBroadcastManager.registerReceiver(
            scrollToTopReceiver,
            IntentFilter("BottomNavigationNavFragment#TappedOnAlreadyActiveItem")
        )
    }
}
