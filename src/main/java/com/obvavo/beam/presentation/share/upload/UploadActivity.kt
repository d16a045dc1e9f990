/*
 * Acts as the view side of the upload screen. Clicks and checkbox changes are forwarded to the
 * presenter, and the presenter calls back into the state methods (progress, success, error) and
 * into the dialog methods, each of which returns a Single<Boolean> with the user's answer. The
 * presenter is resolved lazily through Koin on first access of `presenter`. The only field-held
 * state is the loader dialog reference, and back presses do nothing.
 */
package com.obvavo.beam.presentation.share.upload

import android.animation.LayoutTransition
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsMultiChoice
import com.obvavo.beam.R
import com.obvavo.beam.extensions.showLoader
import com.obvavo.beam.extensions.showWithRxButtons
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.view.UploadProgressView
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.widget.checkedChanges
import es.dmoral.toasty.Toasty
import io.reactivex.Single
import org.koin.android.ext.android.inject

class UploadActivity : BaseActivity<UploadContract.View, UploadContract.Presenter>(), UploadContract.View {

    override val layoutId = R.layout.activity_upload

    /**
     * inject() only returns a Lazy, so the presenter is created on the first read of the
     * `presenter` getter below, not at construction.
     */
    private val presenterLazy: Lazy<UploadContract.Presenter> = inject()

    /**
     * Holds the dialog from the most recent showLoader call, so a second call replaces the
     * reference. It stays null until then, which makes an earlier hideLoader a no-op.
     */
    private var loaderDialog: MaterialDialog? = null

    override fun onViewBound() {
        setupActionBar(R.string.sharing_your_beam, false)

        val container = findViewById<ConstraintLayout>(R.id.mainView)

        // With the two CHANGE_* types disabled, only views whose visibility toggles are animated.
        // Siblings that shift because of them move without animation.
        val transition = LayoutTransition().apply {
            disableTransitionType(LayoutTransition.CHANGE_APPEARING)
            disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING)
        }
        container.layoutTransition = transition

        val button = findViewById<Button>(R.id.buttonView)
        // The same button is reused for different states, such as see_details after errors and
        // back_to_beams after success, so the presenter must decide what a click means.
        button.clicks().subscribe { presenter.onActionButtonClick() }

        val ignoreErrors = findViewById<TextView>(R.id.ignoreErrorsView)
        ignoreErrors.clicks().subscribe { presenter.onIgnoreErrorsClick() }

