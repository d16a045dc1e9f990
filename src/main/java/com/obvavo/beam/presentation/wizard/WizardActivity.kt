/*
 * Shows the wizard as a three-column grid of mixed items and passes each user action on to the
 * presenter. The presenter answers through the View methods with new item lists, continue-button
 * state, loader visibility and dialogs. A SlimAdapter binds each WizardItem subtype to its own
 * layout. Its diffing is enabled, so every showItems call replaces the whole list and the adapter
 * works out the changes. The presenter and the dialog factory are injected lazily with Koin, so
 * they are only resolved when first used.
 */
package com.obvavo.beam.presentation.wizard

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.obvavo.beam.R
import com.obvavo.beam.extensions.glideLoad
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.tools.CommonDialogsFactory
import kotlinx.android.synthetic.main.activity_wizard.*
import net.idik.lib.slimadapter.SlimAdapter
import org.koin.android.ext.android.inject

class WizardActivity : BaseActivity<WizardContract.View, WizardContract.Presenter>(), WizardContract.View {
    private val presenterLazy = inject<WizardContract.Presenter>()
    override val layoutId = R.layout.activity_wizard
    private val dialogsFactoryLazy = inject<CommonDialogsFactory>()
    private val dialogsFactory: CommonDialogsFactory by dialogsFactoryLazy
    override val presenter: WizardContract.Presenter by presenterLazy

    private val adapter = SlimAdapter.create()
    /**
     * The three columns let up to three one-span cells share a row; the span lookup set in
     * onViewBound decides each item's width.
     */
    private val layoutManager = GridLayoutManager(this, totalSpan)

    override fun onViewBound() {
        setupActionBar(R.string.start_from_scratch)
        setupAdapter()
        continueButton.setOnClickListener { presenter.onContinueClicked() }

        recyclerViewItems.adapter = adapter
        recyclerViewItems.layoutManager = layoutManager
        // Images and the "add image" tile share a row; every other item spans the full width.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The cast holds because showItems only supplies WizardItem lists; an item of any
                // other type would throw here. For example, [Title, Image, Image, Image, Image,
                // AddImage] gives the title its own row, three images on the next row, and then
                // one image next to the add tile.
                val item = adapter.getItem(position) as WizardItem
                return when (item) {
                    is WizardItem.Image,
                    WizardItem.AddImage -> singleSpan
                    else -> totalSpan
                }
            }
        }
    }

    private fun setupAdapter() {
        // Each subtype gets its own layout, except EmptyText and EmptyImage, which share one
        // layout and differ only in their message and in which presenter call the add button
        // makes. Remove and edit clicks pass the text or File itself to the presenter, not the
        // item's position.
        adapter.register<WizardItem.Text>(R.layout.item_wizard_text) { data, injector ->
            injector.text(R.id.textValue, data.text)
                .clicked(R.id.removeItem) { presenter.textRemoveClicked(data.text) }
                .clicked(R.id.item) { presenter.textEditClicked(data.text) }
        }.register<WizardItem.Image>(R.layout.item_wizard_image) { data, injector ->
            injector.glideLoad(
                R.id.image,
                data.file,
                R.drawable.ic_placeholder_image,
                { centerCrop() }
            )
                .clicked(R.id.removeItem) { presenter.imageRemoveClicked(data.file) }
        }.register<WizardItem.Empty>(R.layout.item_wizard_empty) { _, _ -> }
            .register<WizardItem.Divider>(R.layout.item_wizard_divider) { _, _ -> }
            .register<WizardItem.Title>(R.layout.item_wizard_title) { data, injector ->
                injector.text(R.id.title, data.textRes)
            }
            .register<WizardItem.EmptyText>(R.layout.item_wizard_add_empty) { data, injector ->
                injector.text(R.id.text, getString(R.string.wizard_no_texts_added, data.max))
                    .clicked(R.id.addButton) { presenter.onAddTextClicked() }
            }
            .register<WizardItem.EmptyImage>(R.layout.item_wizard_add_empty) { data, injector ->
                injector.text(R.id.text, getString(R.string.wizard_no_images_added, data.max))
                    .clicked(R.id.addButton) { presenter.onAddImageClicked() }
            }
            .register<WizardItem.AddText>(R.layout.view_add_button) { _, injector ->
                injector.clicked(R.id.addButton) { presenter.onAddTextClicked() }
            }
            .register<WizardItem.AddImage>(R.layout.item_wizard_add_image) { _, injector ->
                injector.clicked(R.id.addButton) { presenter.onAddImageClicked() }
            }
            .register<WizardItem.MaxItemsLabel>(R.layout.item_wizard_label) { data, injector ->
                injector.text(R.id.text, getString(data.textRes, data.max))
            }
            .enableDiff()
            .attachTo(recyclerViewItems)
    }

    /**
     * Back presses go only to the presenter and super is not called, so the screen stays open
     * unless the presenter shows the leave dialog or calls finish.
     */
    override fun onBackPressed() {
        presenter.onBackPressed()
    }

    override fun showLeaveDialog() {
        MaterialDialog(this)
            .apply {
                message(R.string.are_you_want_to_leave_creator)
                // Only a confirmed leave closes the screen; the negative button just dismisses the
                // dialog.
                positiveButton(R.string.yes) {
                    finish()
                }
                negativeButton(R.string.no)
                show()
            }
    }

    companion object {
        private const val totalSpan = 3
        private const val singleSpan = 1
    }

    override fun showItems(items: List<WizardItem>) {
        adapter.updateData(items)
    }

    /**
     * Hiding uses GONE, so the button takes no space; updateContinueButton instead keeps it
     * visible and only changes its enabled state and label.
     */
    override fun showContinueButton(show: Boolean) {
        continueButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun displaySettingsDialog() {
        dialogsFactory.showSettingsDialog(activity)
    }

    override fun updateContinueButton(templatesCount: Int) {
        // With a count of 0 the button is disabled and shows the disabled label; with any other
        // count, such as 2, it is enabled and shows the enabled label.
        continueButton.isEnabled = templatesCount != 0
        val textRes = if (templatesCount != 0) R.string.wizard_continue_enabled else R.string.wizard_continue_disabled
        continueButton.text = getString(textRes)
    }

    override fun showLoader() {
        loaderView.visibility = View.VISIBLE
    }

    override fun hideLoader() {
        loaderView.visibility = View.GONE
    }
}
