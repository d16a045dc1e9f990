/*
 * Converts streams of Firebase DataSnapshot values into typed child lists, and adds a helper that
 * runs an action unless the stream emits first. Both converters flatMap each snapshot. A missing
 * snapshot yields an empty list. Otherwise each child goes through mapToHasKeyType, nulls are
 * dropped, and the list is built on the computation scheduler and delivered on the main thread.
 */
package com.obvavo.beam.extensions

import com.obvavo.beam.models.database.Activable
import com.obvavo.beam.models.database.HasKey
import com.google.firebase.database.DataSnapshot
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass

fun <Z> Observable<DataSnapshot>.childrenOfActivableType(childClass: KClass<Z>, activeOnly: Boolean = true): Observable<List<Z>>
		where Z : Any, Z : Activable {
	return this.flatMap { snapshot ->
		if (snapshot.exists()) {
			// When activeOnly is false the filter below passes every child; when it is true, only
			// children whose active flag is set stay in the list.
			return@flatMap Observable.fromIterable(snapshot.children)
					.map { childSnapshot ->
						childSnapshot.mapToHasKeyType(childClass)
					}
					.filter { type -> activeOnly.not() || type.active }
					.toList()
					.map { it.filterNotNull() }
					.toObservable()
					.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
		}
		return@flatMap Observable.just(emptyList<Z>())
	}
}

fun <Z : Any> Observable<DataSnapshot>.childrenOfHasKeyType(childClass: KClass<Z>): Observable<List<Z>> where Z : HasKey {
	return this.flatMap { snapshot ->
		if (snapshot.exists()) {
			return@flatMap Observable.fromIterable(snapshot.children)
					.map { childSnapshot ->
						childSnapshot.mapToHasKeyType(childClass)
					}
					.toList()
					.map { it.filterNotNull() }
					.toObservable()
					.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
		}
		return@flatMap Observable.just(emptyList<Z>())
	}
}

/**
 *  Tries to run action with given delay. If any other item is emitted then action isn't executed
 */
fun <T> Observable<T>.actionAfterDelay(
		delay: Long = 500,
		unit: TimeUnit = TimeUnit.MILLISECONDS,
		scheduler: Scheduler = AndroidSchedulers.mainThread(),
		action: () -> Unit
): Observable<T> {
	// Shared by the three callbacks below: the timer is set on subscribe and cancelled by the
	// first item or by disposal. For example, with 500 ms an item at 300 ms cancels the timer, so
	// action never runs; with no item by 500 ms, action runs once.
	var disposable: Disposable? = null
	return doOnNext {
		disposable?.dispose()
		disposable = null
	}.doOnSubscribe {
		disposable = Completable.complete()
				.delay(delay, unit, scheduler)
				.subscribe {
					action()
				}
	}.doOnDispose {
		disposable?.dispose()
		disposable = null
	}
}
