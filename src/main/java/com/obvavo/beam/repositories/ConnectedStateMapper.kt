/*
 * Maps each Connectivity snapshot to true when its network state is CONNECTED and to false
 * otherwise, for use as an RxJava map step.
 */
package com.obvavo.beam.repositories

import android.net.NetworkInfo

import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity
import com.github.pwittchen.reactivenetwork.library.rx2.ConnectivityPredicate

import io.reactivex.functions.Function

internal object ConnectedStateMapper : Function<Connectivity, Boolean> {
    override fun apply(it: Connectivity): Boolean {
        return ConnectivityPredicate.hasState(NetworkInfo.State.CONNECTED).test(it)
    }
}
