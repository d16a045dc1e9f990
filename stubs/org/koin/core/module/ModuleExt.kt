// Stand-in for Koin 2.0-alpha's named definitions (not served): name given as String, on Koin 2.1.6's Module
package org.koin.core.module

import org.koin.core.definition.Definition
import org.koin.core.qualifier.named

inline fun <reified T> Module.factory(name: String, noinline definition: Definition<T>) =
    factory(named(name), false, definition)
