// Stand-in for Koin 2.0-alpha's inject by String name (not served): hands on to Koin 2.1.6
package org.koin.android.ext.android

import android.content.ComponentCallbacks
import org.koin.core.qualifier.named

inline fun <reified T : Any> ComponentCallbacks.inject(name: String): Lazy<T> = inject(named(name))
