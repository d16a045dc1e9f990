package com.obvavo.beam.presentation.deleteAccount

import com.obvavo.beam.R
import com.obvavo.beam.presentation.base.BaseActivity
import kotlinx.android.synthetic.main.activity_delete_account.*
import org.koin.android.ext.android.inject

class DeleteAccountActivity : BaseActivity<DeleteAccountContract.View, DeleteAccountContract.Presenter>(), DeleteAccountContract.View {

    override val presenter: DeleteAccountContract.Presenter by inject()
    override val layoutId: Int = R.layout.activity_delete_account

    override fun onViewBound() {
        setupActionBar(R.string.delete_account)
        continueButton.setOnClickListener { presenter.onContinueClick() }
    }

    override fun showInfo(messageRes: Int) {
        deleteAccountInfo.setText(messageRes)
    }
}
