/*
 * Shows one Unsplash photo with an author credit and forwards button and link taps to a presenter
 * fetched lazily from Koin. The layout has progress, content and error panels. Each state method
 * makes exactly one of them visible and hides the other two, so the states can be switched in any
 * order. The author name inside the credit text becomes a clickable span that calls back into the
 * presenter.
 */
package com.obvavo.beam.presentation.editor.imageElement.unsplash.details

import android.net.Uri
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View.GONE
import android.view.View.VISIBLE
import com.obvavo.beam.R
import com.obvavo.beam.extensions.glideLoad
import com.obvavo.beam.extensions.setSpanOnText
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.tools.BlueClickableSpan
import kotlinx.android.synthetic.main.activity_unsplash_details.*
import org.koin.android.ext.android.getKoin

class UnsplashDetailsActivity : BaseActivity<UnsplashDetailsContract.View, UnsplashDetailsContract.Presenter>(), UnsplashDetailsContract.View {
    /**
     * Lazy, so Koin is only queried when the presenter is first used.
     */
    override val presenter: UnsplashDetailsContract.Presenter by lazy { getKoin().get<UnsplashDetailsContract.Presenter>() }
    override val layoutId: Int = R.layout.activity_unsplash_details

    override fun onViewBound() {
        setupActionBar(R.string.unsplash, true)
        applyView.setOnClickListener { presenter.onApply() }
        // Retry sits in the error panel and reruns the download.
        retry.setOnClickListener { presenter.downloadPhoto() }
    }

    override fun showImage(uri: Uri, authorName: String) {
        imageView.glideLoad(uri)
        val text = getString(R.string.photo_by_unsplash, authorName)
        val spannable = SpannableString.valueOf(text)
        // Without LinkMovementMethod, the clickable span below would not receive taps.
        descriptionView.movementMethod = LinkMovementMethod.getInstance()
        spannable.setSpanOnText(authorName) {
            BlueClickableSpan(this) { presenter.onAuthorClick() }
        }
        descriptionView.text = spannable
    }

    override fun showLoader() {
        progressView.visibility = VISIBLE
        contentView.visibility = GONE
        errorView.visibility = GONE
    }

    override fun hideLoader() {
        progressView.visibility = GONE
        contentView.visibility = VISIBLE
        errorView.visibility = GONE
    }

    override fun showErrorState() {
        progressView.visibility = GONE
        contentView.visibility = GONE
        errorView.visibility = VISIBLE
    }
}
