/*
 * Runs a share through a BehaviorSubject of states: shareOrWait starts it only when idle and emits
 * the first settled result, and clearShareState resets to idle.
 */
@file:JvmName("ExternalShareStateKt")

package com.obvavo.beam.models.local

import com.obvavo.beam.models.database.ShareItem

import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

fun BehaviorSubject<ExternalShareState>.shareOrWait(shareAction: () -> Unit): Single<ShareItem> {
    return doOnSubscribe {
        // Checked on each subscription, so a subscriber arriving mid-share waits instead of
        // sharing again.
        if (value is ExternalNotStartedShareState) {
            shareAction()
        }
    }.filter(SettledShareStatePredicate)
        .firstOrError()
        .map(ShareItemExtractor)
}

fun BehaviorSubject<ExternalShareState>.clearShareState() {
    onNext(ExternalNotStartedShareState)
}

fun BehaviorSubject<ExternalShareState>.isInProgressOrFinished(): Boolean {
    // Throws if the subject holds no value yet.
    return value!! !is ExternalNotStartedShareState
}
