/*
 * Maps each Connectivity snapshot to true when its network type is ConnectivityManager.TYPE_WIFI,
 * which lets NetworkStateRepository report Wi-Fi status for connected readings.
 */
package com.obvavo.beam.repositories

import android.net.ConnectivityManager

import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity
import com.github.pwittchen.reactivenetwork.library.rx2.ConnectivityPredicate

import io.reactivex.functions.Function

internal object WifiTypeMapper : Function<Connectivity, Boolean> {
    override fun apply(it: Connectivity): Boolean {
        return ConnectivityPredicate.hasType(ConnectivityManager.TYPE_WIFI).test(it)
    }
}
