/*
 * Binds a Text item's string to the title view of its row; the debug list registers it for Text
 * items.
 */
package com.obvavo.beam.presentation.debug

import com.obvavo.beam.R
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector

internal object TextInjector : SlimInjector<DebugContract.Text> {
    override fun onInject(text: DebugContract.Text, injector: IViewInjector<*>) {
        injector.text(R.id.title, text.text)
    }
}
