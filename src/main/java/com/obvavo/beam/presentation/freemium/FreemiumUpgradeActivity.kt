/*
 * Shows the freemium upgrade screen, whose only action is a logout menu item. Picking it calls the
 * presenter's logout, and the presenter calls back openLogin. The presenter is injected by Koin,
 * and the layout id and presenter are handed to the base activity.
 */
package com.obvavo.beam.presentation.freemium

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import com.obvavo.beam.R
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.presentation.login.LoginActivity
import org.koin.android.ext.android.inject

class FreemiumUpgradeActivity : BaseActivity<FreemiumUpgradeContract.View, FreemiumUpgradeContract.Presenter>(), FreemiumUpgradeContract.View {

    override val layoutId = R.layout.activity_freemium_upgrade

    override val presenter: FreemiumUpgradeContract.Presenter by inject()

    override fun onViewBound() {
        setupActionBar(R.string.app_name, false)
    }

    override fun openLogin() {
        // NEW_TASK with CLEAR_TASK removes this screen and everything under it, so Back cannot
        // return here after logout.
        startActivity(LoginActivity::class.java) { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.freemium_upgrade, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.free_upgrade_logout -> true.also { presenter.logout() }
        else -> super.onOptionsItemSelected(item)
    }
}
