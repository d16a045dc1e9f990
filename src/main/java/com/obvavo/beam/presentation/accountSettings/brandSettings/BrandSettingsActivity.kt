/*
 * Shows the brand settings screen as one list, where the class of each item the presenter passes
 * to showItems decides which row it becomes. onViewBound registers one binder per item type on a
 * SlimAdapter: business type, description toggle, description text, Etsy add or account, brand
 * colors or their empty state, badge, and section titles. It then enables diffing and attaches the
 * adapter to the list. Each row's clicks go back to the presenter, except the description row,
 * which first opens an edit dialog and sends the result through updateDescription. The presenter
 * also drives the loader through showLoader and hideLoader.
 */
package com.obvavo.beam.presentation.accountSettings.brandSettings

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.Checkable

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.customview.customView
import com.obvavo.beam.R
import com.obvavo.beam.extensions.attachDefaultHorizontalDivider
import com.obvavo.beam.extensions.gone
import com.obvavo.beam.extensions.glideLoad
import com.obvavo.beam.extensions.invisible
import com.obvavo.beam.extensions.showKeyboard
import com.obvavo.beam.models.database.Badge
import com.obvavo.beam.models.database.NoBadge
import com.obvavo.beam.presentation.accountSettings.AccountSettingsContract
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.repositories.database.BusinessType
import com.obvavo.beam.repositories.etsy.EtsyRepository
import com.obvavo.beam.tools.SimpleStableIdAdapter

import kotlinx.android.synthetic.main.activity_nested_settings.*
import kotlinx.android.synthetic.main.dialog_beam_description.view.*

import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector

import org.koin.android.ext.android.inject

