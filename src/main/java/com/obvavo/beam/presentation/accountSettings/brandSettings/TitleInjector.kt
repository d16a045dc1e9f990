/*
 * Binds section title rows by writing each title's string resource into the title view. The object
 * holds no state, so the single instance serves every title row in the adapter.
 */
package com.obvavo.beam.presentation.accountSettings.brandSettings

import com.obvavo.beam.R
import com.obvavo.beam.presentation.accountSettings.AccountSettingsContract

import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector

internal object TitleInjector : SlimInjector<AccountSettingsContract.Title> {
    override fun onInject(data: AccountSettingsContract.Title, injector: IViewInjector<IViewInjector<*>>) {
        bindTitle(data, injector)
    }

    private fun bindTitle(data: AccountSettingsContract.Title, injector: IViewInjector<IViewInjector<*>>) {
        injector.text(R.id.title, data.titleResId)
    }
}
