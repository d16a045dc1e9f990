/*
 * Binds divider rows, which have no data to show. The single shared instance is registered for the
 * divider layout. onInject casts each item to Divider before calling a binding step that does
 * nothing.
 */
package com.obvavo.beam.presentation.editor.baseColorPage

import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector

internal class DividerInjector<T> : SlimInjector<Any> {

    override fun onInject(data: Any, injector: IViewInjector<IViewInjector<*>>) {
        injectDivider(data as Divider, injector)
    }

    // Dividers have nothing to bind
    @Suppress("UNUSED_PARAMETER")
    private fun injectDivider(divider: Divider, injector: IViewInjector<*>) {

    }

    companion object {
        val instance = DividerInjector<Any>()
    }
}
