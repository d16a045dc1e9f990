/*
 * Runs a welcome pager of empty pages whose swipes drive an animation's progress and cross-fade
 * the promo text, while a step indicator and button follow the page. Scroll callbacks turn page
 * position plus offset into a blended progress fraction. The last page's button, like the skip
 * link, hands off to the presenter, which opens login.
 */
package com.obvavo.beam.presentation.welcome

import android.content.Intent
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.obvavo.beam.R
import com.obvavo.beam.extensions.setGone
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.presentation.login.LoginActivity

import kotlinx.android.synthetic.main.activity_welcome.*

import org.koin.android.ext.android.inject

/**
 * Linear interpolation toward other; for example 0f.lerp(10f, .25f) gives 2.5f, and amount 0
 * returns this unchanged.
 */
fun Float.lerp(other: Float, amount: Float) =
    this + amount * (other - this)

class WelcomeActivity :
    BaseActivity<WelcomeContract.View, WelcomeContract.Presenter>(),
    WelcomeContract.View {

    override val presenter: WelcomeContract.Presenter by inject()

    override val layoutId = R.layout.activity_welcome
    private val pagerAdapter = AnimationControlPagerAdapter()
    // Animation positions per page; divided by the last one to get the progress
    private val progressStops = floatArrayOf(200f, 756f, 1224f, 1945f, 1945f)

    override fun onViewBound() {
        getStartedButton.setOnClickListener {
            // On the last page the button leaves for login instead of advancing.
            if (animationControl.currentItem == pagerAdapter.count - 1) {
                presenter.onSkipClick()
            } else {
                animationControl.setCurrentItem(animationControl.currentItem + 1)
            }
        }
        animationControl.adapter = pagerAdapter
        stepIndicator.updateItemCount(pagerAdapter.count)
        stepIndicator.selectButtonListener = { animationControl.setCurrentItem(it, true) }
        showStep(0)
        addPageChangeListener()
        skipToLogin.setOnClickListener { presenter.onSkipClick() }
    }

    private fun addPageChangeListener() {
        animationControl.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Indicator and text switch at the halfway point of a swipe, when the fade below
                // has brought alpha to zero.
                showStep(position + (if (positionOffset >= .5f) 1 else 0))
                // Alpha falls from 1 to 0 over the first half of a swipe and rises back over the
                // second; offsets .25 and .75 both give .5.
                if (positionOffset < .5f) promoText.alpha = 1 - 2 * positionOffset
                else promoText.alpha = (positionOffset - .5f) * 2
                animationControl.duration = if (position >= 2) 1700 else 1200
                // Blends the fractions of the two neighbouring stops by the offset: position 1 at
                // offset .5 mixes 756/1945 ≈ .389 with 1224/1945 ≈ .629, giving about .509.
                val lerp = (progressStops[position] / progressStops.last()).lerp(progressStops[position + 1] / progressStops.last(), positionOffset)
                animationView.progress = lerp
            }

            override fun onPageSelected(position: Int) {
                skipToLogin.setGone(position == pagerAdapter.count - 1)
                getStartedButton.setText(if (position == pagerAdapter.count - 1) R.string.get_started else R.string.continuee)
            }
        })
    }

    private fun showStep(step: Int) {
        stepIndicator.selectElement(step)
        promoText.setText(promoTextIds[step])
    }

    inner class AnimationControlPagerAdapter : PagerAdapter() {
        override fun isViewFromObject(view: View, target: Any) = view == target
        override fun getCount() = promoTextIds.size
        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            container.removeView(view as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = View(this@WelcomeActivity)
            container.addView(view)
            return view
        }
    }

    // Sets the page count; progressStops needs at least one more entry than this, since scrolling
    // reads position + 1.
    private val promoTextIds = arrayOf(
        R.string.welcome_1,
        R.string.welcome_2,
        R.string.welcome_3,
        R.string.welcome_4)

    override fun openLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
    }
}
