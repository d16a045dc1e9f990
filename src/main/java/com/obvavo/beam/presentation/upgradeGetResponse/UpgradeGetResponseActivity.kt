/*
 * A screen whose closing goes through the injected presenter: back press calls cancel, the
 * presenter answers with dismiss, and finish then opens MainActivity through
 * startActivityIfStackEmpty.
 */
package com.obvavo.beam.presentation.upgradeGetResponse

import com.obvavo.beam.R
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.presentation.main.MainActivity
import org.koin.android.ext.android.inject

class UpgradeGetResponseActivity : BaseActivity<UpgradeGetResponseContract.View, UpgradeGetResponseContract.Presenter>(),
    UpgradeGetResponseContract.View {

    override val layoutId: Int = R.layout.activity_upgrade_getresponse

    override val presenter by inject<UpgradeGetResponseContract.Presenter>()

    override fun onViewBound() {
        setupActionBar()
    }

    override fun onBackPressed() {
        presenter.cancel()
    }

    override fun dismiss() {
        finish()
    }

    /**
     * Every finish path, not only dismiss, runs the MainActivity start check after super.finish.
     */
    override fun finish() {
        super.finish()
        startActivityIfStackEmpty(MainActivity::class.java)
    }
}
