// Stand-in for rxfirebase2 database (not served): Rx wrappers over the Firebase Realtime Database listeners and writes.
package com.pritenor.rxfirebase2.database

import com.google.android.gms.tasks.Task
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.MutableData
import com.google.firebase.database.Query
import com.google.firebase.database.Transaction
import com.google.firebase.database.ValueEventListener
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function

object RxFirebaseDatabase {

    /** Emits the query's snapshot now and after every change, until disposed. */
    @JvmStatic
    fun dataChanges(query: Query): Observable<DataSnapshot> = Observable.create { emitter ->
        val listener = query.addValueEventListener(valueListener({ emitter.onNext(it) }, { emitter.tryOnError(it.toException()) }))
        emitter.setCancellable { query.removeEventListener(listener) }
    }

    @JvmStatic
    fun data(query: Query): Single<DataSnapshot> = Single.create { emitter ->
        query.addListenerForSingleValueEvent(valueListener({ emitter.onSuccess(it) }, { emitter.tryOnError(it.toException()) }))
    }

    @JvmStatic
    fun setValue(ref: DatabaseReference, value: Any): Completable = Completable.defer { completion(ref.setValue(value)) }

    @JvmStatic
    fun removeValue(ref: DatabaseReference): Completable = Completable.defer { completion(ref.removeValue()) }

    @JvmStatic
    fun childEvents(ref: DatabaseReference, strategy: BackpressureStrategy): Flowable<ChildEvent> = Flowable.create({ emitter ->
        val listener = ref.addChildEventListener(object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) = emitter.onNext(ChildEvent(snapshot))
            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) = emitter.onNext(ChildEvent(snapshot))
            override fun onChildRemoved(snapshot: DataSnapshot) = emitter.onNext(ChildRemoveEvent(snapshot))
            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) = emitter.onNext(ChildEvent(snapshot))
            override fun onCancelled(error: DatabaseError) {
                emitter.tryOnError(error.toException())
            }
        })
        emitter.setCancellable { ref.removeEventListener(listener) }
    }, strategy)

    /** Completes when the transaction commits, fails on its error or when the handler aborts. */
    @JvmStatic
    fun runTransaction(ref: DatabaseReference, function: Function<MutableData, Transaction.Result>): Completable = Completable.create { emitter ->
        ref.runTransaction(object : Transaction.Handler {
            override fun doTransaction(currentData: MutableData) = function.apply(currentData)
            override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
                if (error != null) emitter.tryOnError(error.toException())
                else if (!committed) emitter.tryOnError(IllegalStateException("Transaction aborted at $ref"))
                else emitter.onComplete()
            }
        })
    }

    // The stand-in database finishes its writes before returning their Task.
    private fun completion(task: Task<Void>) = if (task.isSuccessful) Completable.complete() else Completable.error(task.exception!!)

    private fun valueListener(data: (DataSnapshot) -> Unit, cancelled: (DatabaseError) -> Unit) = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) = data(snapshot)
        override fun onCancelled(error: DatabaseError) = cancelled(error)
    }
}

fun Query.dataChanges(): Observable<DataSnapshot> = RxFirebaseDatabase.dataChanges(this)

fun Query.data(): Single<DataSnapshot> = RxFirebaseDatabase.data(this)

/** An added, changed or moved child; removals are ChildRemoveEvent. */
open class ChildEvent internal constructor(private val snapshot: DataSnapshot) {
    fun dataSnapshot() = snapshot
}

class ChildRemoveEvent internal constructor(snapshot: DataSnapshot) : ChildEvent(snapshot)
