/*
 * Binds a Title item's string to the title view of its header row; the debug list registers it for
 * Title items.
 */
package com.obvavo.beam.presentation.debug

import com.obvavo.beam.R
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector

internal object TitleInjector : SlimInjector<DebugContract.Title> {
    override fun onInject(title: DebugContract.Title, injector: IViewInjector<*>) {
        injector.text(R.id.title, title.text)
    }
}
