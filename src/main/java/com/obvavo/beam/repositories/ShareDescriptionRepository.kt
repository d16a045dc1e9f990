/*
 * Passes URL links and descriptions to subscribers on two separate PublishSubjects. Values pushed
 * before a subscription are not replayed, so observers must subscribe before addUrlLink or
 * addDescription is called.
 */
package com.obvavo.beam.repositories

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class ShareDescriptionRepository {
    private val urlSubject = PublishSubject.create<String>()
    private val descriptionSubject = PublishSubject.create<String>()

    fun getUrlObservable(): Observable<String> = urlSubject

    fun getDescriptionObservable(): Observable<String> = descriptionSubject

    fun addUrlLink(url: String) {
        urlSubject.onNext(url)
    }

    fun addDescription(description: String) {
        descriptionSubject.onNext(description)
    }
}
