/*
 * Looks up the system ClipboardManager through the container's Context, passing on a null result
 * from getSystemService.
 */
package com.obvavo.beam.di

import android.content.ClipboardManager
import android.content.Context
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object ClipboardManagerFactory {
    fun DefinitionContext.create(it: DefinitionParameters): ClipboardManager? = get<Context>().getSystemService(ClipboardManager::class.java)
}