class BrandSettingsActivity : BaseActivity<BrandSettingsContract.View, BrandSettingsContract.Presenter>(),
    BrandSettingsContract.View {
    override val layoutId: Int = R.layout.activity_nested_settings
    /**
     * Binders registered in onViewBound are picked by each data item's class, so every type the
     * presenter sends to showItems needs a matching register call.
     */
    private val adapter = SlimAdapter.create(SimpleStableIdAdapter::class.java)
    /**
     * Resolved through Koin on first access; the presenter override below only exposes it.
     */
    private val presenterLazy by inject<BrandSettingsContract.Presenter>()

    override val presenter: BrandSettingsContract.Presenter
        get() = presenterLazy

    override fun onViewBound() {
        setupActionBar(R.string.brandSettings)
        nestedSettingsList.attachDefaultHorizontalDivider(adapter, AccountSettingsContract.Title::class)
        adapter
            .register(R.layout.item_settings_description_with_text_button,
                SlimInjector<BusinessTypeWithDescription> { data, injector ->
                    val businessType = data.businessType

                    injector
                        .text(R.id.name, R.string.business_type)
                        .text(R.id.description, data.getTypeWithDescription(this))
                        .textColor(
                            R.id.description,
                            if (businessType == BusinessType.NOT_SET) {
                                getColor(R.color.lightSlateGray)
                            } else {
                                Color.BLACK
                            }
                        )
                        .typeface(R.id.description, Typeface.DEFAULT)
                        .gone(R.id.arrowRight, businessType == BusinessType.NOT_SET)
                        .invisible(R.id.rightButton, businessType != BusinessType.NOT_SET)
                        .text(R.id.rightButton, R.string.set)
                        .clicked(R.id.container) {
                            presenter.businessTypeClicked()
                        }
                }
            )
            .register(R.layout.item_settings_checkbox_description, SlimInjector<Boolean> { isEnabled, injector ->
                injector
                    .visible(R.id.checkbox)
                    .gone(R.id.rightIcon)
                    .text(R.id.name, R.string.enable_description)
                    .text(R.id.description, R.string.enable_description_description)
                    .checked(R.id.checkbox, isEnabled)
                    .clicked(R.id.checkbox) {
                        // A checkbox has already toggled when its click fires, so isChecked is the
                        // new state sent to the presenter.
                        presenter.toggleDescriptionEnabled((it as Checkable).isChecked)
                    }
            })
            .register(R.layout.item_settings_checkbox_description, SlimInjector<String> { description, injector ->
                injector
                    .gone(R.id.checkbox)
                    .visible(R.id.rightIcon)
                    .text(
                        R.id.description,
                        if (description.isNotBlank()) description else getString(R.string.no_description_set)
                    )
                    .text(R.id.name, R.string.description_title)
                    .clicked(R.id.container) {
                        showDescriptionDialog(description)
                    }
            })
            .register(R.layout.item_settings_description_with_text_button, SlimInjector<EtsyAdd> { _, injector ->
                injector
                    .clicked(R.id.container) {
                        presenter.onEtsyClick()
                    }
                    .text(R.id.name, R.string.etsy_integration)
                    .text(R.id.description, R.string.start_from_no_etsy_products_description)
                    .text(R.id.rightButton, R.string.add)
            })
            .register(R.layout.item_etsy_shop_manage, SlimInjector<EtsyRepository.EtsyAccount> { data, injector ->
                injector.text(R.id.etsyShopName, data.shopName)
                    .glideLoad(R.id.etsyShopImage, data.shopIcon ?: "", R.drawable.ic_no_shop)
                    .clicked(R.id.container) {
                        presenter.onEtsyClick()
                    }
            })
            .register(R.layout.item_settings_brand_colors, SlimInjector<BrandColorsList> { data, injector ->
                bindBrandColors(injector, data)
            })
            .register(R.layout.item_settings_badges, SlimInjector<Badge> { data, injector ->
                injector
                    .clicked(R.id.container) {
                        presenter.badgesClicked()
                    }
                    .invisible(R.id.noBadgeText, data !is NoBadge)
                    .glideLoad(R.id.badgeImage, data.downloadUrl, R.drawable.ic_no_badge)
                    .text(R.id.name, R.string.default_badge)

            })
            .register(R.layout.item_settings_description_with_text_button,
                SlimInjector<BrandColorsEmpty> { _, injector ->
                    injector
                        .clicked(R.id.container) {
                            presenter.brandColorsClicked()
                        }
                        .text(R.id.name, R.string.brand_colors)
                        .text(R.id.description, R.string.add_your_brand_colors)
                        .text(R.id.rightButton, R.string.add)
                }
            )
            .register(R.layout.item_settings_title, TitleInjector)
            .enableDiff()
            .attachTo(nestedSettingsList)
    }

    /**
     * Shows up to four swatches from list.colors, and makes slots two to four invisible when the
     * list is shorter so the row keeps its layout. Each swatch gets its color from its own action
     * class, and any click on the row goes to brandColorsClicked.
     */
    private fun bindBrandColors(
        injector: IViewInjector<IViewInjector<*>>,
        list: BrandColorsList
    ) {
        injector
            .clicked(R.id.container) {
                presenter.brandColorsClicked()
            }
            .with(R.id.colorView1, FirstColorAction(list))
            .with(R.id.colorView2, SecondColorAction(list))
            .with(R.id.colorView3, ThirdColorAction(list))
            .with(R.id.colorView4, FourthColorAction(list))
            .invisible(R.id.colorItem2, list.colors.size < 2)
            .invisible(R.id.colorItem3, list.colors.size < 3)
            .invisible(R.id.colorItem4, list.colors.size < 4)
            .text(R.id.moreColorsText, if (list.colors.size > 4) "+${list.colors.size - 3}" else "")
    }

    /**
     * Opens a non-cancelable dialog, so only OK or Cancel closes it. OK sends the edited text to
     * the presenter and Cancel drops it.
     */
    private fun showDescriptionDialog(description: String) {
        MaterialDialog(this).apply {
            title(R.string.description_title)

            customView(R.layout.dialog_beam_description)
            positiveButton(R.string.ok) {
                // Reads the edit text's value when OK is clicked, not the description the dialog
                // was opened with.
                presenter.updateDescription(it.getCustomView().descriptionEditText.description)
            }

            negativeButton(R.string.cancel)
            cancelable(false)

            // The edit text is filled with the current description, focused and given the keyboard
            // only after the dialog is shown.
            show()

            getCustomView().descriptionEditText.apply {
                this.description = description
                requestFocus()
                this@BrandSettingsActivity.showKeyboard()
            }
        }
    }

    override fun showLoader() {
        loaderView.visibility = View.VISIBLE
    }

    override fun hideLoader() {
        loaderView.visibility = View.GONE
    }

    /**
     * Replaces the whole item list; with diffing enabled, the adapter works out which rows
     * changed.
     */
    override fun showItems(settings: List<Any>) {
        adapter.updateData(settings)
    }
}
