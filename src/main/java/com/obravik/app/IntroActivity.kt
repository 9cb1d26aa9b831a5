/*
 * Runs a two-slide onboarding screen drawn edge to edge, with a fade between slides. Skipping and
 * finishing lead to the same exit: the INTRO flag is stored as true, MainActivity is started and
 * this activity is finished, so back does not return to the intro.
 */
package com.obravik.app

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.github.paolorotolo.appintro.AppIntro
import com.github.paolorotolo.appintro.AppIntroFragment
import com.obravik.CoreApplication

class IntroActivity : AppIntro() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.TRANSPARENT;
        window.navigationBarColor = Color.TRANSPARENT;
        // These flags let content draw behind the transparent status and navigation bars and hide
        // the navigation bar. The bar stays hidden except for a temporary reveal when the user
        // swipes from the edge.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        addSlide(
            AppIntroFragment.newInstance(
                getString(R.string.title_intro_1),
                getString(R.string.intro_1),
                R.drawable.ic_copy_intro,
                ContextCompat.getColor(this, R.color.md_red_500)
            )
        )
        addSlide(
            AppIntroFragment.newInstance(
                getString(R.string.title_intro_3),
                "",
                R.drawable.ic_rocket_start,
                ContextCompat.getColor(this, R.color.md_green_500)
            )
        )
        setFadeAnimation()
    }

    override fun onSkipPressed(currentFragment: Fragment) {
        super.onSkipPressed(currentFragment)
        goToNextPage()
    }

    override fun onDonePressed(currentFragment: Fragment) {
        super.onDonePressed(currentFragment)
        goToNextPage()
    }

    override fun onSlideChanged(oldFragment: Fragment?, newFragment: Fragment?) {
        super.onSlideChanged(oldFragment, newFragment)
    }

    private fun goToNextPage() {
        CoreApplication.getInstance().tinyDB.putBoolean("INTRO", true)
        val intent = Intent(this@IntroActivity, MainActivity::class.java)
        startActivity(intent)
        finish()
    }
}
