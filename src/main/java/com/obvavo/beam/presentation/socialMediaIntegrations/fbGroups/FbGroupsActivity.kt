/*
 * Lists the groups the presenter supplies and sends a tapped row back to it. onViewBound registers
 * the row layout with the SlimAdapter and attaches it to groupList before any data arrives.
 * showGroups then swaps in new data. When the list is empty, an animated empty view takes the
 * place of the rows.
 */
package com.obvavo.beam.presentation.socialMediaIntegrations.fbGroups

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.obvavo.beam.R
import com.obvavo.beam.extensions.fromHtmlCompat
import com.obvavo.beam.extensions.loadSocialProfileImage
import com.obvavo.beam.extensions.showLoader
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.presentation.base.BaseActivity
import kotlinx.android.synthetic.main.activity_fb_groups.*
import kotlinx.android.synthetic.main.view_empty_with_image.view.*
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimAdapterEx
import org.koin.android.ext.android.inject

class FbGroupsActivity : BaseActivity<FbGroupsContract.View, FbGroupsContract.Presenter>(), FbGroupsContract.View {

    override val layoutId = R.layout.activity_fb_groups

    override val presenter: FbGroupsContract.Presenter by inject()

    /**
     * Keeps the dialog from the latest showLoader so that hideLoader can dismiss it; while it is
     * null, hideLoader does nothing.
     */
    private var loaderDialog: MaterialDialog? = null

    private val adapter = SlimAdapter.create(SlimAdapterEx::class.java)

    override fun showLoader() {
        loaderDialog = MaterialDialog(this).showLoader()
    }

    override fun hideLoader() {
        loaderDialog?.dismiss()
    }

    override fun onViewBound() {
        setupActionBar(R.string.fb_groups)

        // Each row binds one SocialIntegration: its name, type icon, profile picture from imgUrl
        // and a plus icon. Tapping the row hands that same item to the presenter.
        adapter.register<SocialIntegration>(R.layout.item_social_integration) { socialIntegration, injector ->

            injector.text(R.id.name, socialIntegration.name)
            injector.image(R.id.icon, socialIntegration.type.iconRes)
            injector.loadSocialProfileImage(R.id.profilePicture, socialIntegration.imgUrl)
            injector.image(R.id.actionIcon, R.drawable.ic_plus)
                    .text(R.id.description, R.string.facebook_group)
            injector.clicked(R.id.item) {
                presenter.addGroupClicked(socialIntegration)
            }

        }.attachTo(groupList)

        groupList.layoutManager = LinearLayoutManager(this)
    }

    override fun showGroups(groups: List<SocialIntegration>) {
        adapter.updateData(groups)
        // The empty view is built only for an empty list. It is inflated without being attached
        // (false), and the adapter shows it in place of rows.
        if (groups.isEmpty()) {
            val emptyView = layoutInflater.inflate(R.layout.view_empty_with_image,
                    findViewById<RecyclerView>(R.id.templatesListRV), false) as ViewGroup
            emptyView.imageView.setAnimation("animations/all_connect.json")
            emptyView.imageView.playAnimation()

            // The message is HTML, built from all_groups_connected with the fb_groups label as its
            // argument.
            emptyView.emptyView.text =
                    fromHtmlCompat(getString(R.string.all_groups_connected, getString(R.string.fb_groups)))
            adapter.enableEmptyView(emptyView)
        }
    }

}
