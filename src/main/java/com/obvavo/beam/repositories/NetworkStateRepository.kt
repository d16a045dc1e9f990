/*
 * Exposes Android connectivity as RxJava streams from ReactiveNetwork, subscribed on the io
 * scheduler and observed on the main thread. Both public methods build on one private stream. One
 * reduces that stream to a single connected check, and the other reduces it to an ongoing Wi-Fi
 * flag.
 */
package com.obvavo.beam.repositories

import android.content.Context
import android.net.NetworkInfo

import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity
import com.github.pwittchen.reactivenetwork.library.rx2.ConnectivityPredicate
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NetworkStateRepository(private val context: Context) {

    /**
     * Only the first connectivity reading is taken, so the Completable reflects the state at
     * subscription time, and a false reading becomes NoConnectionError.
     */
    fun requireNetworkConnectedOrError(): Completable {
        return observeIsConnected()
            .firstOrError()
            .flatMapCompletable(ConnectionRequiredMapper)
    }

    /**
     * Readings that are not CONNECTED are dropped, so a disconnect emits nothing and subscribers
     * keep the last Wi-Fi value.
     */
    fun observeIsOnWifi(): Observable<Boolean> {
        return observeNetworkState()
            .subscribeOn(Schedulers.io())
            .filter(ConnectivityPredicate.hasState(NetworkInfo.State.CONNECTED))
            .map(WifiTypeMapper)
    }

    private fun observeNetworkState(): Observable<Connectivity> {
        return ReactiveNetwork
                .observeNetworkConnectivity(context)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    private fun observeIsConnected(): Observable<Boolean> {
        return observeNetworkState()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(ConnectedStateMapper)
    }
}
