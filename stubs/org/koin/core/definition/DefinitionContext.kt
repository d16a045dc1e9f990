// Stand-in for Koin 2.0-alpha's DefinitionContext (not served): wraps the Koin 2.1.6 Scope a definition runs in
package org.koin.core.definition

import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import kotlin.reflect.KClass

class DefinitionContext(val currentScope: Scope) {

    val koin = AlphaKoin(currentScope.getKoin())

    inline fun <reified T> get(name: String? = null, noinline parameters: ParametersDefinition? = null): T =
        currentScope.get(name?.let { named(it) }, parameters)

    /** Koin 2.1.6 with the alpha `get` forms (name as String, explicit scope). */
    class AlphaKoin(val koin: org.koin.core.Koin) {

        fun <T : Any> get(clazz: KClass<T>, name: String?, scope: Scope?, parameters: ParametersDefinition?): T =
            (scope ?: koin._scopeRegistry.rootScope).get(clazz, name?.let { named(it) }, parameters)

        inline fun <reified T : Any> get(name: String?, scope: Scope?, noinline parameters: ParametersDefinition?): T =
            get(T::class, name, scope, parameters)
    }
}
