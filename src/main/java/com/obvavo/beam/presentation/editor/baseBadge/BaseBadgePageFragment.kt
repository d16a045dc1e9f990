/*
 * Shows badges as a three-column grid and routes every user action to the presenter. A SlimAdapter
 * binds default badges, the no-badge entry, user badges and a new-badge placeholder, each to its
 * own item layout. The presenter pushes lists through updateData and forces a rebind through
 * notifyDataSetChange. Selection highlighting is asked of the presenter each time a row binds.
 * Deleting a user badge first goes through a confirmation dialog.
 */
package com.obvavo.beam.presentation.editor.baseBadge

import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.obvavo.beam.R
import com.obvavo.beam.extensions.glideLoad
import com.obvavo.beam.extensions.gone
import com.obvavo.beam.models.database.Badge
import com.obvavo.beam.models.database.DefaultBadge
import com.obvavo.beam.models.database.NoBadge
import com.obvavo.beam.models.database.UserBadge
import com.obvavo.beam.presentation.base.BaseFragment
import com.obvavo.beam.tools.CommonDialogsFactory
import com.obvavo.beam.tools.SimpleStableIdAdapter
import kotlinx.android.synthetic.main.fragment_simple_fixed_recyclerview.*
import net.idik.lib.slimadapter.SlimAdapter
import org.koin.android.ext.android.getKoin

abstract class BaseBadgePageFragment :
    BaseFragment<BaseBadgePageContract.View, BaseBadgePageContract.Presenter>(), BaseBadgePageContract.View {

    override val layoutId = R.layout.fragment_simple_fixed_recyclerview

    /**
     * Item bindings are registered in onViewBound, and updateData replaces the list it shows.
     */
    private val adapter = SlimAdapter.create(SimpleStableIdAdapter::class.java)

    /**
     * Resolved from Koin only when the settings dialog is first requested.
     */
    private val dialogsFactory: CommonDialogsFactory by lazy { getKoin().get<CommonDialogsFactory>() }

    override fun onViewBound() {
        recyclerViewItems.layoutManager = GridLayoutManager(activity, 3)
        // activity!! throws if the fragment is not attached when the view binds.
        recyclerViewItems.bottomSheet = activity!!.findViewById<ConstraintLayout>(R.id.bottomSheet)

        // Default and user badges share item_badge. Default badges always hide removeButton, while
        // user badges hide it only while selected, so the selected badge offers no delete action.
        adapter.register<DefaultBadge>(R.layout.item_badge){ item, injector ->
            injector.glideLoad(R.id.ivItem, item.downloadUrl, customize = { centerCrop() })
                    .with<ImageView>(R.id.ivItem) { it.scaleType = ImageView.ScaleType.CENTER_CROP }
                    .gone(R.id.selectedBlend, !isBadgeSelected(item))
                    .gone(R.id.removeButton)
                    .clicked(R.id.ivItem) {
                        presenter.selectBadge(item)
                    }
        }.register<NoBadge>(R.layout.item_no_badge) { item, injector ->
            injector.clicked(R.id.ivItem) {
                presenter.selectBadge(item)
            }
                .gone(R.id.selectedBlend, !isBadgeSelected(item))
        }.register<UserBadge>(R.layout.item_badge) { item, injector ->
            injector.glideLoad(R.id.ivItem, item.downloadUrl, customize = { centerCrop() })
                    .with<ImageView>(R.id.ivItem) { it.scaleType = ImageView.ScaleType.CENTER_CROP }
                    .gone(R.id.selectedBlend, !isBadgeSelected(item))
                    .gone(R.id.removeButton, isBadgeSelected(item))
                    .clicked(R.id.ivItem) {
                        presenter.selectBadge(item)
                    }
                    .clicked(R.id.removeButton) { showRemoveBadgeDialog(item.key) }
        }.register<BaseBadgePageContract.Presenter.NewBadge>(R.layout.item_new_badge) { _, injector ->
            injector.clicked(R.id.ivItem) {
                // The placeholder carries no data; tapping it only asks the presenter to start
                // creating a badge.
                presenter.createNewBadge()
            }
        }        .attachTo(recyclerViewItems)
    }

    /**
     * Rebinding every row re-runs isBadgeSelected, which is how a selection change reaches the
     * highlight, since the items themselves stay the same.
     */
    override fun notifyDataSetChange(){
        adapter.notifyDataSetChanged()
    }

    /**
     * Selection state lives in the presenter, not in the items.
     */
    private fun isBadgeSelected(badge: Badge) = presenter.shouldBeSelected(badge)

    override fun displaySettingsDialog(){
        dialogsFactory.showSettingsDialog(activity)
    }

    /**
     * The list is untyped because it mixes badge subtypes with the NewBadge marker.
     */
    override fun updateData(badges: List<Any>){
        adapter.updateData(badges)
    }

    private fun showRemoveBadgeDialog(badgeKey: String){
        MaterialDialog(activity!!).show {
            title(R.string.confirm_badge_delete)
            message(R.string.permanently_remove_badge)
            // The badge is removed only on the positive button; cancel does nothing.
            positiveButton(R.string.remove) { presenter.removeBadge(badgeKey) }
            negativeButton(R.string.cancel)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
