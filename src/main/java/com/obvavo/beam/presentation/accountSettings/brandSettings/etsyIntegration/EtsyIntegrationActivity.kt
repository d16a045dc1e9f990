/*
 * Renders the Etsy integration screen for EtsyIntegrationPresenter, which switches it between the
 * loading, no-shop and connected states. User taps go back to the presenter. Adding a shop calls
 * onAddShopClick directly, while removal first passes through a confirmation dialog. Shop images
 * are loaded with Glide into shopImageView, with drawable resources for the empty and missing-icon
 * cases.
 */
package com.obvavo.beam.presentation.accountSettings.brandSettings.etsyIntegration

import android.view.View

import androidx.annotation.DrawableRes

import com.afollestad.materialdialogs.MaterialDialog
import com.obvavo.beam.R
import com.obvavo.beam.extensions.glide
import com.obvavo.beam.presentation.base.BaseActivity

import kotlinx.android.synthetic.main.activity_etsy_integration.*

import org.koin.android.ext.android.inject

class EtsyIntegrationActivity : BaseActivity<EtsyIntegrationContract.View, EtsyIntegrationContract.Presenter>(),
    EtsyIntegrationContract.View {

    override val presenter by inject<EtsyIntegrationContract.Presenter>()

    override val layoutId = R.layout.activity_etsy_integration

    override fun onViewBound() {
        setupActionBar(R.string.etsy_integration)

        addShopButton.setOnClickListener {
            presenter.onAddShopClick()
        }

        removeIntegrationButton.setOnClickListener {
            showRemoveIntegrationDialog()
        }
    }

    override fun showLoader() {
        loaderView.visibility = View.VISIBLE
    }

    override fun hideLoader() {
        loaderView.visibility = View.GONE
    }

    /**
     * The add and remove buttons never show together. This state shows only add, and showShop
     * shows only remove.
     */
    override fun showEmptyScreen() {
        addShopTextView.setText(R.string.add_your_etsy_shop)
        showShopIcon(R.drawable.ic_shop)
        addShopButton.visibility = View.VISIBLE
        removeIntegrationButton.visibility = View.GONE
    }

    override fun showShop(name: String, iconUrl: String?) {
        addShopTextView.text = name
        addShopButton.visibility = View.GONE
        removeIntegrationButton.visibility = View.VISIBLE

        // let returns the Glide target for a non-null URL, so iconLoaded is null only when iconUrl
        // is null, and then the no-shop placeholder is shown instead.
        val iconLoaded = iconUrl?.let {
            glide.load(it).into(shopImageView)
        }
        if (iconLoaded == null) {
            showShopIcon(R.drawable.ic_no_shop)
        }
    }

    private fun showShopIcon(@DrawableRes iconRes: Int) = glide.apply {
        // Clearing first cancels any pending Glide request on this view, so a slow load started by
        // showShop cannot later replace the resource set here.
        clear(shopImageView)
        shopImageView.setImageResource(iconRes)
    }

    // Asks for confirmation before removing the Etsy integration
    private fun showRemoveIntegrationDialog() = MaterialDialog(this).apply {
        positiveButton(R.string.yes) {
            presenter.onRemoveIntegrationClick()
        }
        negativeButton(R.string.no)
        message(R.string.do_you_want_to_remove_etsy_integration)
    }.show()
}
