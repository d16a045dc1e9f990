/*
 * Passes only child-removal events whose removed key is accountCreatedAt; observeUserDeleted
 * filters usage-node child events through it.
 */
package com.obvavo.beam.repositories.database

import com.pritenor.rxfirebase2.database.ChildEvent
import com.pritenor.rxfirebase2.database.ChildRemoveEvent
import io.reactivex.functions.Predicate

internal object AccountDeletedPredicate : Predicate<ChildEvent> {

    override fun test(it: ChildEvent): Boolean =
            it is ChildRemoveEvent && it.dataSnapshot().key == "accountCreatedAt"

}
