/*
 * Runs the main screen: a bottom navigation bar whose tab changes are passed to an injected
 * presenter, and a container in which the presenter shows fragments. The presenter also opens
 * dialogs through the view callbacks and gets the user's answers back. A fragment requested while
 * the activity is below STARTED is kept in pendingFragment and shown in onPostResume.
 */
package com.obvavo.beam.presentation.main

import android.graphics.Typeface
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.afollestad.materialdialogs.MaterialDialog
import com.obvavo.beam.R
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.tools.CommonDialogsFactory
import com.google.android.material.bottomnavigation.LabelVisibilityMode.LABEL_VISIBILITY_LABELED
import kotlinx.android.synthetic.main.activity_main.*
import org.koin.android.ext.android.inject

class MainActivity : BaseActivity<MainContract.View, MainContract.Presenter>(), MainContract.View {

    override val layoutId: Int = R.layout.activity_main
    override val presenter: MainContract.Presenter by inject()

    /**
     * Holds only the latest deferred request, because each new call to openInContainer overwrites
     * it.
     */
    private var pendingFragment: Fragment? = null
    private val dialogsFactory: CommonDialogsFactory by inject()

    override fun onViewBound() {
        navigation.run {
            enableAnimation(false)
            labelVisibilityMode = LABEL_VISIBILITY_LABELED
            isItemHorizontalTranslationEnabled = false
            setTextSize(9f)
            setTypeface(Typeface.create("lato", Typeface.BOLD))
            // Tapping the tab that is already selected returns false and skips the presenter. Any
            // other tab is passed on, and returning true lets the bar mark it as selected.
            setOnNavigationItemSelectedListener { menuItem ->
                if (selectedItemId != menuItem.itemId) {
                    navigateToMenuItem(menuItem.itemId)
                    true
                } else {
                    false
                }
            }

            // The tab titles come from string resources and are upper-cased with the device's
            // default locale.
            menu.run {
                findItem(R.id.menu_dashboard).title = getString(R.string.dashboard).toUpperCase()
                findItem(R.id.menu_my_beams).title = getString(R.string.beams).toUpperCase()
                findItem(R.id.menu_new_beam).title = getString(R.string.templates).toUpperCase()
                findItem(R.id.menu_settings).title = getString(R.string.settings).toUpperCase()
            }
        }

        create.setOnClickListener {
            presenter.createClick()
        }
    }

    /**
     * Read from the bar each time, so it always matches the tab now highlighted.
     */
    override val selectedTabId: Int
        get() = navigation.selectedItemId

    /**
     * Applies a fragment that was deferred while the activity was not yet started; openInContainer
     * then clears it.
     */
    override fun onPostResume() {
        super.onPostResume()
        pendingFragment?.let { openInContainer(it) }
    }

    override fun selectPage(@IdRes itemId: Int) {
        navigation.selectedItemId = itemId
    }

    private fun navigateToMenuItem(item: Int) {
        when (item) {
            R.id.menu_dashboard -> presenter.dashboardClick()
            R.id.menu_my_beams -> presenter.myBeamsClick()
            R.id.menu_new_beam -> presenter.newBeamClick()
            R.id.menu_settings -> presenter.settingsClick()
        }
    }

    override fun showDisconnectedIntegrationDialog(integrationsNameRes: List<Int>) {
        dialogsFactory.showDisconnectedIntegrationDialog(this, integrationsNameRes) {
            presenter.openSocialMediaIntegrations()
        }
    }

    override fun openInContainer(fragment: Fragment) {
        // commitNow swaps the fragment at once, but only from STARTED onwards. Before that, the
        // fragment is deferred rather than committed.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitNow()
            pendingFragment = null
        } else {
            pendingFragment = fragment
        }
    }

    override fun onBackPressed() {
        // On any tab whose position is above 0, back returns to the dashboard tab instead of
        // leaving the activity.
        if (navigation.currentItem > 0) selectPage(R.id.menu_dashboard) else super.onBackPressed()
    }

    override fun askForUnfinishedBeam() {
        MaterialDialog(activity).show {
            message(R.string.you_have_unfinished_work)
            positiveButton(R.string.yes) {
                presenter.openUnfinishedWork()
            }
            negativeButton(R.string.no) {
                presenter.ignoreUnfinishedWork()
            }
            // The dialog cannot be dismissed, so the presenter always gets either
            // openUnfinishedWork or ignoreUnfinishedWork.
            cancelable(false)
        }
    }
}
