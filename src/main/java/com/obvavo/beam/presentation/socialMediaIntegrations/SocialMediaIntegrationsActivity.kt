/*
 * Shows a list of social media accounts, both connected and unconnected, under section headers,
 * and passes the user's taps to an injected presenter. The presenter drives the screen through the
 * View methods: it pushes rows into the SlimAdapter, toggles the Done button, opens the Facebook
 * group or page screens and asks for disconnect confirmation. Each model class gets its own row
 * binding, registered in onViewBound. The options menu is rebuilt after every item update so that
 * the Done item follows presenter.isDoneEnabled().
 */
package com.obvavo.beam.presentation.socialMediaIntegrations

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import com.afollestad.materialdialogs.MaterialDialog
import com.obvavo.beam.R
import com.obvavo.beam.extensions.attachDefaultHorizontalDivider
import com.obvavo.beam.extensions.loadSocialProfileImage
import com.obvavo.beam.extensions.showDescription
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.presentation.socialMediaIntegrations.fbGroups.FbGroupsActivity
import com.obvavo.beam.presentation.socialMediaIntegrations.fbPages.FbPagesActivity
import com.obvavo.beam.presentation.socialMediaIntegrations.models.SectionHeader
import com.obvavo.beam.presentation.socialMediaIntegrations.models.SocialIntegrationConnectedViewModel
import com.obvavo.beam.presentation.socialMediaIntegrations.models.SocialIntegrationUnconnectedViewModel
import com.obvavo.beam.presentation.socialMediaIntegrations.models.SocialIntegrationViewModel
import kotlinx.android.synthetic.main.activity_nested_settings.*
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import org.koin.android.ext.android.inject

class SocialMediaIntegrationsActivity : BaseActivity<SocialMediaIntegrationsContract.View, SocialMediaIntegrationsContract.Presenter>(), SocialMediaIntegrationsContract.View {
    override val presenter: SocialMediaIntegrationsContract.Presenter by inject()
    override val layoutId = R.layout.activity_nested_settings

    private val adapter = SlimAdapter.create()
    /**
     * Set only by showDoneButton and read by onCreateOptionsMenu to decide whether the Done item
     * is inflated at all.
     */
    private var doneButtonShown = false

    override fun onViewBound() {
        nestedSettingsList.attachDefaultHorizontalDivider(adapter, SectionHeader::class)
        registerItems()
    }

    override fun showDoneButton(show: Boolean) {
        doneButtonShown = show
        setupActionBar(R.string.social_media_integration, !show)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (doneButtonShown) {
            menuInflater.inflate(R.menu.done_menu, menu)
            menu.findItem(R.id.doneItem).apply {
                // mutate gives this item its own drawable state, so the alpha change below does
                // not leak into other users of the same icon drawable.
                icon.mutate()
                isEnabled = presenter.isDoneEnabled()
                // A disabled Done item is dimmed to 90 of 255 (about 35% opacity), and an enabled
                // one stays fully opaque.
                icon.alpha = if (isEnabled) 255 else 90
            }
        }
        // Returns true even when nothing was inflated, which leaves the menu empty when Done is
        // hidden.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.doneItem -> {
                // Done only closes the screen and saves nothing here.
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun registerItems() {
        // SlimAdapter picks a binding by the runtime class of each item, so one list can mix
        // headers with both kinds of account row.
        adapter.register<SectionHeader>(R.layout.item_settings_title) { data, injector ->
            injector.text(R.id.title, data.name)
        }
        // Connected rows respond only to taps on the action view, which go to
        // presenter.disconnectClick.
        adapter.register<SocialIntegrationConnectedViewModel>(R.layout.item_social_integration) { data, injector ->
            injector
                    .text(R.id.name, data.userName)
                    .tag(R.id.action, "Disconnect${data.type}")
                    .showDescription(R.id.description, data.type)
                    .image(R.id.actionIcon, R.drawable.disconnect)
                    .clicked(R.id.action, View.OnClickListener { presenter.disconnectClick(data) })
                    .image(R.id.typeIcon, data.type.strokeIconRes)
                    .loadSocialProfileImage(R.id.accountPic, data.imgUrl)
        }
        // Unconnected rows reuse the same layout but show the type's own name and icon, hide the
        // description and make the whole row clickable.
        adapter.register<SocialIntegrationUnconnectedViewModel>(R.layout.item_social_integration) { data, injector: IViewInjector<*> ->
            injector
                    .text(R.id.name, data.type.nameRes)
                    .image(R.id.accountPic, data.type.iconRes)
                    .with(R.id.accountPic, CenterCropAction)
                    .image(R.id.actionIcon, R.drawable.ic_plus)
                    .visibility(R.id.description, View.GONE)
                    .clicked(R.id.item, View.OnClickListener { presenter.connectClick(data) })
        }

        // Attached only after all three bindings are registered.
        adapter.attachTo(nestedSettingsList)
    }

    override fun showSocialIntegrationItems(items: List<SocialIntegrationViewModel>) {
        // Replaces the adapter's whole data set with the new list.
        adapter.updateData(items)
        // Makes Android call onCreateOptionsMenu again, so the Done item's enabled state is read
        // afresh for the new items.
        invalidateOptionsMenu()
    }

    override fun showFbGroupList() {
        startActivity(Intent(this, FbGroupsActivity::class.java))
    }

    override fun showFbPageList() {
        startActivity(Intent(this, FbPagesActivity::class.java))
    }

    override fun showDoYouWantDisconnectDialog(item: SocialIntegrationConnectedViewModel) {
        MaterialDialog(this).apply {
            message(text = getString(R.string.do_you_want_to_disconnect, item.userName))
            // The presenter disconnects only on Yes, and No just dismisses the dialog.
            positiveButton(R.string.yes) { presenter.disconnect(item) }
            negativeButton(R.string.no)
            this.show()
        }
    }

    /**
     * Used only for the account picture in unconnected rows, so the type icon fills the view with
     * no background behind it.
     */
    private object CenterCropAction : IViewInjector.Action<ImageView> {
        override fun action(view: ImageView) = with(view) {
            scaleType = ImageView.ScaleType.CENTER_CROP
            background = null
        }
    }
}
