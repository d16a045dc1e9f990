/*
 * Shows a list of reasons for deleting the account, followed by one free-text comment row, and
 * passes selections, typed text and button presses to the injected presenter. The presenter holds
 * the chosen reason and the comment text. It answers through the View methods to open the confirm
 * or re-login dialog, go to the welcome screen, or close the screen. Rows read
 * presenter.selectedDeleteReason each time they bind, so every change to it must be followed by an
 * adapter notification.
 */
package com.obvavo.beam.presentation.deleteAccount.deleteAccountSurvey

import android.content.Intent
import android.view.MenuItem
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.obvavo.beam.R
import com.obvavo.beam.extensions.attachDefaultHorizontalDivider
import com.obvavo.beam.extensions.bind
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.local.DeleteAccountQuestion
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.presentation.welcome.WelcomeActivity
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding2.widget.textChanges

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.activity_delete_account_survey.*

import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.viewinjector.IViewInjector

import org.koin.android.ext.android.inject

class DeleteAccountSurveyActivity : BaseActivity<DeleteAccountSurveyContract.View, DeleteAccountSurveyContract.Presenter>(), DeleteAccountSurveyContract.View {

    override val presenter: DeleteAccountSurveyContract.Presenter by inject()
    private lateinit var adapter: SlimAdapter
    override val layoutId: Int = R.layout.activity_delete_account_survey

    override fun onViewBound() {
        setupActionBar(R.string.tell_us_why)
        // The divider callback below reads this adapter, so it must be assigned before the list
        // draws.
        adapter = SimpleReasonIdAdapter(presenter)
        deleteButton.setOnClickListener { presenter.onDeleteAccountCLick() }
        deleteAccountReasonList.apply {
            layoutManager = LinearLayoutManager(this@DeleteAccountSurveyActivity)
            // Looks one row ahead: with N questions the comment row sits at index N, so the
            // callback returns true only for position N-1.
            attachDefaultHorizontalDivider({ pos, _ ->
                val index = pos + 1
                val isLast = this@DeleteAccountSurveyActivity.adapter.getItem(index) is Int
                isLast
            })
            // Turns off item animations, so rebinding every row on each selection does not
            // animate.
            itemAnimator = null
        }
        adapter.register<DeleteAccountQuestion>(R.layout.item_settings_radio_button) { item, injector ->
            val reason = getString(item.stringDescriptor!!)
            injector.text(R.id.reasonText, reason)
                .textSize(R.id.reasonText, 15)
                .checked(R.id.reasonCheckbox, presenter.selectedDeleteReason == item)
                .clicked(R.id.reasonCheckbox) { selectReason(item) }
                .clicked(R.id.reasonText) { selectReason(item) }
        }.register<Int>(R.layout.item_settings_edittext) { _, injector: IViewInjector<*> ->
            injector.with<TextInputLayout>(R.id.itemLabel) { it.hint = getString(R.string.additional_comments) }
                .with<TextInputEditText>(R.id.itemValue) {
                    // textChanges also emits the current text on subscribe, so comparing it with
                    // additionalComment keeps a plain rebind from switching the reason; typing "x"
                    // while another reason is selected switches the reason to OTHER.
                    val disposable = it.textChanges().subscribe { editText ->
                        if (presenter.selectedDeleteReason != DeleteAccountQuestion.OTHER && presenter.additionalComment != editText.toString()) {
                            // Posted so the adapter is not notified while the RecyclerView may
                            // still be binding this row.
                            deleteAccountReasonList.post { selectReason(DeleteAccountQuestion.OTHER) }
                        }
                        presenter.additionalComment = editText.toString()
                    }
                    disposable.bind(it).register(presenter)
                }
        }.attachTo(deleteAccountReasonList)
        // The trailing Int item is rendered as the additional comment field
        adapter.updateData(DeleteAccountQuestion.enabledQuestions + 123)
    }

    /**
     * Stores the choice on the presenter and rebinds all rows so the checkbox states follow it.
     */
    private fun selectReason(item: DeleteAccountQuestion) {
        presenter.selectedDeleteReason = item
        adapter.notifyDataSetChanged()
        if (item == DeleteAccountQuestion.OTHER) {
            // The last row is the comment field, so choosing OTHER scrolls to where the reason can
            // be typed.
            deleteAccountReasonList.smoothScrollToPosition(adapter.itemCount - 1)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home tells the presenter to cancel, and the default handling still runs afterwards.
        if (item.itemId == android.R.id.home) {
            presenter.cancel()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * isGrUser takes priority over isPremium: when both are true the message is delete_info_gr;
     * only the positive button reaches the presenter.
     */
    override fun openDeleteDialog(isPremium: Boolean, isGrUser: Boolean) {
        MaterialDialog(activity)
            .message(
                if (isGrUser) R.string.delete_info_gr
                else if (isPremium) R.string.delete_account_as_pro else R.string.once_you_confirm_account_deleted
            )
            .title(R.string.are_you_sure)
            .positiveButton(R.string.delete_account) { presenter.onDeleteAccountConfirmed() }
            .negativeButton(R.string.cancel)
            .show()
    }

    override fun openLogin() {
        Toasty.info(activity, getString(R.string.account_removed), Toast.LENGTH_LONG, false).show()
        Intent(activity, WelcomeActivity::class.java).apply {
            // Clearing the task means Back cannot return to screens of the removed account.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(this)
        }
    }

    override fun dismiss() {
        finish()
    }

    override fun openLoginDialog(providerId: String) {
        // Only the positive button reaches the presenter; cancel just closes the dialog.
        MaterialDialog(activity)
            .message(R.string.before_you_continue_relogin)
            .title(R.string.confirm_login)
            .positiveButton(R.string.re_login) { presenter.onLoginConfirmed() }
            .negativeButton(R.string.cancel)
            .show()
    }

    class SimpleReasonIdAdapter(private val presenter: DeleteAccountSurveyContract.Presenter) : SlimAdapter() {
        init {
            setHasStableIds(true)
        }

        override fun getItemId(position: Int): Long {
            val item = getItem(position)
            // A String item's id also encodes whether it equals the selected reason, so the id
            // changes when the selection toggles; any other item, such as the question entries or
            // the Int row (123 gives 123), uses its own hashCode.
            return if (item is String) {
                (item + if ((presenter.selectedDeleteReason as Any?) == item) "1" else "0").hashCode().toLong()
            } else {
                item.hashCode().toLong()
            }
        }
    }

    companion object {
    }
}