        val saveToGrCheckBox = findViewById<CheckBox>(R.id.saveToGrCheckBox)
        // RxBinding's checkedChanges emits the current checked state on subscribe, so the
        // presenter also receives the initial value here, not only real user taps.
        saveToGrCheckBox.checkedChanges().subscribe {
            presenter.onSaveToGrCheckBoxClicked(it)
        }
    }

    override fun showUploadToGrText() {
        findViewById<TextView>(R.id.saveToGrTextView).visibility = View.VISIBLE
    }

    override fun showUploadToGrCheckBox() {
        findViewById<CheckBox>(R.id.saveToGrCheckBox).visibility = View.VISIBLE
    }

    override fun isSaveToGrChecked(): Boolean {
        return findViewById<CheckBox>(R.id.saveToGrCheckBox).isChecked
    }

    /**
     * The button is shown again with new text, but clicks still reach onActionButtonClick through
     * the subscription made in onViewBound.
     */
    override fun showSuccessState() {
        findViewById<TextView>(R.id.statusView).text = getString(R.string.all_beams_published)
        findViewById<Button>(R.id.buttonView).visibility = View.VISIBLE
        findViewById<Button>(R.id.buttonView).text = getString(R.string.back_to_beams)
        findViewById<UploadProgressView>(R.id.uploadProgressView).showSuccess()
    }

    /**
     * Each plural form is chosen by its own count, which is also passed as the format argument.
     * For example, success=3 and error=1 can select different quantity forms in the two strings.
     */
    override fun showErrorState(success: Int, error: Int) {
        findViewById<TextView>(R.id.statusView).text =
                resources.getQuantityString(R.plurals.we_published_beams, success, success)

        findViewById<TextView>(R.id.additionalStatus).visibility = View.VISIBLE
        findViewById<TextView>(R.id.additionalStatus).text =
                resources.getQuantityString(R.plurals.we_met_a_problem, error, error)

        findViewById<Button>(R.id.buttonView).visibility = View.VISIBLE
        findViewById<Button>(R.id.buttonView).text = getString(R.string.see_details)
        findViewById<TextView>(R.id.ignoreErrorsView).visibility = View.VISIBLE
        findViewById<UploadProgressView>(R.id.uploadProgressView).showError()
    }

    /**
     * The quantity form follows totalItems, while both size and totalItems fill the placeholders,
     * for example size=2, totalItems=5. Hiding the button and the error views clears any earlier
     * error state when a retry starts.
     */
    override fun showStateProgress(size: Int, totalItems: Int) {
        findViewById<Button>(R.id.buttonView).visibility = View.GONE
        findViewById<TextView>(R.id.statusView).text =
                resources.getQuantityString(R.plurals.sharing_status, totalItems, size, totalItems)
        findViewById<TextView>(R.id.additionalStatus).visibility = View.GONE
        findViewById<TextView>(R.id.ignoreErrorsView).visibility = View.GONE
    }

    override fun getOpenInstagramDialog(): Single<Boolean> {
        // The callback receives whether the single "open automatically next time" item is
        // selected, and only then tells the presenter to stop showing this dialog.
        return showOpenAppDialog(R.string.instagram) { selected ->
            if (selected) {
                presenter.neverShowOpenInstagramDialog()
            }
        }
    }

    override fun ignorePartErrorDialog(): Single<Boolean> {
        return showConfirmDialog(R.string.are_you_sure_you_want_to_ignore_part_errors,
                R.string.tip_you_can_find_your_beam_in_published)
    }

    override fun ignoreTotalErrorDialog(): Single<Boolean> {
        return showConfirmDialog(R.string.are_you_sure_you_want_to_ignore_total_errors,
                R.string.tip_you_can_find_your_beam_in_draft)
    }

    /**
     * onErrorResumeNext turns any error from showWithRxButtons into false, so callers treat it the
     * same as pressing "no".
     */
    private fun showConfirmDialog(title: Int, description: Int): Single<Boolean> {
        return MaterialDialog(this)
                .title(title)
                .message(description)
                .showWithRxButtons(R.string.continuee, R.string.no)
                .onErrorResumeNext { Single.just(false) }
    }

    /**
     * cancelable(false) means the dialog can't be dismissed by back or by tapping outside.
     * allowEmptySelection lets the user confirm with the item unchecked, and because the list has
     * one item, items.isNotEmpty() means it was ticked. Unlike showConfirmDialog, errors here are
     * not mapped to false.
     */
    private fun showOpenAppDialog(app: Int, callback: (Boolean) -> Unit): Single<Boolean> {
        return MaterialDialog(this).cancelable(false).apply {
            title(text = getString(R.string.open___app_title, getString(app)))
            message(text = getString(R.string.open___app_description, getString(app)))
            listItemsMultiChoice(
                    items = listOf(getString(R.string.next_time_open___automatically, getString(app))),
                    allowEmptySelection = true) { _, _, items ->
                callback(items.isNotEmpty())
            }
        }.showWithRxButtons(getString(R.string.open___app, getString(app)))
    }

    override fun getOpenFacebookDialog(): Single<Boolean> {
        return showOpenAppDialog(R.string.facebook) { selected ->
            if (selected) {
                presenter.neverShowOpenFacebookDialog()
            }
        }
    }

    override fun showDescriptionCopiedToast() {
        Toasty.info(this, getString(R.string.description_copied_to_pasteboard),
                Toast.LENGTH_LONG).show()
    }

    override fun showProgressStateAgain() {
        findViewById<UploadProgressView>(R.id.uploadProgressView)
                .showProgressStateAgain()
    }

    override fun showIntegrations(integrations: List<SocialIntegration>) {
        findViewById<UploadProgressView>(R.id.uploadProgressView)
                .showIntegrations(integrations)
    }

    override fun itemDone(integration: SocialIntegration) {
        findViewById<UploadProgressView>(R.id.uploadProgressView)
                .itemDone(integration)
    }

    /**
     * Non-cancelable, so the user has to choose between trying again and leaving. Errors are
     * treated as leave (false).
     */
    override fun grMultimediaUploadTryAgain(): Single<Boolean> {
        return MaterialDialog(this)
                .message(R.string.unable_to_upload_to_gr_multimedia)
                .cancelable(false)
                .showWithRxButtons(R.string.try_again, R.string.leave)
                .onErrorResumeNext { Single.just(false) }
    }

    override fun showLoader() {
        loaderDialog = MaterialDialog(this).showLoader()
    }

    /**
     * The reference is not cleared after dismiss, so a repeated call acts on the same dialog
     * again.
     */
    override fun hideLoader() {
        loaderDialog?.dismiss()
    }

    override val presenter: UploadContract.Presenter
        get() = presenterLazy.value

    // Back navigation is ignored on this screen
    override fun onBackPressed() {
    }
}
