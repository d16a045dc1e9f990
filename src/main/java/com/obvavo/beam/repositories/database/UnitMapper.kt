/*
 * Discards each child event's content, turning observeUserDeleted's stream into bare Unit signals.
 */
package com.obvavo.beam.repositories.database

import com.pritenor.rxfirebase2.database.ChildEvent
import io.reactivex.functions.Function

internal object UnitMapper : Function<ChildEvent, Unit> {

    override fun apply(it: ChildEvent) = Unit

}
