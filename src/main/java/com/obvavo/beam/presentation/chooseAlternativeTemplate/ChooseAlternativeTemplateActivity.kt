/*
 * Hosts the template-page fragment and a menu button that switches between one and two columns.
 * The presenter drives it. It hands the Beam to loadBeam, which passes it on to the fragment's
 * presenter. It also pushes the stored layout flag into twoColumnLayout, whose setter rebuilds the
 * menu.
 */
package com.obvavo.beam.presentation.chooseAlternativeTemplate

import android.view.Menu
import android.view.MenuItem
import com.obvavo.beam.R
import com.obvavo.beam.models.database.Beam
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.presentation.chooseAlternativeTemplate.chooseAlternativeTemplatePage.ChooseAlternativeTemplatePageFragment
import org.koin.android.ext.android.inject

class ChooseAlternativeTemplateActivity : BaseActivity<ChooseAlternativeTemplateContract.View, ChooseAlternativeTemplateContract.Presenter>(), ChooseAlternativeTemplateContract.View {
    /**
     * Looked up by id and cast on every access, so it throws if no fragment with that id is
     * attached.
     */
    private val pageFragment: ChooseAlternativeTemplatePageFragment
        get() = supportFragmentManager.findFragmentById(R.id.chooseAlternativeTemplatePageFragment) as ChooseAlternativeTemplatePageFragment

    override val layoutId: Int = R.layout.activity_choose_alternative_template
    override var twoColumnLayout: Boolean = false
        set(value) {
            field = value
            // Invalidating makes Android call onCreateOptionsMenu again, so the icon follows the
            // new value.
            invalidateOptionsMenu()
        }

    override val presenter: ChooseAlternativeTemplateContract.Presenter by inject()

    override fun onViewBound() {
        setupActionBar(R.string.designs_library)
    }

    override fun loadBeam(beam: Beam) {
        pageFragment.presenter.loadBeam(beam)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.change_layout_menu, menu)
        // The icon shows the layout a tap switches to: while in two columns it offers the
        // one-column icon.
        menu.findItem(R.id.changeLayout).setIcon(if (twoColumnLayout) R.drawable.ic_1_column else R.drawable.ic_2_column)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.changeLayout) {
            // The presenter only flips the stored setting; the new value comes back through its
            // subscription.
            presenter.toggleLayout()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
