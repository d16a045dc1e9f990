/*
 * Shows the final sharing step for an animation: a preview player, name and HTML description
 * fields, and a chip list of social integrations to share to. Each user action (share and
 * add-integration clicks, menu items, dialog buttons, description taps, player callbacks) is
 * forwarded to the injected presenter. The presenter in turn drives this screen through the view
 * methods. onViewBound wires the action bar, the chip list and the listeners once the layout is
 * bound. The descriptionTouched flag is shared by the touch listener and onResume.
 */
package com.obvavo.beam.presentation.share.details

import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import androidx.annotation.StringRes
import com.afollestad.materialdialogs.MaterialDialog
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.obvavo.beam.R
import com.obvavo.beam.extensions.glide
import com.obvavo.beam.extensions.loadSocialProfileImage
import com.obvavo.beam.extensions.showLoader
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.presentation.share.ShareRequirementsFragment
import com.obvavo.beam.tools.CommonDialogsFactory
import com.obvavo.bodymovin.models.Animation
import com.jakewharton.rxbinding2.view.clicks
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration
import io.reactivex.Completable
import kotlinx.android.synthetic.main.activity_share_details.*
import net.idik.lib.slimadapter.SlimAdapter
import org.koin.android.ext.android.inject

class ShareDetailsActivity : BaseActivity<ShareDetailsContract.View, ShareDetailsContract.Presenter>(),
    ShareDetailsContract.View {

    override val presenter: ShareDetailsContract.Presenter by inject()
    override val layoutId: Int
        get() = R.layout.activity_share_details
    override var name: String
        get() = nameView.text.toString()
        set(value) = nameView.setText(value)
    /**
     * Reads and writes the same view as description, but as plain text; description goes through
     * the editor's HTML conversion instead.
     */
    override var descriptionText: String
        get() = descriptionView.text.toString()
        set(value) = descriptionView.setText(value)
    override var description: String
        get() = descriptionView.getHtml(false)
        set(value) = descriptionView.setHtml(value)

    private val dialogsFactory: CommonDialogsFactory by inject()

    private val adapter = SlimAdapter.create()

    private var loaderDialog: MaterialDialog? = null

    /**
     * Set on the first description tap and cleared in onResume, so the presenter hears about at
     * most one tap per resume.
     */
    private var descriptionTouched = false

    override fun onViewBound() {
        setupActionBar(R.string.ready_to_beam)
        setupShareList()
        setupListeners()
    }

    /**
     * The two groups are mutually exclusive: true shows only the add-integrations button, while
     * false shows the share label, button and chip list and hides the add button.
     */
    override fun setAddIntegrationButtonVisible(visible: Boolean) {
        shareLabel.visibility = if (visible) View.GONE else View.VISIBLE
        share.visibility = if (visible) View.GONE else View.VISIBLE
        shareToList.visibility = if (visible) View.GONE else View.VISIBLE
        addIntegrations.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setBeamSize(width: Int, height: Int) = previewPlayer.setBeamSize(width, height, drawInRect = false)

    override fun showDisconnectedIntegrationDialog(integrationsNameRes: List<Int>) {
        dialogsFactory.showDisconnectedIntegrationDialog(this, integrationsNameRes) {
            presenter.openSocialMediaIntegrations()
        }
    }

    /**
     * Starts Glide loads for every integration with a non-null image URL, so the chip avatars can
     * appear without waiting; items without a URL are skipped. For example, two integrations
     * become three adapter items.
     */
    override fun showIntegrations(items: List<SocialIntegration>) {
        items.forEach {
            it.imgUrl?.let { imgUrl ->
                glide.load(imgUrl).preload()
            }
        }

        // The trailing placeholder item is rendered by the default "select" layout
        adapter.updateData(items + Any())
    }

    override fun showDescriptionInfoDialog(onDismissClick: () -> Unit) {
        dialogsFactory.showDescriptionInfoDialog(this) {
            onDismissClick()
        }
    }

    /**
     * Not cancelable, so the user must pick one button: the positive one calls stayAndContinue and
     * the negative one calls exit.
     */
    override fun showDialogWithStayOrContinue(@StringRes messageRes: Int) {
        MaterialDialog(this)
            .message(messageRes)
            .cancelable(false)
            .positiveButton(R.string.stay_and_continue) {
                presenter.stayAndContinue()
            }
            .negativeButton(R.string.leave) {
                presenter.exit()
            }
            .show()
    }

    override fun displaySettingsDialog() = dialogsFactory.showSettingsDialog(this)

    /**
     * The returned Completable is handed to the caller; the player stays hidden until a frame is
     * ready.
     */
    override fun loadAnimation(animation: Animation): Completable = previewPlayer.loadAnimation(
        animation,
        hideUntilFrameReady = true
    )

    /**
     * Menu actions are dispatched to the presenter before the superclass handles the item; the
     * home button simply finishes the activity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.saveDraft -> presenter.saveDraft()
            R.id.saveGr -> presenter.saveToGr()
            R.id.saveToPhotos -> presenter.saveToPhoto()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.save_as_draft_menu, menu)
        // The save-to-gr menu is added only if the presenter allows it at the time the options
        // menu is created.
        if (presenter.shouldShowSaveToGr) {
            menuInflater.inflate(R.menu.save_to_gr_menu, menu)
        }

        return true
    }

    private fun setupListeners() {
        share.clicks()
            .subscribe { presenter.onShareClick() }

        addIntegrations.clicks()
            .subscribe { presenter.onAddIntegrationsClick() }

        previewPlayer.onPlayerLoaded = { presenter.onPlayerLoaded() }
        // Once an animation finishes loading, the preview jumps to its last frame, so the final
        // state is shown.
        previewPlayer.onAnimationLoaded = { previewPlayer.moveToLastFrame() }

        descriptionInfoContainer.clicks()
            .subscribe { presenter.onDescriptionInfoClick() }

        // Notifies the presenter only on the first tap since the last resume and consumes the touch
        descriptionView.setOnTouchListener { _, event ->
            return@setOnTouchListener when (event.action) {
                // Only ACTION_UP is consumed; down and move events return false and reach the
                // editor normally.
                MotionEvent.ACTION_UP -> {
                    // The flag is set after the check, so later taps call nothing until onResume
                    // clears it.
                    if (!descriptionTouched) presenter.onDescriptionFocused()
                    descriptionTouched = true
                    true
                }
                else -> false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Clearing here lets the first tap after returning to the screen notify the presenter
        // again.
        descriptionTouched = false
    }

    override fun openShareFragment(bundle: Bundle) {
        // The fragment is added with a tag but no container, so it has no place in the layout; its
        // arguments are set before the commit.
        val fragment = ShareRequirementsFragment()
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction()
            .add(fragment, "share_fragment")
            .commit()
    }

    override fun showLoader() {
        // The dialog is kept so hideLoader can dismiss it; if no loader was shown, hideLoader does
        // nothing.
        loaderDialog = MaterialDialog(this).showLoader()
    }

    override fun hideLoader() {
        loaderDialog?.dismiss()
    }

    private fun setupShareList() {
        shareToList.layoutManager = ChipsLayoutManager.newBuilder(this)
            .build()

        // Transparent dividers sized by share_to_chips_margin serve only as spacing between chips.
        shareToList.addItemDecoration(
            VerticalDividerItemDecoration.Builder(this)
                .color(Color.TRANSPARENT)
                .sizeResId(R.dimen.share_to_chips_margin)
                .build()
        )

        // SocialIntegration items use the round avatar layout, and any other item (the trailing
        // placeholder) falls back to the default select layout; both kinds route their clicks to
        // onSocialSelectClick.
        adapter.register<SocialIntegration>(R.layout.item_social_round) { integration, injector ->
            injector.loadSocialProfileImage(R.id.profileImageDraweeView, integration.imgUrl)
                .image(R.id.profileImageBg, integration.type.iconRes)
                .clicked(R.id.socialRound) { presenter.onSocialSelectClick() }
        }.registerDefault(R.layout.item_social_select) { _, injector ->
            injector.clicked(R.id.select) { presenter.onSocialSelectClick() }
        }.attachTo(shareToList)
    }
}
