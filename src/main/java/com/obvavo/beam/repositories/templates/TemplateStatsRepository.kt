/*
 * Records how often templates are opened and used, as counters in the Firebase Realtime Database
 * under templateStats/<templateKey>. Each event increments two counters, a times* one and a
 * totalTimes* one. The two increments are merged into one Completable that completes only when
 * both do. An empty key or the key "0" records nothing and completes at once.
 */
package com.obvavo.beam.repositories.templates

import com.obvavo.beam.extensions.incrementIntegerValue
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.Completable

class TemplateStatsRepository(
    private val database: FirebaseDatabase
) {

    private fun templateStatsReference(childId: String) = database
        .getReference("templateStats")
        .child(childId)

    fun templateOpened(templateKey: String): Completable =
        if (!templateKey.isEmpty() && templateKey != "0") {
            incrementChild(templateKey, "timesOpened")
                .mergeWith(incrementChild(templateKey, "totalTimesOpened"))
        } else
            Completable.complete()


    fun templateUsed(templateKey: String): Completable =
        if (!templateKey.isEmpty() && templateKey != "0") {
            incrementChild(templateKey, "timesUsed")
                .mergeWith(incrementChild(templateKey, "totalTimesUsed"))
        } else
            Completable.complete()

    private fun incrementChild(templateKey: String, childName: String): Completable {
        // The path is templateStats/<templateKey>/<childName>.
        val reference = templateStatsReference(templateKey).child(childName)
        return reference.incrementIntegerValue()
    }
}
