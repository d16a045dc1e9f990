/*
 * Builds a screen that lists social integrations with checkboxes, followed by one final row for
 * managing social media, plus a Done menu action. Subclasses supply the click handling and the
 * Done enabled state through the abstract methods. The base class binds list rows and the menu
 * item to those methods. Each call to showSocialIntegrationItems replaces the data and rebuilds
 * the menu, so isDoneEnabled is read again after every update.
 */
package com.obvavo.beam.presentation.share.selectIntegrations

import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvavo.beam.R
import com.obvavo.beam.extensions.attachDefaultHorizontalDivider
import com.obvavo.beam.extensions.loadSocialProfileImage
import com.obvavo.beam.extensions.showDescription
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView
import com.obvavo.beam.presentation.socialMediaIntegrations.models.SectionHeader
import kotlinx.android.synthetic.main.activity_select_integrations.*
import net.idik.lib.slimadapter.SlimAdapter

abstract class BaseSelectIntegrationsActivity<VIEW : MvpView<PRESENTER>, PRESENTER : MvpPresenter<VIEW>> :
        BaseActivity<VIEW, PRESENTER>() {

    override val layoutId = R.layout.activity_select_integrations

    abstract fun socialIntegrationClick(integration: SocialIntegration)

    abstract fun isDoneEnabled(): Boolean

    abstract fun manageSocialMediaClick()

    abstract fun doneClick()

    /**
     * Created along with the activity, but attached to integrationsList only in setupAdapter,
     * which runs from onViewBound.
     */
    private val adapter = SlimAdapter.create()

    override fun onViewBound() {
        setupActionBar(R.string.beam_to)
        integrationsList.layoutManager = LinearLayoutManager(this)
        integrationsList.attachDefaultHorizontalDivider(adapter, *arrayOf(SectionHeader::class), marginRes = R.dimen.zero)
        setupAdapter()
    }

    /**
     * SocialIntegration items use the integration row layout and call socialIntegrationClick when
     * the row is tapped. Any other item type falls through to registerDefault and renders the
     * manage-social-media row.
     */
    private fun setupAdapter() = adapter
            .register<SocialIntegration>(R.layout.item_select_integration) { integration, injector ->
                injector.text(R.id.name, integration.name)
                        .showDescription(R.id.description, integration.type)
                        .checked(R.id.checkboxView, integration.enabled)
                        .clicked(R.id.item) { this.socialIntegrationClick(integration) }
                        .image(R.id.socialIcon, integration.type.iconRes)
                        .loadSocialProfileImage(R.id.profileImage, integration.imgUrl)
            }
            .registerDefault(R.layout.item_manage_social_media) { _, injector ->
                injector.clicked(R.id.manageSocialMedia) { this.manageSocialMediaClick() }
            }.attachTo(integrationsList)

    fun showSocialIntegrationItems(items: List<SocialIntegration>) {
        // Appending a plain Any() adds one non-integration item at the end, so the
        // manage-social-media row always appears last, even when items is empty.
        adapter.updateData(items + Any())
        // Rebuilds the options menu so the Done item reflects the isDoneEnabled value for the new
        // data.
        invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.done_menu, menu)
        menu.findItem(R.id.doneItem).apply {
            // mutate() gives this menu item its own drawable state, so the alpha change below does
            // not affect other uses of the same icon; a disabled Done icon is drawn at 90 of 255.
            icon.mutate()
            isEnabled = isDoneEnabled()
            icon.alpha = if (isEnabled) 255 else 90
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.doneItem -> doneClick()
            else -> return super.onOptionsItemSelected(item)
        }
        // Done is consumed here, while every other item id goes to the superclass.
        return true
    }
}
