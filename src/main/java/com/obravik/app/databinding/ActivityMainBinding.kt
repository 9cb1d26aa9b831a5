/*
 * inflate builds the tree with no parent, so the caller must pass root to setContentView. The four
 * views are looked up once in the constructor, and an id missing from the layout throws there, not
 * on first use.
 */
package com.obravik.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obravik.app.R

/**
 * View binding of layout activity_main, written by hand: no build plugin generates it here.
 */
class ActivityMainBinding private constructor(val root: View) {
    val bannerAdViewContainer: FrameLayout = root.findViewById(R.id.bannerAdViewContainer)
    /**
     * Shown in place of the list while there are no log rows.
     */
    val lnEmptyLog: LinearLayout = root.findViewById(R.id.lnEmptyLog)
    val swipeRefreshLayout: SwipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false))
    }
}
