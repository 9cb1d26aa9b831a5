package com.obravik.utils

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

object TouchEffect {
    /**
     * Dims the view while it is pressed and runs the action on a tap.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun attach(view: View, action: () -> Unit) {
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> v.alpha = 0.5f
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1f
            }
            false
        }
        view.setOnClickListener { action() }
    }
}
