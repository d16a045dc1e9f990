/*
 * A screen that walks the user through adding the app to a Facebook group. It shows five fixed,
 * numbered steps and two buttons. "Got it" asks the presenter to verify that the group was added,
 * and "maybe later" asks it to cancel. The presenter calls back into update to choose the
 * permission message, and it brackets its network check with showLoader and hideLoader, which
 * share the stored dialog.
 */
package com.obvavo.beam.presentation.socialMediaIntegrations.fbGroups.addBeamToGroup

import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.obvavo.beam.R
import com.obvavo.beam.extensions.showLoader
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.presentation.base.BaseActivity
import kotlinx.android.synthetic.main.activity_fb_groups_add_to_group.*
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import org.koin.android.ext.android.getKoin

class AddBeamToGroupActivity :
    BaseActivity<AddBeamToGroupContract.View, AddBeamToGroupContract.Presenter>(),
    AddBeamToGroupContract.View {

    /**
     * Holds the dialog from the latest showLoader call, so hideLoader dismisses only that one. It
     * stays null until the first call, so an earlier hideLoader does nothing.
     */
    private var loaderDialog: MaterialDialog? = null

    /**
     * Resolved from Koin the first time it is read, not when the activity is constructed.
     */
    override val presenter by lazy { getKoin().get<AddBeamToGroupContract.Presenter>() }

    override val layoutId = R.layout.activity_fb_groups_add_to_group

    override fun showLoader() {
        loaderDialog = MaterialDialog(this).showLoader()
    }

    override fun hideLoader() {
        loaderDialog?.dismiss()
    }

    /**
     * Wires the two buttons and the step list once the layout is bound. The buttons only forward
     * to the presenter, which decides how the screen closes.
     */
    override fun onViewBound() {
        setupActionBar()

        gotIt.setOnClickListener {
            presenter.checkIsGroupAdded()
        }

        maybeLater.setOnClickListener {
            presenter.cancel()
        }

        with(addAppToFacebookGroup) {
            layoutManager = LinearLayoutManager(this@AddBeamToGroupActivity)
            // The list is static: Item(1..5) pairs each step number with a string resource, and
            // ItemInjector renders every row of item_list_item.
            SlimAdapter.create()
                .register(R.layout.item_list_item, ItemInjector)
                .updateData(
                    listOf(
                        Item(1, R.string.facebook_add_group_step1),
                        Item(2, R.string.facebook_add_group_step2),
                        Item(3, R.string.facebook_add_group_step3),
                        Item(4, R.string.facebook_add_group_step4),
                        Item(5, R.string.facebook_add_group_step5)
                    )
                )
                .attachTo(addAppToFacebookGroup)
        }
    }

    /**
     * A group with isAvailableToChangeSettings true gets the standard message. False selects the
     * not-admin wording instead.
     */
    override fun update(facebookGroup: SocialIntegration) {
        toAllowBeamToPost.setText(
            if (facebookGroup.isAvailableToChangeSettings) {
                R.string.to_allow_beam_to_post
            } else {
                R.string.to_allow_beam_to_post_not_admin
            }
        )
    }

    private object ItemInjector : SlimInjector<Item> {
        override fun onInject(data: Item, injector: IViewInjector<out IViewInjector<*>>) {
            // The number gets a trailing ". ", so Item(3, …) shows "3. " followed by its step
            // text.
            injector.text(R.id.number, "${data.number}. ")
                .text(R.id.content, data.content)
        }
    }

    /**
     * content is a string resource id resolved by the injector, not literal text.
     */
    private data class Item(val number: Int, @StringRes val content: Int)
}
