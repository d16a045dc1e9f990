/*
 * Shows a screen that offers image or video content and sends each button tap to the injected
 * presenter. It also sets the heading, whose text the presenter chooses from the action type.
 * onViewBound sets up the action bar and both click streams. The up arrow closes the screen.
 */
package com.obvavo.beam.presentation.chooseContentType

import android.view.MenuItem
import com.obvavo.beam.R
import com.obvavo.beam.models.local.ActionType
import com.obvavo.beam.presentation.base.BaseActivity
import com.jakewharton.rxbinding2.view.clicks
import kotlinx.android.synthetic.main.activity_choose_content_type.*
import org.koin.android.ext.android.inject

class ChooseContentTypeActivity : BaseActivity<ChooseContentTypeContract.View, ChooseContentTypeContract.Presenter>(), ChooseContentTypeContract.View {

    override val presenter by inject<ChooseContentTypeContract.Presenter>()
    override val layoutId: Int = R.layout.activity_choose_content_type

    override fun onViewBound() {
        setupActionBar()
        bindImageButton()
        bindVideoButton()
    }

    private fun bindVideoButton() {
        videoButton.clicks()
                .subscribe { presenter.onVideoClick() }
    }

    private fun bindImageButton() {
        imageButton.clicks()
                .subscribe { presenter.onImageClick() }
    }

    /**
     * The when is used as an expression, so it must cover every ActionType. SHARE and BEAM_MORE
     * share one publish prompt, while GR_FILE and DOWNLOAD each get their own.
     */
    override fun showText(actionType: ActionType) {
        chooseBeamType.setText(
                when (actionType) {
                    ActionType.SHARE -> R.string.choose_kind_of_beam_you_want_to_publish
                    ActionType.BEAM_MORE -> R.string.choose_kind_of_beam_you_want_to_publish
                    ActionType.GR_FILE -> R.string.choose_kind_of_beam_you_want_to_upload_to_gr
                    ActionType.DOWNLOAD -> R.string.choose_kind_of_beam_you_want_to_download
                })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the action bar's up arrow. The call still falls through to the
        // superclass, so its result is what this method returns.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
