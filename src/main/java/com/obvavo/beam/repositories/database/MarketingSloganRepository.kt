/*
 * Streams the list of marketing slogans from the Firebase marketingSlogans node, reading the child
 * keyed by the country code of the device locale. When that child yields an empty list, it reads
 * the child for the default language code instead. Each change in the database emits a fresh list.
 */
package com.obvavo.beam.repositories.database

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import com.pritenor.rxfirebase2.database.RxFirebaseDatabase
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.Observable

class MarketingSloganRepository(private val database: FirebaseDatabase, private val context: Context) {

    companion object {
        const val DEFAULT_SLOGANS_LANGUAGE = "en"
    }

    private fun slogansDbReference(): DatabaseReference {
        return database.getReference("marketingSlogans")
    }


    fun observeMarketingSlogans(): Observable<List<String>> {
        return observeLocalizedMarketingSlogans(getCountryFromPhoneLocale())
            .flatMap {
                // Each empty localized emission subscribes to the default node, and that node's
                // updates then flow into the same output stream.
                if (it.isEmpty()) observeLocalizedMarketingSlogans(DEFAULT_SLOGANS_LANGUAGE)
                else Observable.just(it)
            }
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun getCountryFromPhoneLocale(): String {
        val configuration = context.resources.configuration
        return if (Build.VERSION.SDK_INT >= 24) {
            configuration.locales[0]
        } else {
            //noinspection deprecation
            configuration.locale
        }.country
    }


    private fun observeLocalizedMarketingSlogans(countryCode: String): Observable<List<String>> {
        return RxFirebaseDatabase.dataChanges(slogansDbReference().child(countryCode))
            .map(ArrayValueMapper)
    }
}
