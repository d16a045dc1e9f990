/*
 * Atomically adds one to the integer stored at a database reference through a Firebase
 * transaction, exposed as a Completable.
 */
package com.obvavo.beam.extensions

import com.pritenor.rxfirebase2.database.RxFirebaseDatabase
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import io.reactivex.Completable
import io.reactivex.functions.Function

private object IncrementTransaction {
    fun increment(data:MutableData): Transaction.Result {
        // An absent value counts as 0, so a first increment writes 1. Firebase may rerun this
        // handler on conflicting writes.
        val intValue = (data.getValue(Int::class.javaPrimitiveType!!) ?: 0)
        data.value = intValue + 1
        return Transaction.success(data)
    }
}

fun DatabaseReference.incrementIntegerValue(): Completable {
    return RxFirebaseDatabase.runTransaction(this, Function<MutableData, Transaction.Result> { IncrementTransaction.increment(it) })
}
