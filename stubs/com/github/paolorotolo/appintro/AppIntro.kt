// Working replacement for AppIntro (com.github.paolorotolo.appintro), which no registry serves:
// only the members that IntroActivity uses. It shows the added slides one at a time, with Skip and
// Next/Done buttons.
package com.github.paolorotolo.appintro

import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Shows the added slides one at a time in a frame above Skip and Next/Done buttons, swapping
 * fragments only when Next is pressed, unlike AppIntro, whose slides sit in a pager the user can
 * also swipe.
 */
abstract class AppIntro : AppCompatActivity() {
    private val slides = ArrayList<Fragment>()
    private val containerId = View.generateViewId()
    private var current = 0
    private var fade = false
    lateinit var skipButton: Button
    lateinit var nextButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        skipButton = Button(this).apply {
            text = "Skip"
            setOnClickListener { onSkipPressed(slides[current]) }
        }
        nextButton = Button(this).apply {
            setOnClickListener {
                if (current == slides.lastIndex) onDonePressed(slides[current]) else show(current + 1)
            }
        }
        val buttons = LinearLayout(this).apply {
            addView(skipButton, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
            addView(nextButton, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(FrameLayout(context).apply { id = containerId }, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
            addView(buttons)
        })
    }

    /** The subclass adds its slides in onCreate; the first shows once that is done. */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        show(current)
    }

    private fun show(index: Int) {
        val old = supportFragmentManager.findFragmentById(containerId)
        current = index
        val transaction = supportFragmentManager.beginTransaction()
        if (fade) transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        transaction.replace(containerId, slides[index]).commitNow()
        nextButton.text = if (index == slides.lastIndex) "Done" else "Next"
        onSlideChanged(old, slides[index])
    }

    fun addSlide(fragment: Fragment) {
        slides.add(fragment)
    }

    fun setFadeAnimation() {
        fade = true
    }

    open fun onSkipPressed(currentFragment: Fragment) {}

    open fun onDonePressed(currentFragment: Fragment) {}

    open fun onSlideChanged(oldFragment: Fragment?, newFragment: Fragment?) {}
}
