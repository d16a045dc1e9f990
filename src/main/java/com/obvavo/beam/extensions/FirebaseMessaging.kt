/*
 * Subscribes to or unsubscribes from a messaging topic as a Completable, chosen by the flag, with
 * the task outcome reported through TopicCompleteListener.
 */
package com.obvavo.beam.extensions

import com.google.firebase.messaging.FirebaseMessaging

import io.reactivex.Completable

fun FirebaseMessaging.rxToggleSubcribeToTopic(topicName: String, subcribe: Boolean): Completable {
    return Completable.create { emitter ->
        (if (subcribe)
            subscribeToTopic(topicName)
        else
            unsubscribeFromTopic(topicName))
            .addOnCompleteListener(TopicCompleteListener(emitter))
    }
}
